/*
 * Accepts discovery connections on the finder's port: each accepted socket is wrapped in an
 * InboundConnection, remembered, and run on the finder's inbound pool. shutdown closes the server
 * socket, which ends the blocking accept with a SocketException, then closes each remembered
 * connection and interrupts the thread.
 */
package com.drarara.streamingClient.discovery;

import com.drarara.logging.LogFormatter;
import com.drarara.util.NetworkHelper;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;

final class AcceptorThread extends Thread {

	final DeviceFinder finder;
	ServerSocket serverSocket;
	Collection<InboundConnection> connections = new ArrayList<InboundConnection>();

	AcceptorThread(final DeviceFinder discovery) {
		finder = discovery;
	}

	@Override
	public final void run() {
		try {
			serverSocket = NetworkHelper.getServerSocket(finder.port);
			// The interrupt check only takes effect between accepts; a blocked accept is ended by
			// closing the socket.
			while (!isInterrupted()) {
				InboundConnection handler = new InboundConnection(finder, serverSocket.accept());
				connections.add(handler);
				finder.inboundPool.execute(handler);
			}
		} catch (SocketException e) {
			DeviceFinder.log.info("inter OnAir discovery acceptor thread closing " + e.getMessage());
		} catch (IOException e) {
			LogFormatter.logSevere(DeviceFinder.log, e, "discovery socket error");
		} finally {
			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	public final void shutdown() {
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException ignore) {
			}
		}

		for (InboundConnection connection : connections) {
			connection.close();
		}
		interrupt();
	}

}
