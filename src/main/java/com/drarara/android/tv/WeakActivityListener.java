/*
 * Forwards player events to a TVPlayerActivity held only through a WeakReference, which does not
 * stop the activity from being garbage collected. Each callback fetches the activity and does
 * nothing once it is gone. New songs, queue deltas and shadow queue changes all become
 * updateNowPlaying calls; the last two pass a null song and a zero duration and discard their
 * arguments. Position and device changes go to updatePlaybackTime and refreshStreamingDevices.
 */
package com.drarara.android.tv;

import com.drarara.messaging.model.DeviceMsg;
import com.drarara.messaging.model.PlayerQueue.PlayerQueueDelta;
import com.drarara.messaging.model.SongMsg;
import com.drarara.player.state.PlayerEventAdapter;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

final class WeakActivityListener extends PlayerEventAdapter
{
    private WeakReference<TVPlayerActivity> activityRef;

    public WeakActivityListener(TVPlayerActivity activity)
    {
        activityRef = new WeakReference<TVPlayerActivity>(activity);
    }

    @Override
    public final void onNewSong(SongMsg newSongMsg, Integer songDur)
    {
        notifyActivity(newSongMsg, songDur);
    }

    @Override
    public final void onQueueDelta(PlayerQueueDelta delta)
    {
        notifyActivity(null, 0);
    }

    @Override
    public final void onShadowQueueChanged(List<Long> songDurations)
    {
        notifyActivity(null, 0);
    }

    private void notifyActivity(SongMsg newSongMsg, Integer songDur)
    {
        // The reference is read once into a local, so the activity cannot be cleared between the
        // null check and the call.
        TVPlayerActivity activity = activityRef.get();
        if (activity != null) {
            activity.updateNowPlaying(newSongMsg, songDur);
        }
    }

    @Override
    public final void onPositionChanged(int positionSeconds)
    {
        TVPlayerActivity activity = activityRef.get();
        if (activity != null) {
            activity.updatePlaybackTime(positionSeconds);
        }
    }

    @Override
    public final void onDevicesChanged(Collection<DeviceMsg> currDevices)
    {
        TVPlayerActivity activity = activityRef.get();
        if (activity != null) {
            activity.refreshStreamingDevices();
        }
    }
}
