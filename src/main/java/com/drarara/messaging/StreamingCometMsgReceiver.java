/*
 * Keeps one long-lived streaming GET open to a message server and passes each CRLF-delimited line
 * it reads to the connector's executor, filtering out "K" keepalives and a close command. run()
 * blocks on the stream until shutdown() clears active or the stream fails; an IOException while
 * active reports the loss to the connector through connectionBroken(). Right after connecting, a
 * nested keepalive manager starts. It sends "K" over the same socket once per keepalive interval,
 * and if the server stays silent too long, it shuts the receiver down and marks streaming comet as
 * not working on the connector. A receiver is used once, because shutdown() nulls its connector,
 * HTTP client and URL.
 */
package com.drarara.messaging;

import com.drarara.ConnectivityListener;
import com.drarara.logging.LogFormatter;
import com.drarara.util.DelimitedReader;
import com.drarara.util.OnAirUrlBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StreamingCometMsgReceiver implements ConnectivityListener, IMessageReceiver {

	/**
	 * Sent to the server as the keepalive parameter. The manager uses it as the send period, and
	 * this value plus 10 s as the silence limit.
	 */
	public static final int MSG_SERVER_STREAMING_KEEPALIVE_INTERVAL = 30 * 1000; // ms

	static final Logger logger = Logger.getLogger(StreamingCometMsgReceiver.class.getName());

	private boolean active;
	OnAirMessageHubConnector connector;
	int keepaliveInterval;
	private String url;
	SocketHttpConnector http;
	private DelimitedReader extractor;
	private Thread executingThread;
	
	public StreamingCometMsgReceiver(String serverUrl, OnAirMessageHubConnector connector) {
		this.connector = connector;
		this.keepaliveInterval = MSG_SERVER_STREAMING_KEEPALIVE_INTERVAL;

		this.url = OnAirUrlBuilder.fromUrl(serverUrl).addParam("last_logon", connector.getLastLogonSeconds()).addParam("keepalive", Integer.valueOf(this.keepaliveInterval)).toString();
		this.http = new SocketHttpConnector();
		this.active = true;

	}

	/**
	 * Updated on every read, including keepalives and null reads, and compared with the clock on
	 * the manager's timer thread.
	 */
	protected long lastMessageReceived;

	@Override
	public void run() {

		// A receiver that was shut down before run() does nothing.
		if (active == false) {
			return;
		}
		
		// Stored so that shutdown() called from another thread can interrupt this one.
		executingThread = Thread.currentThread();

		try {
			// A timeout of 0 means no timer closes the socket while the request is being written.
			InputStream result = http.get(url, OnAirMessageHubConnector.getMessageServerCometHeaders(), 0);
			
			extractor = new DelimitedReader(result, "\r\n");

			logger.info("successfully connected to message server! Server = " + url + ", Thread = " + Thread.currentThread().getId());

			lastMessageReceived = System.currentTimeMillis();

			// A new manager is made for each connection, because a stopped one rejects
			// justConnected.
			connectionObserver = new StreamingConnectionKeepaliveManager(this);
			connectionObserver.justConnected();
			
			while (active) {
				String msg = extractor.readMessage();
				// Any read, keepalive or not, counts as activity and marks the first message as
				// received.
				lastMessageReceived = System.currentTimeMillis();
				connectionObserver.firstMessageReceived();
				

				// A null line passes both filters and goes to the executor, which ignores null.
				if (msg != null) {
					if (msg.equals("K")) {
						logger.fine("received msg server keepalive");
						continue;
					}
					if (msg.equals("CLOSE_ONAIR_MSGSERVER_CONNETION")) {
						logger.severe("Server asked us to close connection. Closing...");
						shutdown();
						return;
					}
				}

				if (logger.isLoggable(Level.FINER)) {
					logger.finer("MSG = " + msg);
				}

				// The connector is read on each pass because shutdown() from another thread nulls
				// it.
				if (connector != null && connector.executor != null) {
					connector.executor.executeMessage(msg, null);
				} else {
					logger.severe("no executor. dropping message " + msg);
				}

			}
			
			logger.info("shutting down StreamingComet Msg receiver");

		} catch (IOException ex) {
			// A failure caused by our own shutdown closing the stream is not reported as a lost
			// connection.
			if (!active) {
				return;
			}
			// The unreachable-network case differs only in its log line; both paths call
			// connectionBroken().
			if (ex.getMessage() != null && ex.getMessage().contains("Network unreachable")) {
				
				logger.warning("network unreachable. We'll check back in a second...");
				connectionBroken();
				return;
			}

			logger.warning("comet connection to message server dropped. Thread = " + Thread.currentThread().getId());
			
			connectionBroken();
			return;
		} finally {
			// Runs on every exit, including the returns above; calling shutdown() again is
			// harmless because each cleanup step checks for null first.
			shutdown();
		}
	}
	
	@Override
	public void shutdown() {
		// Cleared first, so the read loop and the catch block see the stop before the stream is
		// closed.
		active = false;
		if (connectionObserver != null) {
			connectionObserver.stop();
			connectionObserver = null;
		}
		if (extractor != null) {
			extractor.close();
			extractor = null;
		}
		// When called from run()'s finally block, this interrupts the receiving thread itself.
		if (executingThread != null) {
			try {
				executingThread.interrupt();
			} catch (Throwable ex) {
				LogFormatter.logSevere(logger, ex, "unable to interrupt streaming comet receiver thread");
			}
			executingThread = null;
		}
		connector = null;
		http = null;
		url = null;
	}

	/**
	 * The connector is captured before shutdown() nulls it, so the loss can still be reported.
	 */
	public void connectionBroken() {
		OnAirMessageHubConnector c = this.connector;
		
		shutdown();
		
		if (c != null) {
			c.connectionLost();
		} else {
			logger.severe("connector is null, cannot restart msg server connection!");
		}
	}
	
	
	@Override
	public boolean isActive() {
		return active;
	}
	
	@Override
	public void connectivityChanged(String ifaceName, Boolean isConnectionUp) {
		connectionBroken();
	}

	// Periodically sends keepalives and gives up on the streaming connection when the server stays silent.
	static class StreamingConnectionKeepaliveManager {
		private static final int CONNECTION_OBSERVER_INITIAL_CHECK_INTERVAL = 5000;
		private static final int CONNECTION_OBSERVER_INTERVAL = 10000;
		/**
		 * The first check comes 5 s after connecting, then one every 10 s. With a 30 s keepalive,
		 * each check after more than 40 s of silence counts as a fail; the fifth fail in a row
		 * (fails > 4) gives up, about 80 to 90 s into the silence.
		 */
		private static final int CONNECTION_OBSERVER_MAXFAILS = 4;
		/**
		 * Reset to zero by the first check that sees recent data.
		 */
		int fails;
		private Timer nextCheckTimer;
		boolean firstMessageReceived;
		boolean justConnected;
		boolean stopped;
		long lastKeepaliveSent;
		
		StreamingConnectionKeepaliveManager(final StreamingCometMsgReceiver receiver) {
			this.receiver = receiver;
		}
		
		final StreamingCometMsgReceiver receiver;
		public void firstMessageReceived() {
			this.firstMessageReceived = true;
		}
		
		/**
		 * Must be called once, before stop(). Recording now as the last keepalive makes the first
		 * "K" go out a full interval later.
		 */
		public void justConnected() {
			if (nextCheckTimer != null) {
				throw new IllegalStateException("Double call to justConnected?");
			}
			if (stopped) {
				throw new IllegalStateException("Cannot reuse KeepaliveManager!");
			}
			
			lastKeepaliveSent = System.currentTimeMillis();
			this.firstMessageReceived = false;
			this.justConnected = true;
			nextCheckTimer = new Timer("StreamingConnectionKeepaliveManager_Timer");
			nextCheckTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// If nothing has been read by the first check, 5 s after connecting, streaming
					// is declared not working.
					if (firstMessageReceived == false) {
						logger.severe("Did not receive first message in time. Assuming StreamingComet not working.");
						// Captured before shutdown() nulls the receiver's connector.
						OnAirMessageHubConnector connector = receiver.connector;
						receiver.shutdown();
						connector.setStreamingCometNotWorking();
						return;
					}
					if (justConnected) {
						logger.info("Connection seems OK for streaming comet.");
						justConnected = false;
					}
					
					long now = System.currentTimeMillis();
					
					if (receiver.http != null) {
						// A keepalive goes out once a whole interval has passed; with 10 s checks
						// and a 30 s interval, that is roughly every third check.
						if (now - lastKeepaliveSent >= receiver.keepaliveInterval) {
							receiver.http.sendKeepalive();
							lastKeepaliveSent = now;
						}
					}
					
					if (now - receiver.lastMessageReceived > receiver.keepaliveInterval + CONNECTION_OBSERVER_INTERVAL) {
						fails++;
						if (fails > CONNECTION_OBSERVER_MAXFAILS) {
							logger.severe("MSG server connection FAIL! no keepalive from the message service since " + (System.currentTimeMillis()-receiver.lastMessageReceived)/1000 + " seconds! reconnecting...");
							OnAirMessageHubConnector connector = receiver.connector;
							receiver.shutdown();
							connector.setStreamingCometNotWorking();
						} else {
							logger.warning("no keepalive from the message service since " + (System.currentTimeMillis()-receiver.lastMessageReceived)/1000 + " seconds! waiting a bit longer");
						}
					} else {
						if (fails > 0) {
							logger.info("msg server connection recovered!");
							fails = 0;
						}
					}					
				}
			}, CONNECTION_OBSERVER_INITIAL_CHECK_INTERVAL, CONNECTION_OBSERVER_INTERVAL);
		}
		
		public void stop() {
			// Marks the manager unusable even if its timer was never started.
			stopped = true;
			if (nextCheckTimer != null) {
				try {
					nextCheckTimer.cancel();
					nextCheckTimer = null;
				} catch (Throwable ex) {
					LogFormatter.logSevere(logger, ex, "unable to stop keepalive checking timer");
				}
			}
		}
	}
	/**
	 * Replaced on each run() and cleared by shutdown().
	 */
	private StreamingConnectionKeepaliveManager connectionObserver;


}
