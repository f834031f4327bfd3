/*
 * Background thread that accepts connections on a server socket. Each connection whose HTTP header
 * carries the media provider's User-Agent goes to the hub's registry as a new InputStreamProvider,
 * and every other connection is closed. shutdown closes the server socket, which makes the blocked
 * accept throw and ends run, then closes the active connection and interrupts the thread.
 */
package com.drarara.streambuffer;

import com.drarara.util.ApiUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

final class HubListener extends Thread {
    final StreamHub hub;
    ServerSocket serverSocket;
    Socket activeSocket = null;
    
    public HubListener(StreamHub hub, ServerSocket serverSocket) {
    	super();
    	this.hub = hub;
    	this.serverSocket = serverSocket;
    }
    
    private static boolean isHubConnection(InputStream in) {
		boolean result = false;
		try {
			String h = ApiUtils.readHttpHeader(in);
			// Any read failure, including the ten-second timeout set in run, counts as not a hub
			// connection.
			result = h.contains("User-Agent: OnAir_MediaProvider");
		} catch (Exception e) {}
		return result;
	}
    
    private static void closeSocket(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				StreamHub.logger.severe("unable to close socket." + e.getMessage());
			}
		}
	}

	public final void shutdown() {
		try {
			this.serverSocket.close();
		} catch (IOException e) {
			StreamHub.logger.warning("error closing server socket. " + e.getMessage());
		}
		closeSocket(this.activeSocket);
		this.interrupt();
	}

	@Override
	public final void run() {
		Socket s = null;
		try {
			StreamHub.logger.info("streaming hub listening for input on port " + this.serverSocket.getLocalPort());
			serverSocket.setSoTimeout(0);
			while(!isInterrupted()) {
				s = this.serverSocket.accept();
				// Bounds the header read so a silent client cannot hold the accept loop; it is
				// reset to 0 once the peer is accepted so streaming reads do not time out.
				s.setSoTimeout(10000);
				BufferedInputStream in = new BufferedInputStream(s.getInputStream());
				if (isHubConnection(in)) {
					s.setSoTimeout(0);
					this.activeSocket = s;
					StreamHub.logger.info("accepting remote SH INPUT from " + s.getRemoteSocketAddress().toString());
					// SocketCloser makes terminating the provider also close this socket.
					InputStreamProvider isp = new InputStreamProvider(in, new SocketCloser(this, s, in), null);
	    			this.hub.registry.setProvider(isp);
				} else {
					// not sent by the media provider
					StreamHub.logger.warning("ignoring unindentified connection to SH from IP " + s.getRemoteSocketAddress());
					closeSocket(s);
				}
			}
			closeSocket(this.activeSocket);
		} catch (IOException e) {
			StreamHub.logger.severe("error listening for input stream on the network on port " +
					this.serverSocket.getLocalPort() + ". aborting. Exception: " + e.getMessage());
		} finally {
			closeSocket(this.activeSocket);
		}
	}
}
