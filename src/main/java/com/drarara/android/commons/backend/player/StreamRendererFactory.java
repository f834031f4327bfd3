/*
 * Creates an AndroidStreamRenderer on each createRenderer call. It uses the inherited
 * destinationIds as the renderer id and passes the backend service given to the constructor, so
 * the renderer's PlaybackController can create media players.
 */
package com.drarara.android.commons.backend.player;

import com.drarara.ClientHandlers;
import com.drarara.android.commons.backend.BackendService;
import com.drarara.playback.StreamSession;
import com.drarara.streamingClient.StreamingClientController;

/**
 * Streaming client controller that creates Android renderers.
 */
public final class StreamRendererFactory extends StreamingClientController {
    private BackendService backendService;

    public StreamRendererFactory(Long destinationId, ClientHandlers clientHandlers, BackendService backendService) {
        super(destinationId, clientHandlers);
        this.backendService = backendService;
    }

    @Override
    protected final StreamSession createRenderer() {
        return new AndroidStreamRenderer(this.destinationIds, this.backendService);
    }
}
