/*
 * Holds a song queue as played history, upcoming future songs and an optional history delta, all
 * parsed from server JSON. applyDelta folds an incoming message into this state: it replaces
 * future, appends and trims the delta, or takes a full history. mergeDeltas combines two pending
 * messages without trimming. toPlayerQueue flattens the result into one id list.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

public class SongQueue implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(SongQueue.class.getName());

    @Expose
    private List<SongMsg> history_delta;
    @Expose
    private List<SongMsg> history;
    @Expose
    private LinkedList<SongMsg> future;

    public List<SongMsg> getHistory_delta() {
        return history_delta;
    }

    public void setHistory_delta(List<SongMsg> history_delta) {
        this.history_delta = history_delta;
    }

    public List<SongMsg> getHistory() {
        // Created lazily, so calling this makes hasHistory return true even for an empty queue.
        if (history == null) {
            history = new ArrayList<SongMsg>();
        }
        return history;
    }

    public void setHistory(List<SongMsg> history) {
        if (history == null) {
            this.history = null;
        } else {
            // Stores a new list holding the given elements rather than the caller's list.
            this.history = new ArrayList<SongMsg>();
            this.history.addAll(history);
        }
    }

    public LinkedList<SongMsg> getFuture() {
        if (future == null) {
            future = new LinkedList<SongMsg>();
        }
        return future;
    }

    public void setFuture(LinkedList<SongMsg> future) {
        if (future == null) {
            this.future = null;
        } else {
            this.future = new LinkedList<SongMsg>();
            this.future.addAll(future);
        }
    }

    public boolean hasHistory() {
        return history != null;
    }

    public boolean hasFuture() {
        return future != null;
    }

    /*
     History has a max size. New history deltas are appended to the current history.
     */
    public void applyDelta(SongQueue msg) {
        if (msg == null) {
            return;
        }

        // Future and full history are taken from msg by reference, not copied.
        if (msg.future != null) {
            future = msg.future;
        }
        // The delta is applied before the full history, so when both are present the full history
        // wins.
        if (msg.history_delta != null) {
            getHistory().addAll(msg.history_delta);
            ensureMaxHistoryLength();
        }
        if (msg.history != null) {
            if (msg.history_delta != null) {
                logger.warning("history delta overridden by history member!");
            }
            history = msg.history;
        }
        // The delta on this object is always cleared, even when msg carried none.
        history_delta = null;
    }

    private void ensureMaxHistoryLength() {
        if (history.size() > 200) {
            // Keeps only the newest 200 entries, e.g. 230 entries keep indexes 30 to 229; the
            // subList view is copied into a fresh list.
            List<SongMsg> list = history.subList(history.size() - 200,
                    history.size());
            history = new ArrayList<SongMsg>();
            history.addAll(list);
        }
    }

    public void mergeDeltas(SongQueue msg) {
        if (msg == null) {
            return;
        }

        if (msg.future != null) {
            future = msg.future;
        }
        if (msg.history_delta != null) {
            if (history_delta == null) {
                history_delta = new ArrayList<SongMsg>();
            }
            // Deltas accumulate in arrival order, with no 200-entry limit.
            history_delta.addAll(msg.getHistory_delta());
        }
        if (msg.history != null) {
            if (msg.history_delta != null) {
                logger.warning("history delta overridden by history member!");
            }
            history = msg.history;
        }
    }

    public SongQueue copy() {
        // The new lists share their SongMsg objects with this queue, and history_delta is not
        // copied. The getters also create empty lists on this object if they are missing.
        SongQueue result = new SongQueue();
        result.getHistory().addAll(getHistory());
        result.getFuture().addAll(getFuture());
        return result;
    }

    public void clear() {
        history = new LinkedList<SongMsg>();
        future = new LinkedList<SongMsg>();
    }

    public int getHistorySize() {
        return history.size();
    }

    public int getFutureSize() {
        return future.size();
    }

    public PlayerQueue toPlayerQueue(Long currentSongId) {
        PlayerQueue result = new PlayerQueue();
        List<Long> songIds = result.ids;

        for (SongMsg s : getHistory()) {
            songIds.add(s.id);
            // Position rises by one per history entry; when currentSongId is null, the id after
            // history is the first future song.
            result.setPosition(result.getPosition() + 1);
        }

        if (currentSongId != null) {
            songIds.add(currentSongId);
        }

        for (SongMsg s : getFuture()) {
            songIds.add(s.id);
        }

        return result;
    }
}
