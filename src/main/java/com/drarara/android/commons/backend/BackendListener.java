package com.drarara.android.commons.backend;

import com.drarara.player.session.PlayerStateSource;

/**
 * This listener is called with status updates.
 */
public interface BackendListener extends PlayerStateSource {}
