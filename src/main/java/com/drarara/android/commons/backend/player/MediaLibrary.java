/*
 * Builds the library's parts and hands them to init. These are a cover art resolver whose enabled
 * state follows connectivity, a CoverArtManager combining it with an AlbumArtLocator, and a
 * MediaStoreScanner using the manager's local resolver. Before init, a media index left by a start
 * older than the fixed threshold is cleared so local files get scanned again.
 */
package com.drarara.android.commons.backend.player;

import com.drarara.ClientHandlers;
import com.drarara.GateListener;
import com.drarara.android.commons.backend.BackendService;
import com.drarara.library.MediaProviderController;
import com.drarara.coverart.BingCoverArtResolver;
import com.drarara.coverart.CoverArtManager;
import com.drarara.util.LocalDataStorage;

import java.util.logging.Logger;

/**
 * Owns all media providers.
 */
public class MediaLibrary
        extends MediaProviderController {

    private static final Logger LOG = Logger.getLogger(MediaLibrary.class.getName());

    private BackendService backendService;

    public MediaLibrary(BackendService service, long deviceId, ClientHandlers clientHandlers,
            GateListener gateNotifier) {
        this.backendService = service;

        // start services (cover art services & scanner)
        BingCoverArtResolver coverArtResolver = new BingCoverArtResolver();
        // The starting state is the value returned when the listener is registered. After that,
        // ResolverConnectivityListener switches it as the network changes.
        coverArtResolver.setEnabled(
                service.addConnectivityListener(new ResolverConnectivityListener(this, coverArtResolver)));

        CoverArtManager coverArtManager = new CoverArtManager(deviceId, new AlbumArtLocator(service), coverArtResolver);

        MediaStoreScanner scanner = new MediaStoreScanner(service, coverArtManager.getLocalResolver());

        if ((LocalDataStorage.get().getUserData().getLastStartVersion() < 20131021L)
                && (LocalDataStorage.get().getUserData().mediaIndex != null)) {
            LOG.severe("old version detected. Rescanning local files.");
            LocalDataStorage.get().getUserData().mediaIndex.clear();
        }

        init(deviceId, clientHandlers, gateNotifier, scanner, coverArtManager);
    }
}
