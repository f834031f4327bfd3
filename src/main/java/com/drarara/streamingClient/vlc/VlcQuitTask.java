/*
 * Deferred once for each launched VLC process: sends quit through the owner's control channel,
 * then destroys the process regardless of the answer.
 */
package com.drarara.streamingClient.vlc;

final class VlcQuitTask implements Runnable {
  final VlcRenderer owner;
  final Process process;
  VlcQuitTask(VlcRenderer vlcRenderer, Process p) {
    owner = vlcRenderer;
    process = p;
  }

  @Override
  public void run() {
    owner.sendCommand("quit");
    process.destroy();
  }
}
