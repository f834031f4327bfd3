package com.drarara.streamingClient;

import com.drarara.logging.LogFormatter;

import java.io.IOException;
import java.net.Socket;

/**
 * Waits for the rendering process to end, then closes its socket.
 */
final class ProcessSocketCloser extends Thread
{
    
    final Process process;
    final Socket socket;
    final ExternalSocketRendererController controller;
    
    /**
     * The process or the socket may be null. Without a process (a renderer that was already
     * running) nothing ends, so the socket is left open.
     */
    ProcessSocketCloser(ExternalSocketRendererController owner, String string, Process p, Socket s)
    {
        super(string);
        this.controller = owner;
        this.process = p;
        this.socket = s;
    }
    
    @Override
    public final void run()
    {
        // Blocks until the process exits, then closes the socket if it is still open. An interrupt
        // ends the wait and leaves the socket open.
        try {
            if (process == null) return;
            process.waitFor();
            if (socket != null && !socket.isClosed()) socket.close();
        } catch (InterruptedException e) {
        } catch (IOException e) {
            LogFormatter.logSevere(ExternalSocketRendererController.logger, e, "unable to close renderingProcess socket");
        }
    }
}
