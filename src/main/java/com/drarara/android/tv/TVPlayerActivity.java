/*
 * Screen that shows the current song, the next songs and the devices being streamed to, and turns
 * remote keys into playback commands. onSetup inflates the layout, holds a partial wake lock,
 * starts an ActivityTaskRunnable thread and caches the views; onBackendReady then needs
 * backendService to build the artwork loader and list adapter, register a callback, add this
 * device to the streaming targets and draw the current state. The background video runs in order:
 * setUpBackgroundVideo creates the player and registers for the surface, surfaceCreated sets the
 * data source and prepares asynchronously, and onPrepared starts it. onResume, onPause and
 * onDestroy reset, pause and release the player and the wake lock.
 */
package com.drarara.android.tv;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.drarara.android.commons.LoggedInActivity;
import com.drarara.android.commons.OnAirAndroidApplication;
import com.drarara.android.commons.backend.player.ArtworkBackend;
import com.drarara.android.commons.playerui.ArtworkLoader;
import com.drarara.android.commons.playerui.MessageHelper;
import com.drarara.android.tv.adapters.NextSongAdapter;
import com.drarara.messaging.model.DeviceMsg;
import com.drarara.messaging.model.PlayerStateMsg;
import com.drarara.messaging.model.SongMsg;
import com.drarara.player.session.PlayerStateSource;
import com.drarara.util.ApiUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;

