/*
 * Runnable handed to a DataSensingReceiver. Once data is sensed, it sends the render command for
 * the stored URL and song with no sync request, then clears the owner's dataSensor.
 */
package com.drarara.streamingClient;

import com.drarara.messaging.model.SongMsg;
import com.drarara.util.OnAirUrlBuilder;

final class RenderStartTask implements Runnable {

    final BaseRenderer owner;
    final OnAirUrlBuilder url;
    final SongMsg song;

    RenderStartTask(BaseRenderer owner, OnAirUrlBuilder url, SongMsg song) {
        this.owner = owner;
        this.url = url;
        this.song = song;
    }

    @Override
    public final void run() {
        BaseRenderer.logger.info("Sensed data. Now rendering URL " + this.url);
        owner.sendSync(this.url, null, this.song);
        if (owner.dataSensor == null) { // we must NEVER start a song twice!
            BaseRenderer.logger.severe("Double start of Renderer?");
        }
        owner.dataSensor = null;
    }
}
