package com.drarara.streamingClient.vlc;

final class VlcKillerThread extends Thread {
  final VlcRenderer owner;

  VlcKillerThread(VlcRenderer vlcRenderer, String threadName) {
    super(threadName);
    owner = vlcRenderer;
  }

  @Override
  public void run() {
    if (owner.process != null) {
      VlcRenderer.logger.info("shutting down VLC instance");
      // if vlc not yet shut down, issue quit command
      owner.sendCommand("quit");
      try {
        // Gives VLC one second after "quit". exitValue throws if VLC is still running, which
        // triggers destroy.
        Thread.sleep(1000);
        owner.process.exitValue();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      } catch (IllegalThreadStateException ex) {
        // still running, so kill the process
        owner.process.destroy();
      }

      // Cleared even when interrupted, so start() can launch a fresh process.
      owner.process = null;
    }
  }
}
