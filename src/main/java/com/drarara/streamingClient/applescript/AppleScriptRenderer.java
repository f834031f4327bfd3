/*
 * Drives iTunes by building AppleScript text and running each script on a new thread through one
 * script engine shared by all instances. sendSync opens a stream URL in iTunes. TrackIdCallback
 * then queues the database ID of the track that was added in pendingTrackIds, and the next
 * sendSync or reset deletes the queued tracks first. flush starts iTunes, if it is not already
 * running, once per instance, based on a System Events process count that RunningCheckCallback
 * checks. A CleanupTask is deferred through ReentrantGate at construction; it deletes the queued
 * tracks and then all matching URL tracks.
 */
package com.drarara.streamingClient.applescript;

import com.drarara.ReentrantGate;
import com.drarara.messaging.model.SongMsg;
import com.drarara.ResultCallback;
import com.drarara.streamUtils.SyncRequest;
import com.drarara.streamingClient.BaseRenderer;
import com.drarara.util.ApiUtils;
import com.drarara.util.OnAirUrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * Sends commands from a Java environment to Apple iTunes using AppleScript.
 */
public class AppleScriptRenderer extends BaseRenderer {
    static Logger logger = Logger.getLogger(AppleScriptRenderer.class.getName());
    protected static ScriptEngine scriptEngine;
    // database IDs of tracks added by earlier playbacks, deleted before the next one
    BlockingQueue<Long> pendingTrackIds = new LinkedBlockingQueue<Long>();

    /**
     * Returned by getPosition; SyncPlayThread passes it to waitForOthers as this renderer's
     * identity.
     */
    long rendererId;
    /**
     * The last URL string opened, which setEnabled(false) replays.
     */
    private String lastUrl;
    private boolean started;

    public AppleScriptRenderer(long rendererId) {
        this.rendererId = rendererId;
        // The static method is synchronized, so constructors running at the same time create at
        // most one engine; if no AppleScript engine is registered the field stays null and the
        // next construction tries again.
        initScriptEngine();
        ReentrantGate.INSTANCE.defer(new CleanupTask(this));
    }

    @Override
    public final long getPosition() {
        return rendererId;
    }

    private synchronized static void initScriptEngine() {
        if (scriptEngine == null)
            scriptEngine = new ScriptEngineManager().getEngineByName("AppleScript");
    }

    /**
     * Each call starts its own thread, so the caller never waits for iTunes, and scripts from
     * separate calls may run at the same time or in any order.
     */
    private void runScript(ResultCallback<Object> callback, String appName, String... lines) {
        new Thread(new ScriptRunnable(this, appName, lines, callback), "AppleScript_Executor").start();
    }

    protected final void runItunesCommand(String... lines) {
        runScript(null, "iTunes", lines);
    }

    @Override
    public final synchronized void flush() {
        // The running check is sent only on the first flush; RunningCheckCallback sends run when
        // the returned count is zero.
        if (!started)
            runScript(new RunningCheckCallback(this), "System Events", "return count of (processes whose name is \"iTunes\")");
        started = true;
    }

    @Override
    public final void sendSync(OnAirUrlBuilder url, SyncRequest syncRequest, SongMsg metadata) {
        super.sendSync(url, syncRequest, metadata);
        final String addr = lastUrl = url.toString();
        ResultCallback<Object> callback = new TrackIdCallback(this);
        // Tracks added by earlier playbacks are deleted before the new URL is opened.
        flushPendingTracks();

        // With a sync request the track opens paused and SyncPlayThread sends play after
        // waitForOthers returns; without one it plays at once.
        String action = syncRequest == null ? "play" : "pause";
        // The script returns the current track's database ID to TrackIdCallback; the 10-second
        // timeout covers every line of the block.
        runScript(callback, "iTunes", "with timeout of 10 seconds", "open location \"" + addr + "\"", action, "return database ID of current track", "end timeout");
        if (syncRequest != null)
            new SyncPlayThread(this, "SyncRequestExecuter", syncRequest).start();
    }

    void flushPendingTracks() {
        if (!pendingTrackIds.isEmpty()) {
            List<String> toDelete = new ArrayList<String>();
            while (!pendingTrackIds.isEmpty()) {
                Long trackId = pendingTrackIds.poll();
                // Null or zero IDs are skipped; each other ID gets its own try block, so one
                // missing track doesn't stop the rest. For example, queued IDs 12 and 0 give one
                // try/delete/end try triple, for 12.
                if (trackId == null || trackId.longValue() == 0)
                    continue;

                toDelete.add("try");
                toDelete.add("delete (some track whose database ID is " + trackId + ")");
                toDelete.add("end try");
            }
            runItunesCommand(toDelete.toArray(new String[toDelete.size()]));
        }
    }

    @Override
    public final void writeByte(byte info) {
        runItunesCommand("set sound volume to " + (int) ApiUtils.clampPercent(info));
    }

    @Override
    public final void reset() {
        flushPendingTracks();
        runItunesCommand("stop");
    }

    @Override
    public final boolean setEnabled(boolean enabled) {
        if (super.setEnabled(enabled)) return true;

        // enabled true stops playback; enabled false reopens lastUrl and plays it, because the
        // sync request is null.
        if (enabled)
            reset();
        else {
            if (lastUrl == null) {
                logger.severe("cannot resume. did not yet start playback!");
                return false;
            }
            sendSync(OnAirUrlBuilder.fromUrl(lastUrl), null, null);
        }
        return true;
    }

    @Override
    public final void finish() {
        logger.info("removing all OnAir URL tracks from iTunes that contain '/DraraRa.' and 'play_id=' and 'media_id='");
        // Deletes every URL track whose address contains all three substrings; the try inside the
        // loop lets the loop go on past a track whose address can't be read.
        runItunesCommand("set myUrls to get every URL track",
                "repeat with aUrl in myUrls",
                "try",
                "set urlAddr to aUrl's address as text",
                "if urlAddr contains \"/DraraRa.\" and urlAddr contains \"media_id=\" and urlAddr contains \"play_id=\" then delete aUrl",
                "end try", "end repeat");
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final void receiveSync(OnAirUrlBuilder url, SyncRequest syncRequest, SongMsg metadata) {
        super.receiveSync(url, syncRequest, metadata);

        // Plays at once through sendSync instead of waiting for the next song.
        logger.warning("renderNext hack: rendering right away");
        sendSync(url, syncRequest, metadata);
    }

}
