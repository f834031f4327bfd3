/*
 * Fills the activity's next-songs adapter from a result list, dropping null entries first, and
 * then tells the adapter its data changed.
 */
package com.drarara.android.tv;

import com.drarara.ResultCallback;

import java.util.Collections;
import java.util.List;

final class PlaylistResultCallback extends ResultCallback {
    final TVPlayerActivity activity;

    PlaylistResultCallback(TVPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleResult(Object obj) {
        List ngSongs = (List) obj;
        activity.nextSongsAdapter.clear();
        // Strips every null from the received list itself, not from a copy. This runs after
        // clear(), so if it throws, the adapter is left empty.
        ngSongs.removeAll(Collections.singleton(null));
        activity.nextSongsAdapter.addAll(ngSongs);
        activity.nextSongsAdapter.notifyDataSetChanged();
    }
}
