/*
 * Plays a synchronised stream on the device by handing stream URLs to a PlaybackController it
 * creates for the backend service. sendSync queues the next song through queueNext, while
 * receiveSync plays it through playNow once the song still playing ends. Both pass the built URL
 * and the sync request, so the new player can wait for the sync point before starting. The playing
 * flag is set by sendSync, cleared by finish and reset, and reported by isReady. Written output is
 * wrapped so that its byte count and sync id show in its toString.
 */
package com.drarara.android.commons.backend.player;

import android.os.Build;

import com.drarara.android.commons.backend.BackendService;
import com.drarara.messaging.model.SongMsg;
import com.drarara.streamUtils.NextSongMarker;
import com.drarara.streamUtils.SyncRequest;
import com.drarara.streamingClient.BaseRenderer;
import com.drarara.util.ApiUtils;
import com.drarara.util.OnAirUrlBuilder;

import java.io.OutputStream;
import java.util.logging.Logger;

public class AndroidStreamRenderer extends BaseRenderer {
    private static final Logger logger = Logger.getLogger(AndroidStreamRenderer.class.getName());
    private PlaybackController playbackController;
    private long rendererId;
    private boolean playing;

    /**
     * Instantiates an Android renderer that plays the streamed songs through its own PlaybackController.
     * @param rendererId id of this renderer
     * @param backendService service the media players are created for
     */
    public AndroidStreamRenderer(long rendererId, BackendService backendService) {
        logger.info("Creating AndroidStreamRenderer...");
        this.rendererId = rendererId;
        this.playbackController = new PlaybackController(backendService);
    }

    @Override
    public final void flush() {
    }

    @Override
    public final long getPosition() {
        return rendererId;
    }

    @Override
    public final void sendSync(OnAirUrlBuilder urlBuilder, SyncRequest sync, SongMsg songMsg) {
        super.sendSync(urlBuilder, sync, songMsg);
        // queueNext stops the current song first, so the next one does not wait for it to end.
        this.playbackController.queueNext(buildPlaybackOptions(urlBuilder), sync, this);
        this.playing = true;
    }

    /**
     * Adds stream options to the URL: close the connection at the end of the song, keep existing
     * connections, and use chunked streaming.
     */
    private static String buildPlaybackOptions(OnAirUrlBuilder urlBuilder) {
        return urlBuilder.addParam("close_at_end_of_song", true)
                .addParam("close_existing", false)
                .addParam("chunked_streaming", true).toString();
    }

    @Override
    public final void writeByte(byte volumePercentage) {
        // Maps the clamped percentage p to 1 - ln(100 - p) / ln(100), at most 1. For example, 0 gives
        // 0.0, 50 gives about 0.15, 90 gives 0.5 and 100 gives 1, so most of the range sits near the top.
        final float logVolume = Math.min(1.0F, 1.0F - (float) (Math.log(100 - ApiUtils.clampPercent(Byte.valueOf(volumePercentage))) / Math.log(100.0)));
        logger.info("Setting volume to " + logVolume);
        this.playbackController.setVolume(logVolume);
    }

    @Override
    public final void finish() {
        this.playbackController.stopPlayback();
        this.playing = false;
    }

    @Override
    public final boolean setEnabled(boolean enabled) {
        // The controller is told only when the base class returns false, and true is returned in
        // every case.
        if (!super.setEnabled(enabled)) this.playbackController.setPaused(enabled);
        return true;
    }

    @Override
    public final void reset() {
        this.playbackController.stop();
        this.playing = false;
    }

    @Override
    public final boolean isReady() {
        return this.playing;
    }

    @Override
    public final OutputStream wrapOutput(OutputStream out, NextSongMarker marker) {
        // The sync id is derived from the marker's song id and song play id, and it appears in the
        // wrapper's toString output.
        return new SyncOutputStream(this, SyncRequest.computeSyncId(marker.songId, marker.songPlayId), out);
    }

    @Override
    public final void receiveSync(OnAirUrlBuilder urlBuilder, SyncRequest sync, SongMsg monitoredObject) {
        super.receiveSync(urlBuilder, sync, monitoredObject);
        playbackController.playNow(buildPlaybackOptions(urlBuilder), sync, this);
    }

    //FLAC is only offered from API level 12 on.
    @Override
    protected final String[] getSupportedTypes() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) ? new String[]{"m4a", "mp3", "ogg", "flac", "wav"}
                : new String[]{"m4a", "mp3", "ogg", "wav"};
    }

    @Override
    protected final String unsupportedTypeMessage(String mimeType) {
        return super.unsupportedTypeMessage(mimeType);
    }
}
