package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;
import com.drarara.SongProvider;
import com.drarara.util.ApiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * ids is the authoritative order of the queue. songData is a parallel list that may be lazy (null,
 * shorter than ids, or holding other ids) and is rebuilt on demand so that songData[i] belongs to
 * ids[i].
 */
public class PlayerQueue extends AbstractSongList implements Serializable {


    public static final int MAX_QUEUE_SIZE_FUTURE = 200;
    public static final int MAX_QUEUE_SIZE_HISTORY = 200;
    /**
     * History is only trimmed once position passes MAX_QUEUE_SIZE_HISTORY + THRESHOLD, so trims
     * happen in batches instead of on every song.
     */
    public static final int THRESHOLD = 20;
    private static final long serialVersionUID = 1L;
    final static Logger logger = Logger.getLogger(PlayerQueue.class.getName());

    @Expose
    public List<SongMsg> songData;
    /**
     * Current position in the queue.
     */
    @Expose
    int position;

    public PlayerQueue() {
        ids = new ArrayList<>();
        position = 0;
    }

    /**
     * Creates a copy of the queue and resolves all songData objects, if the ids are present.
     * Use this copy only for UI sending, do not merge back to the player State!
     * @return A copy of the queue with resolved Song Data.
     */
    public PlayerQueue getCopyForUI(SongProvider songProvider) {
        // Resolves on the instance returned by copy() rather than on this queue.
        PlayerQueue ret = copy();
        ret.ensureSongDataResolved(songProvider);
        return ret;
    }

    /**
     * With null ids, songData is left as it is. With empty ids, songData becomes an empty list.
     * Otherwise the whole queue is resolved in place.
     */
    public PlayerQueue ensureSongDataResolved(SongProvider songProvider) {
        if (ids == null) {

        } else if (ids.isEmpty()) {
            songData = new ArrayList<>();
        } else {
            if (songData == null) {
                songData = new ArrayList<>();
            }
            ensureSongDataResolved(ids, songData, songProvider, -1, -1);
        }
        return this;
    }

    /**
     * Method to check whether the current Song Data is equal to the content of ids. If the song
     * data is lazy and needs to be populated, this method returns false. If the song data objects
     * are out of sync this also returns false.
     * @param ids       Set of ids to check for
     * @param songData  Set of songData to check against.
     * @return True if songData has objects for the correct ids. False otherwise (i.e. not everything is resolved)
     */
    private static boolean isSongDataSynced(List<Long> ids, List<SongMsg> songData) {
        // True only when both lists have the same size and every index holds a non-null id equal
        // to the id of a non-null song entry. Any null at any index gives false.
        boolean ret = false;
        if (ids == null || songData == null) {
            //cannot be synced, so return false.
        } else if (songData.size() != ids.size()) {
            //not the same size, we need to get the missing elements!
        } else {
            ret = true;
            for (int i = 0; i < ids.size() && ret; i++) {
                //the queue size seems to be available, so we need to validate that the data is in sync
                if (ids.get(i) == null || songData.get(i) == null) {
                    return false;
                }
                ret &= ids.get(i).equals(songData.get(i).id);
            }
        }
        return ret;
    }

