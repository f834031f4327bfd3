package com.drarara.android.commons.backend.player;

import android.graphics.Bitmap;

import com.drarara.ClientHandlers;
import com.drarara.ResultCallback;
import com.drarara.android.commons.OnAirAndroidApplication;
import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.backend.BackendListener;
import com.drarara.messaging.OnAirMessagingClient;
import com.drarara.messaging.model.ArtistMsg;
import com.drarara.session.LocalPlayerBackend;
import com.drarara.session.PlaybackDispatcher;
import com.drarara.spi.PersistenceProvider;
import com.drarara.util.ActivityTracker;

/**
 * Local player backend that sends analytics for the play controls and serves cover art and artist
 * images from a CoverArtCache.
 */
public class ArtworkBackend extends LocalPlayerBackend implements BackendListener {

    private OnAirAndroidApplication application;
    private static final Object LOCK = new Object();
    private CoverArtCache imageCache;

    /**
     * Instantiates an ArtworkBackend for streaming only.
     * @param application
     *            application instance, also used for analytics
     * @param dbHelper
     *            The persistence provider for the application
     *            database
     * @param sessionID
     *            session id
     */
    public ArtworkBackend(OnAirAndroidApplication application, PersistenceProvider dbHelper, Long sessionID) {
        // Streaming-only variant: it gets a new dispatcher and new handlers, and passes no
        // activity tracker and no messaging client.
        super(dbHelper, new PlaybackDispatcher(), new ClientHandlers(), sessionID, null, null);
        // With streaming set, setPlaying never fills a null state from the local Playback, so no
        // analytics are sent for it.
        streaming = true;
        this.application = application;
    }

    /**
     * Instantiates an ArtworkBackend.
     *
     * @param application
     *            application instance
     * @param dbHelper
     *            the persistence provider for the application database
     * @param sessionID
     *            session id
     */
    public ArtworkBackend(OnAirAndroidApplication application, PersistenceProvider dbHelper,
                          PlaybackDispatcher playbackDispatcher, ClientHandlers clientHandlers,
                          Long sessionID, ActivityTracker activityCallback, OnAirMessagingClient messagingClient) {
        super(dbHelper, playbackDispatcher, clientHandlers, sessionID, activityCallback, messagingClient);
        this.application = application;
    }

    @Override
    protected final void initPersistence(PersistenceProvider dbHelper) {
        // imageCache is only assigned here, and loadImage, loadArtistImage, getImageCache and
        // clearStore all rely on it having run.
        imageCache = new CoverArtCache(dbHelper);
    }

    @SuppressWarnings("boxing")
    public final void setPlaying(Boolean isPlaying, int googleAnalyticsCategory, int googleAnalyticsLabel) {
        // Outside streaming, a null state is replaced by the local Playback state. When streaming
        // it stays null and goes to togglePause unchanged.
        if (isPlaying == null && !streaming)
            isPlaying = host.getCurrentState().isPlaying();
        togglePause(isPlaying);

        // analytics are only sent when the play state is known
        if (isPlaying != null) {
            // A true state is recorded as a pause action and a false state as a play action.
            trackEvent(googleAnalyticsCategory, isPlaying ? StringResources.ga_action_pause : StringResources.ga_action_play, googleAnalyticsLabel);
        }
    }

    public final void playPrevious(int analyticsCategory, int analyticsTrigger) {
        playPrevious();
        trackEvent(analyticsCategory, StringResources.ga_action_play_previous, analyticsTrigger);
    }

    public final void playNext(int analyticsCategory, int analyticsTrigger) {
        playNext();
        trackEvent(analyticsCategory, StringResources.ga_action_play_next, analyticsTrigger);
    }

    private void trackEvent(int category, int action, int label) {
        // Every event is sent twice: once under the fixed backend category with Long.MIN_VALUE as
        // the value, and once under the caller's category.
        application.trackEventWithValue(StringResources.ga_category_backend, action, label, Long.MIN_VALUE);
        application.trackDefaultEvent(category, action, label);
    }

    /**
     * Gets the image for a given url from the image cache.
     *
     * @param imageURL
     *            url of the image
     * @param bitmapDimPixels
     *            dimensions of the resulting bitmap
     * @return the requested image as bitmap
     */
    public final Bitmap loadImage(String imageURL, int bitmapDimPixels, ResultCallback<Bitmap> callback) {
        return imageCache.getCoverArt(imageURL, bitmapDimPixels, callback);
    }

    /**
     * Gets the profile picture of a given artist id in the form of a bitmap.
     * Returns null if the artist is not known.
     *
     * @param artistID
     *            id of the artist
     * @param bitmapDimPixels
     *            dimensions of the resulting bitmap
     * @return the requested profile picture as bitmap
     */
    public final Bitmap loadArtistImage(String artistID, int bitmapDimPixels, ResultCallback<Bitmap> callback) {
        ArtistMsg artistMsg = store.getArtist(artistID);
        // An unknown artist returns null without reaching the cache, so the callback is never
        // invoked.
        if (artistMsg == null) return null;
        return imageCache.getDefaultCoverArt(artistMsg.imageUrl, bitmapDimPixels, callback);
    }

    public final CoverArtCache getImageCache() {
        return imageCache;
    }

    @Override
    public final void clearStore() {
        // Clearing the store always drops the cached cover art as well.
        super.clearStore();
        imageCache.clearCache();
    }
}
