/*
 * Starts a HubListener on the given server socket as soon as it is built, giving it the
 * StreamingNode registry that receives new providers; stop shuts the listener down only while it
 * is alive.
 */
package com.drarara.streambuffer;

import java.net.ServerSocket;
import java.util.logging.Logger;

public class StreamHub {
	static Logger logger = Logger.getLogger(StreamHub.class.getName());
    protected StreamingNode registry;
    private HubListener worker;
    
	public StreamHub(StreamingNode nodes, ServerSocket serverSocket) {
		this.registry = nodes;
		this.worker = new HubListener(this, serverSocket);
		this.worker.start();
	}

	public final void stop() {
		if (this.worker != null && this.worker.isAlive()) this.worker.shutdown();
	}

	public final boolean isRunning() {
		return this.worker.isAlive();
	}
}
