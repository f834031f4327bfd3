/*
 * Embedded Jetty HTTP server for stream relays. It takes the port from a ServerSocket, then closes
 * that socket so Jetty can bind the port. All paths are routed to one StreamServlet that refers
 * back to this server. StreamSessions are kept in a concurrent map by id. Start and stop failures
 * are logged, never thrown.
 */
package com.drarara.streambuffer;

import com.drarara.logging.LogFormatter;
import com.drarara.playback.StreamSession;
import com.drarara.util.NetworkHelper;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class RelayHttpServer {
	static final Logger LOG = Logger.getLogger(RelayHttpServer.class.getName());

	Map<String, StreamSession> receivers = new ConcurrentHashMap<String, StreamSession>();
	protected long lastId;
	protected StreamingNode handler;
	private int port;
	protected Server jettyServer;

	public RelayHttpServer(ServerSocket socket, StreamingNode handler) {
		this.port = socket.getLocalPort();
		try {
			// The socket only reserves a free port; it is closed so Jetty can bind the same port
			// in start().
			socket.close();
		} catch (IOException e) {
			LogFormatter.logSevere(LOG, e, null);
		}
		this.handler = handler;
	}

	public final void start() {
		// Calling start again stops the running server first, so at most one Jetty instance is
		// left listening.
		if (jettyServer != null) {
			LOG.warning("Starting second server? closing old one");
			try {
				jettyServer.stop();
			} catch (Exception e) {
				LogFormatter.logSevere(LOG, e, "Unable to stop server");
			}
		}
		jettyServer = new Server();
		SelectChannelConnector httpConnector = new SelectChannelConnector();
		httpConnector.setPort(port);
		// The idle limit is Integer.MAX_VALUE ms, so long-lived streams are not dropped for
		// inactivity.
		httpConnector.setMaxIdleTime(Integer.MAX_VALUE);
		jettyServer.addConnector(httpConnector);
		
		ServletContextHandler servletContext = new ServletContextHandler(ServletContextHandler.SESSIONS);
		servletContext.setContextPath("/");
		ServletHolder servletHolder = new ServletHolder(new StreamServlet(this));
		servletContext.addServlet(servletHolder, "/*");
		jettyServer.setHandler(servletContext);
		
		try {
			jettyServer.start();
		} catch (Exception e) {
			LogFormatter.logSevere(LOG, e, "Unable to start HTTP server!");
		}
	}

	public final String getUrl(boolean remote) {
		StringBuilder builder = new StringBuilder();
		builder.append("http://");
		
		if (remote) {
			try {
				String ip = NetworkHelper.findLocalAddress(true);
				builder.append(ip);
			} catch (SocketException e) {
				LOG.warning("Unable to determine local IP address. Falling back to localhost (best guess)");
				builder.append("localhost");
			}
		} else {
			builder.append("localhost");
		}
		
		builder.append(":").append(port).append("/");
		return builder.toString();
	}

	public final void registerReceiver(String id, StreamSession receiver) {
		// A repeated id replaces the earlier session.
		receivers.put(id, receiver);
	}

	public final void stop() {
		try {
			// Before start(), jettyServer is null, so the resulting NullPointerException is caught
			// and logged like any other stop failure.
			jettyServer.stop();
		} catch (Exception e) {
			LogFormatter.logSevere(LOG, e, "Unable to stop server");
		}
	}
}