    /**
     * Method to preempt the issue with the queue from being lazily populated. Basically all methods
     * that use the Songdata are ensured to use the most up to date Song data possible. If the songData list
     * is not synced to the ids, then we need to repopulate or fix the songData.
     *
     * @param startPos Position where to start. If negative, start pos 0 is assumed.
     * @param endPos   Position where to stop. If negative, resolve until the end of the queue.
     */
    public static void ensureSongDataResolved(List<Long> ids, List<SongMsg> songData, SongProvider songProvider, int startPos, int endPos) {
        // songData is rebuilt in place rather than replaced, so the caller's list reference stays
        // valid. Both lists must therefore be non-null.
        if (ids == null) {
            throw new NullPointerException("Ids cannot be null!");
        }
        if (songData == null) {
            throw new NullPointerException("songData cannot be null!");
        }

        //if either the ID or the range is negative, normalise the range to 0 to Infinity.
        if (startPos < 0) {
            //if start is negative, we assume the minimum position instead
            startPos = 0;
        }
        // Example: (-1, -1) becomes the range 0 to Integer.MAX_VALUE, that is, the whole queue.
        if (endPos < 0) {
            //if end pos is negative, we always return until the end. If we don't need it, don't return it...
            endPos = Integer.MAX_VALUE;
        }

        if (ids.isEmpty()) {
            songData.clear();
        } else if (!isSongDataSynced(ids, songData)) {

            // Songs already loaded inside the range are reused by id, so only missing ids are
            // fetched. Duplicate ids collapse into one map entry, and every position with that id
            // then gets the same object.
            Map<Long, SongMsg> songDataMap = new HashMap<>();
            List<Long> existingKeys = new ArrayList<>();
            for (int i = startPos; i < endPos && i < songData.size(); i++) {
                SongMsg msg = songData.get(i);
                if (msg != null && msg.id != null) {
                    songDataMap.put(msg.id, msg);
                    existingKeys.add(msg.id);
                }
            }

            //resolve all requested songs that have not been stored yet
            List<Long> fetchKeys = new ArrayList<>();
            // For a full-range request, all ids are fetched, not just the slice.
            if (startPos == 0 && endPos > ids.size()) {
                fetchKeys.addAll(ids);
            } else {
                for (int i = startPos; i < endPos && i < ids.size(); i++) {
                    fetchKeys.add(ids.get(i));
                }
            }
            // removeAll drops every occurrence of an already-loaded id, not just the first one.
            fetchKeys.removeAll(existingKeys);
            if (!fetchKeys.isEmpty()) {
                // The provider may return fewer songs than were requested. Ids it did not return
                // end up as null in songData.
                List<SongMsg> tmp = songProvider.getSongs(fetchKeys);
                for (SongMsg msg : tmp) {
                    songDataMap.put(msg.id, msg);
                }

                if (tmp.size() != fetchKeys.size()) {
                    logger.warning(fetchKeys.size() - tmp.size() + " queue songs could not be resolved!");
                }
            }

            // songData is cleared completely, even for a partial range. Only startPos..endPos is
            // refilled, and earlier indices are padded with null. Example: with 10 ids and range
            // 3..5, songData becomes [null, null, null, s3, s4].
            songData.clear();
            //now re-add it back to the list, so this becomes a nice and clean state
            for (int i = startPos; i < endPos && i < ids.size(); i++) {
                SongMsg msg = songDataMap.get(ids.get(i));
                while (songData.size() < i) {
                    songData.add(null);
                }
                if (songData.size() == i) {
                    songData.add(msg);
                } else {
                    songData.set(i, msg);
                }
                //within this range, we try as far as we get!
            }
        }
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter the queue. If ids is
     * null, songData is returned unchanged and may be null.
     */
    public List<SongMsg> getSongObjects(SongProvider songProvider) {
        ensureSongDataResolved(songProvider);

        //here, we now KNOW that songData is in sync with ids. warranted. (hopefully!)
        return songData;
    }

    /**
     * ids take precedence. songData is consulted only when ids do not cover the position.
     */
    public Long getCurrentSongId() {
        if (ids != null && position < ids.size() && position >= 0) {
            return ids.get(position);
        } else if (songData != null && position < songData.size() && position >= 0) {
            //should never happen, but still...
            return songData.get(position).id;
        } else {
            return null;
        }
    }

    public SongMsg getSongObject(int i, SongProvider songProvider) {
        SongMsg ret = null;
        // The cached entry is used only if its id matches ids[i]. Otherwise the single song is
        // fetched, and the result is not written back into songData.
        if (songData != null && i < songData.size() && i >= 0 && checkIdAndSongDataInSync(i)) {
            //this will not trigger the retrieval of full song data from the song pool, because
            //at the i-th position, the song data is already available!! this is to prevent
            //freezes in the system!
            ret = songData.get(i);
        } else if (ids != null && i < ids.size() && i >= 0) {
            //the data at this position is not loaded yet, so the single song is fetched
            ret = songProvider.getSong(ids.get(i));
        }
        return ret;
    }

    /**
     * Returns true when either list is null. Throws on a negative index.
     */
    private boolean checkIdAndSongDataInSync(int i) {
        if (ids == null || songData == null) {
            //if that means that everything not having a list is in sync...
            return true;
        } else if (i < 0) {
            throw new IllegalArgumentException("Negative index!");
        } else if (i >= ids.size() || i >= songData.size()) {
            return false;
        } else {
            Long id = ids.get(i);
            SongMsg msg = songData.get(i);
            return id != null && msg != null && id.equals(msg.id);
        }
    }

    /**
     * Returns the next X songs in the list, does not move the position!
     *
     * @param maxResults - how many to load at max. If less are available, only those are returned.
     * @return the songs following the current position
     */
    public List<SongMsg> getNextSongs(int maxResults, SongProvider songProvider) {

        List<SongMsg> ret = new ArrayList<>();
        if (songData == null) {
            songData = new ArrayList<>();
        }
        if (ids == null) {
            ids = new ArrayList<>();
        }
        // Resolves only the window after the current song. Example: position 4 and maxResults 3
        // resolve indices 5..7. Because resolving clears songData, entries at or before the
        // position become null.
        ensureSongDataResolved(ids, songData, songProvider, position + 1, position + 1 + maxResults);
        // Stops at the end of songData. Unresolved ids appear as null entries.
        for (int i = position + 1; i < songData.size() && ret.size() < maxResults; i++) {
            ret.add(songData.get(i));
        }
        return ret;
    }

    //region Getters and Setter

    public int getPosition() {
        return position;
    }

    public void setPosition(int pos) {
        this.position = pos;
    }
    //endregion

    //region merge Methods

    public void applyDelta(PlayerQueueDelta delta) {

        // Insert mode is used when insertPosition and ids are both set; otherwise the fields of
        // the delta replace those of the queue. The delta's insertPosition and position are
        // rewritten in place by the normalisation below.
        if (delta != null) {
            if (delta.insertPosition != null && delta.ids != null) {

                if (delta.insertPosition == -1) {
                    //insert at end of queue!
                    delta.insertPosition = ids.size();
                }

                // An out-of-range insert is clamped to an append. Example: with 4 ids, an
                // insertPosition of 9 becomes 4.
                if (delta.insertPosition > ids.size()) {
                    logger.severe("Insert position out of bounds! Appending to queue. (insert = " + delta.insertPosition
                            + ", ids.size() = " + ids.size());
                    delta.insertPosition = ids.size();
                }
                boolean wasSynced = isSongDataSynced(ids, songData);
                ids.addAll(delta.insertPosition, delta.ids);
                //insert only into songData if that was not lazy and we can guarantee that
                // before we added the objects were in sync!
                if (delta.songData != null && wasSynced) {
                    songData.addAll(delta.insertPosition, delta.songData);
                }
            } else {
                //full ids replace (i.e. some kind of shuffle / resort)
                if (delta.ids != null) {
                    // The delta's list is taken over by reference, so the delta and the queue
                    // share it afterwards.
                    ids = delta.ids;
                }

                if (delta.songData != null) {

                    songData = delta.songData;
                } else {
                    //songData is lazy anyway, we will need to re-load when a consumer asks the first
                    //time for it!
                }
                if (delta.position != null) {
                    position = delta.position;
                }
            }
            // Position is clamped to the last index. Example: 3 ids and position 7 give 2. An
            // empty queue gives -1.
            if (delta.position != null) {
                delta.position = Math.min(delta.position, ids.size() - 1);
                position = delta.position;
            }
        }
    }
    //endregion

    //region queue size management

    /**
     * Checks whether the queue is too large, and if so, returns a queue delta for making an update
     * request. The delta requested will then contain the updated queue! If this does not result in
     * any actions, null is returned!
     *
     * @return null, if the queue is small enough, and some update delta otherwise.
     */
    public PlayerQueueDelta ensureNotTooLarge() {
        // Leaves this queue unchanged and returns a delta that must be applied to perform the
        // trim. Example: position 230 gives cutAway 30, a new position of 200, and ids from index
        // 30 onward.
        PlayerQueueDelta pd = null;
        if (position > MAX_QUEUE_SIZE_HISTORY + THRESHOLD) {
            //check if we exceeded too much
            //create a request delta first

            pd = new PlayerQueueDelta();
            int cutAway = position - MAX_QUEUE_SIZE_HISTORY;
            //calculate the new cut. the queue will be cutAway songs shorter
            //now position will start at position MAX_QUEUE_SIZE_HISTORY.
            pd.position = position - cutAway;

            //Now collect all the songs starting from this position. Take songs [cutAway - Queue.size]
            pd.ids = new ArrayList<>();
            pd.ids.addAll(ids.subList(cutAway, ids.size()));

            if (songData != null) {
                pd.songData = new ArrayList<>();
                // A lazy songData shorter than cutAway leaves the delta's songData empty.
                pd.songData.addAll(songData.subList(Math.min(cutAway, songData.size()), songData.size()));
            }
            logger.warning("Removed " + cutAway + " songs from the Queue (history)");
        }
        return pd;
    }

    /**
     * Drops resolved data before storing. It is resolved again lazily on the next access.
     */
    public void prePersist() {
        songData = null;
    }

    //endregion

    public PlayerQueueDelta toDelta() {
        // The lists are shared, not copied. insertPosition stays null, so applying this delta
        // replaces the whole queue.
        PlayerQueueDelta ret = new PlayerQueueDelta();
        ret.ids = ids;
        ret.songData = songData;
        ret.position = position;
        return ret;
    }

    public PlayerQueue copy() {
        PlayerQueue copy = new PlayerQueue();
        copy.ids = ApiUtils.copyList(ids);
        copy.songData = ApiUtils.copyList(songData);
        copy.position = position;

        return copy;
    }

    /**
     * Moves the given element one up in the queue. If the element is already 0, nothing happens
     * in both lists
     *
     * @param pos -
     */
    public void moveElementUp(int pos) {

        // songData is swapped together with ids to keep the indices aligned.
        if (pos > 0) {
            Collections.swap(ids, pos - 1, pos);
            if (songData != null && pos < songData.size()) Collections.swap(songData, pos - 1, pos);
        }
    }

    public void moveElementDown(int pos) {
        if (pos >= 0 && pos + 1 < getSize()) {
            Collections.swap(ids, pos + 1, pos);
            if (songData != null && pos + 1 < songData.size()) Collections.swap(songData, pos + 1, pos);
        }
    }

    /**
     * Removes this element.
     *
     * @param pos Position
     * @return The deleted element
     */
    public Long removeElement(int pos) {
        // Removes from both lists to keep them aligned. Removing an entry before the position
        // shifts the position down, so the same song stays current. Removing the entry at the
        // position makes the following song current.
        Long ret = null;
        if (ids != null) {
            ret = ids.remove(pos);
        }
        if (songData != null && pos < songData.size()) {
            songData.remove(pos);
        }
        if (pos < position) {
            //we removed an element before the current position, fix the queue's current state
            position--;
        }
        return ret;
    }

    /**
     * Removes all songs from the queue that will be ignored in the future.
     * If you remove the songs, the delivered list will contain this information!
     *
     * @return The removed songs as a list! These were before the current position!
     */
    public List<Long> removePlayedSongs() {
        List<Long> ret = new ArrayList<>();
        // Each removal at index 0 lowers position by one, so the loop runs exactly position times
        // and returns the played ids in their old order.
        while (position > 0) {
            ret.add(removeElement(0));
        }
        return ret;
    }

    public void clear() {
        ids = new ArrayList<>();
        songData = null;
        position = 0;
    }

    public int getSize() {
        return ids != null ? ids.size() : 0;
    }

    /**
     * Queue Delta is a special version of the queue object, it's used for sending and receiving of
     * Queue information, since the queue is relatively large.
     */
    public static class PlayerQueueDelta {

        /**
         * List of song ids that replace the current queue!
         * ids == null means “no change”
         * ID == new ArrayList<>() means “we have an empty queue”
         */
        @Expose
        public List<Long> ids;

        /**
         * Null means ids replace the whole queue. -1 means append at the end. Any other value is
         * the index at which ids are inserted.
         */
        @Expose
        public Integer insertPosition;

        @Expose
        public Integer position; //current position

        @Expose
        public List<SongMsg> songData; //may be lazy loaded

        public PlayerQueueDelta() {

        }

        public PlayerQueueDelta(Integer currentPos) {
            position = currentPos;
        }


        /**
         * A null argument is ignored. A later non-null position always wins.
         */
        public void mergeDeltas(PlayerQueueDelta pDeltaNew) {
            if (pDeltaNew != null) {
                /*
                  An insert into a full id list is merged by applying both deltas to an
                  empty queue. Two adjacent inserts are joined into one insert.
                  Otherwise the new ids replace the old ones.
                  ID list can be null, thats no change.
                 */


                if (pDeltaNew.ids != null && pDeltaNew.insertPosition != null && ids != null && insertPosition != null) {
                    //both are inserts: join them if the new one lands inside or right after the old one
                    int offset = pDeltaNew.insertPosition == -1 && insertPosition == -1 ? ids.size()
                            : (insertPosition >= 0 ? pDeltaNew.insertPosition - insertPosition : -1);
                    if (offset >= 0 && offset <= ids.size()) {
                        List<Long> mergedIds = new ArrayList<>(ids);
                        mergedIds.addAll(offset, pDeltaNew.ids);
                        if (songData != null && pDeltaNew.songData != null && songData.size() == ids.size()) {
                            songData = new ArrayList<>(songData);
                            songData.addAll(offset, pDeltaNew.songData);
                        } else {
                            songData = null;
                        }
                        ids = mergedIds;
                        if (pDeltaNew.position != null) {
                            position = pDeltaNew.position;
                        }
                        return;
                    }
                }
                if (pDeltaNew.ids != null) {
                    if (pDeltaNew.insertPosition != null && ids != null && insertPosition == null) {
                        //lets do a merge using the delta algo
                        PlayerQueue pNew = new PlayerQueue();

                        // Replaying both deltas onto an empty queue turns the pair into one
                        // full-replace delta, which is why insertPosition is cleared afterwards.
                        pNew.applyDelta(this); //aka lots of song IDs
                        pNew.applyDelta(pDeltaNew); //some inserts
                        ids = pNew.ids;
                        insertPosition = null;
                        position = pNew.position;
                        songData = pNew.songData;
                        return;
                    } else {
                        // If the new delta is itself an insert but this one has no ids, it stays
                        // an insert.
                        if (insertPosition != null && pDeltaNew.insertPosition == null) {
                            logger.warning("replacing existing Queue delta with full new queue: " + ApiUtils.createGson().toJson(pDeltaNew));
                        }
                        insertPosition = pDeltaNew.insertPosition;
                    }
                }
                if (pDeltaNew.ids != null) {
                    //replace all old list of ids
                    ids = pDeltaNew.ids;
                }


                if (pDeltaNew.position != null) {
                    position = pDeltaNew.position;
                }

            }
        }

        /**
         * This will populate song data.
         */
        public void ensureSongDataResolved(SongProvider songProvider) {
            // Unlike the queue method of the same name, null ids set songData to null here.
            if (ids == null) {
                songData = null;
            } else if (ids.isEmpty()) {
                songData = new ArrayList<>();
            } else {
                if (songData == null) {
                    songData = new ArrayList<>();
                }
                PlayerQueue.ensureSongDataResolved(ids, songData, songProvider, -1, -1);
            }
        }
    }
}
