package com.drarara.playback;

/**
 * Listener that can be attached to a media player.
 */
public interface PlayerMarker {
}
