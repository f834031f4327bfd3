/*
 * Turns the cover art resolver on and off as network availability changes. A null availability
 * leaves the current setting unchanged, and the connection type is not used.
 */
package com.drarara.android.commons.backend.player;

import com.drarara.ConnectivityListener;
import com.drarara.coverart.BingCoverArtResolver;

final class ResolverConnectivityListener implements ConnectivityListener {

    final MediaLibrary library;
    final BingCoverArtResolver controller;

    ResolverConnectivityListener(MediaLibrary library, BingCoverArtResolver controller) {
        this.library = library;
        this.controller = controller;
    }

    @Override
    public final void connectivityChanged(String connectionType, Boolean networkAvailable) {
        if (networkAvailable != null) {
            controller.setEnabled(networkAvailable);
        }
    }
}
