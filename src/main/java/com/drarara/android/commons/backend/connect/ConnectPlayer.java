package com.drarara.android.commons.backend.connect;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;
import com.drarara.messaging.model.SongMsg;
import com.drarara.playback.UrlCallback;
import com.drarara.streamUtils.SyncRequest;
import com.drarara.streamingClient.BaseRenderer;
import com.drarara.util.OnAirUrlBuilder;

import java.util.logging.Logger;

/**
 * Class to manage connections and send streams to Chromecasts.
 */
public class ConnectPlayer extends BaseRenderer {

    /**
     * The mediaControl used to give commands to the remote player.
     */
    MediaControl mediaControl;
    /**
     * The launchSession used to for the current streaming session.
     */
    LaunchSession launchSession;
    /**
     * Device that handles the actual connection with Chromecast.
     */
    private ConnectableDevice device;
    /**
     * A MediaPlayer used to send devices to play songs.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The volumeControl used to change volume in the remote player.
     */
    private VolumeControl volumeControl;

    /**
     * A callback that can be informed when things happen in the system, that our application
     * might want to know about.
     */
    UrlCallback callback;
    /**
     * The session id of our playback. Declared package-protected (default) so listener
     * classes defined forward can read it.
     */
    long sessionId;
    /**
     * The device's name. Declared package-protected (default) so listener classes can read it.
     */
    String friendlyName;

    static final Logger LOG = Logger.getLogger(ConnectPlayer.class.getName());

    /**
     * The internal state of the player.
     */
    private boolean playing = false;

    /**
     * Constructor.
     * @param callback a callback that tells the parent class if the playback failed.
     */
    public ConnectPlayer(final long sessionId, final String name, final ConnectableDevice device,
            final UrlCallback callback) {
        super();
        this.sessionId = sessionId;
        this.friendlyName = name;
        this.device = device;
        this.mediaPlayer = this.device.getMediaPlayer();
        this.volumeControl = this.device.getVolumeControl();
        this.callback = callback;
        return;
    }

    /**
     * This only opens the device connection. Nothing is played until sendSync.
     */
    @Override
    public final void flush() {
        this.device.connect();
    }

    @Override
    public final void finish() {
        // launchSession exists only after a play request has succeeded. Before that, nothing is
        // closed and playing keeps its value.
        if (this.launchSession == null) {
            LOG.info("Failed to close session on device \"" + this.sessionId
                + "\" using the Connect SDK because launchSession == null...");
        } else {
            this.mediaPlayer.closeMedia(this.launchSession, new CloseSessionListener(this));
            this.playing = false;
        }
    }

    @Override
    public final long getPosition() {
        return sessionId;
    }

    @Override
    public final void sendSync(final OnAirUrlBuilder url, final SyncRequest request, final SongMsg songMsg) {
        // The base class handles the request first, and then the device is told to play the URL
        // directly.
        super.sendSync(url, request, songMsg);
        final String lastUrl = url.toString();
        if (lastUrl != null) {
            // A missing SongMsg becomes an empty one, so the title, artist and image getters still
            // have an object to call.
            final SongMsg metadata = (songMsg == null) ? new SongMsg() : songMsg;
            this.mediaPlayer.playMedia(lastUrl, "audio/mpeg", metadata.getTitle(),
                    metadata.getArtist(), metadata.getImageUrl(), false, new PlayLaunchListener(this));
            // Marked as playing as soon as the request goes out, before PlayLaunchListener
            // confirms the launch.
            playing = true;
        }
    }
    
    @Override
    public final void receiveSync(final OnAirUrlBuilder url, final SyncRequest request, final SongMsg songMsg) {
        super.receiveSync(url, request, songMsg);
        // Next-song requests are played immediately rather than scheduled.
        LOG.warning("renderNext hack: Rendering right away...");
        this.sendSync(url, request, songMsg);
    }

    @Override
    public final boolean setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        boolean sent = true;
        // mediaControl is set only by PlayLaunchListener after a successful launch. Before that,
        // nothing is sent and false is returned.
        if (this.mediaControl == null) {
            LOG.severe("Failed to update playback state on device \"" + this.sessionId
                + "\" using the Connect SDK because mediaControl == null...");
            sent = false;
        } else {
            final ResponseListener<Object> listener = new PlaybackStateListener(this);
            if (enabled) {
                this.mediaControl.pause(listener);
            } else {
                this.mediaControl.play(listener);
            }
        }
        return sent;
    }

    @Override
    public final void writeByte(final byte b) {
        // The byte becomes a volume level by dividing by 100, e.g. 50 gives 0.5 and 100 gives 1.0.
        final float level = b / 100.0F;
        volumeControl.setVolume(level, new VolumeListener(this));
    }

    @Override
    public final void reset() {
        // Same precondition as setEnabled: without a launched media session, nothing is stopped
        // and playing is left unchanged.
        if (this.mediaControl == null) {
            LOG.info("Failed to stop playback on device \"" + this.sessionId
                + "\" using the Connect SDK because mediaControl == null...");
        } else {
            this.mediaControl.stop(new StopListener(this));
            this.playing = false;
        }
    }

    /**
     * Reports only the local flag, which sendSync sets and finish and reset clear, not the remote
     * device's state.
     */
    @Override
    public final boolean isReady() {
        return this.playing;
    }

    /**
     * Always reports open; the connection is not tracked here.
     */
    @Override
    public final boolean isOpen() {
        return true;
    }

}