public class TVPlayerActivity extends LoggedInActivity implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

    private static final Logger logger = Logger.getLogger(TVPlayerActivity.class.getName());
    private static final String TAG = TVPlayerActivity.class.getName();
    /**
     * Session id from the backend; matched against device ids as a string in
     * ensureOwnDeviceStreaming and as a Long in changeVolume, so both need onBackendReady to have
     * run.
     */
    protected Long deviceId;
    private Tracker tracker;
    
    MediaPlayer mediaPlayer;
    Uri videoUri;
    NextSongAdapter nextSongsAdapter;
    private TextView nowPlayingTitleView;
    private TextView nowPlayingArtistView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView albumCoverView;
    private LinearLayout streamingDevicesList;
    /**
     * Alpha-only copy of the phone icon, handed to imageLoader with each device icon.
     */
    private Bitmap phoneIconMask;
    private ArtworkLoader imageLoader;
    private int albumCoverSize;
    /**
     * False until the first onPause, so onResume re-checks the streaming targets only when coming
     * back from a pause.
     */
    private boolean pausedBefore;
    private PowerManager.WakeLock wakeLock;
    /**
     * Last toast shown; it is cancelled before a new one appears so repeated key presses replace
     * the message instead of queueing.
     */
    private Toast toast;
	/**
	 * Replaced in onSetup with the streaming_device_icon dimension; 36 applies only until then.
	 */
	private int streamIconSize = 36;

    // Prepares the looping background video shown on the player surface.
    final void setUpBackgroundVideo() {
        // Android resource URI for the raw resource whose id is Colors.particles_red in this
        // package.
        videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + Colors.particles_red);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnCompletionListener(new LoopingCompletionListener(this));
        // The surface callback is registered last, so surfaceCreated, which uses mediaPlayer and
        // videoUri, fires only after both are set.
        mediaPlayer.setOnPreparedListener(this);
        ((SurfaceView) findViewById(Ids.surface)).getHolder().addCallback(this);
    }

    @Override
    protected void onSetup(Bundle savedInstanceState) {
        setContentView(Layouts.tv_player);

        pausedBefore = false;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running, but not the screen; it is released in
        // onDestroy.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TVPlayerActivity.class.getName());
        wakeLock.acquire();

    	Thread activityTaskRunnable = new Thread(new ActivityTaskRunnable(this));
    	activityTaskRunnable.start();

        nowPlayingTitleView = (TextView) findViewById(Ids.now_playing_song_title);
        nowPlayingArtistView = (TextView) findViewById(Ids.now_playing_artist_name);
        albumCoverView = (ImageView) findViewById(Ids.now_playing_album_cover);
        currentTimeView = (TextView) findViewById(Ids.now_playing_song_current_time);
        totalTimeView = (TextView) findViewById(Ids.now_playing_song_total_time);
        streamingDevicesList = (LinearLayout) findViewById(Ids.streaming_devices_list);
        streamIconSize = getResources().getDimensionPixelSize(Dimens.streaming_device_icon);

        // extractAlpha keeps only the alpha channel of the decoded drawable.
        phoneIconMask = BitmapFactory.decodeResource(getResources(), TVDrawables.ic_stream_device_phone).extractAlpha();
        albumCoverSize = getResources().getDimensionPixelSize(Dimens.current_song_cover_size);
        tracker = ((OnAirAndroidApplication) getApplication()).getAppTracker();
        tracker.setScreenName(getString(ResourceIds.ga_player_screen_name));
    }
    
    @Override
    protected final void onBackendReady() {
    	super.onBackendReady();
        deviceId = backendService.getSessionId();
        imageLoader = new ArtworkLoader(this);
        nextSongsAdapter = new NextSongAdapter(this, imageLoader);
        
        ((ListView) findViewById(Ids.next_songs)).setAdapter(nextSongsAdapter);
        
        // The listener wraps this activity and is registered under TAG.
        final WeakActivityListener callback = new WeakActivityListener(this);
        runWithBackendAndCallback(TAG, callback);
        ensureOwnDeviceStreaming();

        // The state is read after the streaming targets have been checked, then used to draw the
        // device icons and the current song.
        final PlayerStateMsg msg = backendService.getPlayerController().getPlayerState();
		refreshStreamingDevices();
        updateNowPlaying(msg.currentlyPlayingSong, msg.playbackSecondsElapsed);
    }

    /**
     * Collects the current target ids as strings; if this device's id is absent it is appended and
     * the whole list is sent back, so other targets keep streaming. Example: targets 12 and 40
     * with deviceId 7 sends 12, 40, 7.
     */
    private void ensureOwnDeviceStreaming() {
        final List<String> streamingTo = new ArrayList<String>();
        for (final DeviceMsg streamDevice : backendService.getPlayerController().getStreamingDevices()) {
            streamingTo.add(streamDevice.getId());
        }

        if (!streamingTo.contains(deviceId.toString())) {
            logger.warning("Currently streaming to " + ApiUtils.joinStrings(streamingTo, ",") + ". Adding own device...");
            streamingTo.add(deviceId.toString());

            backendService.getPlayerController().setStreamingClients(streamingTo);
        } else {
            logger.info("Currently streaming to " + ApiUtils.joinStrings(streamingTo, ",") + " which includes us. No change necessary.");
        }
    }

    /**
     * A null song leaves the previous title, artist and cover showing, but the next three songs
     * are still requested.
     */
    void updateNowPlaying(final SongMsg playing, Integer deviceElapsedSecs) {
        if (playing != null) {
            nowPlayingTitleView.setText(playing.title);
            nowPlayingArtistView.setText(playing.artist);

            updatePlaybackTime(deviceElapsedSecs);
            // Prefixed with " / " so the two time views read together as, for example, 1:05 /
            // 3:20.
            totalTimeView.setText(" / " + formatTime(playing.time));
            imageLoader.load(albumCoverView, albumCoverSize, playing.getImageUrl());
        }

        backendService.getPlayerController().fetchNextSongs(3, new PlaylistResultCallback(this));
    }

    public final void updatePlaybackTime(Integer deviceElapsedSecs) {
        currentTimeView.setText(formatTime(deviceElapsedSecs));
    }

    /**
     * A null device collection leaves the old icons; otherwise the row is rebuilt with one icon,
     * fixed at streamIconSize high with a 5px right margin, for each device whose isStreamingTo is
     * true.
     */
    final void refreshStreamingDevices() {
        final Collection<DeviceMsg> streamingDevices = backendService.getPlayerController().getDevices();

        if (streamingDevices != null) {
            streamingDevicesList.removeAllViews();

            for (DeviceMsg device : streamingDevices) {
                if (device.isStreamingTo()) {
                    ImageView imgView = new ImageView(this);
                    imageLoader.load(imgView, streamIconSize, device.deviceIconUrl, phoneIconMask);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, streamIconSize);
                    layoutParams.rightMargin = 5;
                    streamingDevicesList.addView(imgView, layoutParams);
                }
            }
        }
    }

    /**
     * Null gives an empty string; otherwise the seconds become milliseconds and are formatted in
     * UTC so no time zone offset is added. Example: 125 gives 125000 ms and "2:05".
     */
    private static String formatTime(final Integer inSeconds) {
    	String formattedTime;
    	
        if (inSeconds == null) {
        	formattedTime = "";
        } else {
            final Date time = new Date(inSeconds * 1000);
            final SimpleDateFormat sdf = new SimpleDateFormat("m:ss", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            formattedTime = sdf.format(time);
        }
        
        return formattedTime;
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder sh) {
        // Below Ice Cream Sandwich the validity check is skipped. If setDataSource or prepareAsync
        // throws, the stack trace is printed and no video plays.
        if (sh.getSurface().isValid() || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mediaPlayer.setDisplay(sh);
            try {
            	mediaPlayer.setDataSource(this, videoUri);
            	mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }

    @Override
    protected final void onAuthRequired() {
        // Launches this package's own launch activity and closes the player.
        Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(i);
        finish();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyCodeHandled = false;
        
        // Without a backend, an error is shown and false is returned without calling
        // super.onKeyDown.
        if (backendService == null) {
            MessageHelper.showError(this, ResourceIds.backend_service_not_initialized);
        } else {
            final ArtworkBackend backend = backendService.getPlayerController();
            // The short-circuit consults super.onKeyDown only for keys handleKeyCode does not map.
            keyCodeHandled = handleKeyCode(keyCode, backend)
                    || super.onKeyDown(keyCode, event);
        }
        
        return keyCodeHandled;
    }
    
    /**
     * Left or rewind plays the previous song, right or fast forward the next song, up and down
     * change the volume, and play/pause toggles playback; any other key returns false.
     */
    protected boolean handleKeyCode(int keyCode, final ArtworkBackend backend) {
        boolean handled = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                playPreviousSong(backend);
                break;
                
            case KeyEvent.KEYCODE_DPAD_UP:
                changeVolume(backend, true);
                break;
            
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                playNextSong(backend);
                break;
            
            case KeyEvent.KEYCODE_DPAD_DOWN:
                changeVolume(backend, false);
                break;
            
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                togglePlayPause(backend);
                break;

            default:
                handled = false;

        }
        
        return handled;
    }
    
    /**
     * Both the toast text and the value passed to setPlaying come from the current isPlaying
     * state; the two ResourceIds values are passed on unchanged, as in the previous and next
     * commands.
     */
    protected final void togglePlayPause(final ArtworkBackend backend) {
        int resId;
        
        boolean playing;
        
        if (backend.getPlayerState().isPlaying()) {
            resId = ResourceIds.pause_msg;
            playing = true;
        } else {
            resId = ResourceIds.play_msg;
            playing = false;
        }
        
        showToast(resId);
        backend.setPlaying(playing, ResourceIds.ga_category_device_name, ResourceIds.ga_label_controller);
    }

    protected final void playPreviousSong(final ArtworkBackend backend) {
        showToast(ResourceIds.prev_song_msg);
        backend.playPrevious(ResourceIds.ga_category_device_name, ResourceIds.ga_label_controller);
    }
    
    protected final void playNextSong(final ArtworkBackend backend) {
        showToast(ResourceIds.next_song_msg);
        backend.playNext(ResourceIds.ga_category_device_name, ResourceIds.ga_label_controller);
    }
    
    /**
     * Acts on the first device whose Long id equals deviceId and does nothing if none matches. The
     * level moves by 10 and is clamped: 95 up gives 105, then 100; 5 down gives -5, then 0. The
     * new level is formatted into the toast and sent with the device id through onStateMessage.
     */
    protected final void changeVolume(final PlayerStateSource source, final boolean up) {
        for (final DeviceMsg device : source.getDevices()) {
            if (deviceId.equals(device.getIdLong())) {
            	byte currentVolumeLevel = device.getVolume(), newVolumeLevel;
                int msgId; 
                if (up) {
                	newVolumeLevel = (byte) (currentVolumeLevel + (byte) 10);
                	newVolumeLevel = (newVolumeLevel <= 100) ? newVolumeLevel : 100;
                	msgId = ResourceIds.volume_up_msg;
                } else {
                	newVolumeLevel = (byte) (currentVolumeLevel - (byte) 10);
                	newVolumeLevel = (newVolumeLevel < 0) ? 0 : newVolumeLevel;
                    msgId = ResourceIds.volume_down_msg;
                }
                
                logger.info("Changing volume from " + currentVolumeLevel + " to " + newVolumeLevel);
                final String volumeStr = getString(msgId, newVolumeLevel);
                
                cancelToast();
                toast = Toast.makeText(this, volumeStr, Toast.LENGTH_SHORT);
                toast.show();
                source.onStateMessage(newVolumeLevel, device.getId());
                
                break;
            }
        }
    }

    private void showToast(final int messageLoader) {
        cancelToast();
        toast = Toast.makeText(this, messageLoader, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void cancelToast() {
        if (toast != null)
            toast.cancel();
    }
    
    protected final void setIconAndShow(final int iconRes, final int iconToHideRes, final int iconToShowRes) {
        final ImageView icon = (ImageView) findViewById(iconRes);
        icon.setImageResource(iconToShowRes);
        icon.setVisibility(View.VISIBLE);
        
        findViewById(iconToHideRes).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reset returns the player to its idle state, so it plays again only after surfaceCreated
        // sets the data source and prepares it.
        if (mediaPlayer != null)
            mediaPlayer.reset();
        if (pausedBefore)
            ensureOwnDeviceStreaming();
        // Sends a screen view hit under the screen name set in onSetup.
        tracker.send(new HitBuilders.AppViewBuilder().build());

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null)
            mediaPlayer.pause();
        pausedBefore = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onDestroy() {
        showErrorToast(TAG);
        super.onDestroy();
        // The wake lock is released only while it is still held.
        if (mediaPlayer != null)
            mediaPlayer.release();
        if (wakeLock.isHeld())
            wakeLock.release();
    }

}
