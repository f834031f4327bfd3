/*
 * Recovery action given to FlowTrackingOutputStream by VlcRenderer.wrapOutput: it logs a warning
 * and re-adds the renderer's last URL to VLC via sendSync, with no sync request or song.
 */
package com.drarara.streamingClient.vlc;

import com.drarara.util.OnAirUrlBuilder;

final class VlcRenderRetryTask implements Runnable {
  final VlcRenderer owner;
  VlcRenderRetryTask(VlcRenderer vlcRenderer) {
    owner = vlcRenderer;
  }

  @Override
  public void run() {
    VlcRenderer.logger.warning("CAUGHT VLC RENDER ISSUE!!!  reconnecting and retrying...");
    owner.sendSync(
            OnAirUrlBuilder.fromUrl(owner.currentUrl),
            null,
            null);
  }
}
