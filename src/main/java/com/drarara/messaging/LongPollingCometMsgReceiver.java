/*
 * Receives messages over HTTP long polling. Each pass of run() opens a GET to the hub carrying the
 * last logon time and the current keepalive interval, then reads CRLF-delimited messages and hands
 * them to the connector's executor until the server sends the keepalive token, after which it
 * reconnects. Each keepalive grows the interval by 10 seconds, up to the lesser of 10 minutes and
 * the known supported limit. A timer that finds the connection idle beyond the interval plus 20
 * seconds shrinks the interval, persists the new limit and aborts the request. Repeated stalls at
 * the 30-second floor, a refused host connection, unexpected errors, a close command or any
 * connectivity change shut the receiver down.
 */
package com.drarara.messaging;

import com.drarara.ConnectivityListener;
import com.drarara.logging.LogFormatter;
import com.drarara.util.DelimitedReader;
import com.drarara.util.LocalDataStorage;
import com.drarara.util.OnAirUrlBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import org.apache.http.conn.HttpHostConnectException;

public class LongPollingCometMsgReceiver implements ConnectivityListener, IMessageReceiver {

	/**
	 * minimum supported is 30 seconds
	 */
	public static final int MIN_LONG_POLLING_INTERVAL = 30 * 1000;
	public static final int MAX_LONG_POLLING_INTERVAL = 10 * 60 * 1000;
	public static final int POLLING_CHECK_TIMER = 5 * 1000;

	private static final Logger logger = java.util.logging.Logger.getLogger(LongPollingCometMsgReceiver.class.getName());

	private OnAirMessageHubConnector connector;

	private String url;

	private boolean active;

	private ApacheHttpConnector http;

	/**
	 * Milliseconds, sent to the server as the keepalive parameter.
	 */
	int currentLongPollingInterval;
	/**
	 * Ceiling for growth; decreaseInterval lowers it and persists it.
	 */
	private int maxSupportedLongPollingInterval;

	/**
	 * Time of the last connect attempt or abort, which the timer measures idleness from.
	 */
	long idleSince;
	private Timer cometReconnectTimer;

	/**
	 * Count of stalls at the floor; each keepalive pays one back before the interval may grow
	 * again.
	 */
	private int fails;
	private DelimitedReader extractor;
	private Thread executingThread;

	public LongPollingCometMsgReceiver(String url, OnAirMessageHubConnector msgConnector, Integer maxSupportedInterval) {
		this.url = url;
		this.http = new ApacheHttpConnector();
		this.active = true;
		this.connector = msgConnector;
		// A persisted limit, for example 120000, is used both as the ceiling and as the starting
		// interval.
		if (maxSupportedInterval != null) {
			this.maxSupportedLongPollingInterval = maxSupportedInterval;
			this.currentLongPollingInterval = maxSupportedInterval;
		} else {
			// no known limit: start small and grow with every keepalive, ending at about 10 minutes
			this.maxSupportedLongPollingInterval = Integer.MAX_VALUE;
			this.currentLongPollingInterval = 10 * 1000;
		}
	}

	/**
	 * setup interval for next try.
	 */
	private void increaseInterval() {
		// Example: after one stall at 30 s, fails is 1, so the next keepalive only lowers fails to
		// 0 and the interval stays at 30 s; the keepalive after that raises it to 40 s.
		if (fails > 0) {
			fails--;
		} else {
			currentLongPollingInterval = Math.min(currentLongPollingInterval + 10 * 1000, MAX_LONG_POLLING_INTERVAL);
			currentLongPollingInterval = Math.min(currentLongPollingInterval, maxSupportedLongPollingInterval);
		}
	}

	final void decreaseInterval() {
		// Example: 45000 becomes max(25000, 30000) = 30000, and the ceiling drops to 30000, so
		// increaseInterval cannot grow past it.
		currentLongPollingInterval = Math.max(currentLongPollingInterval - 20 * 1000,
				MIN_LONG_POLLING_INTERVAL);
		maxSupportedLongPollingInterval = currentLongPollingInterval;
		LocalDataStorage.get().getDeviceData().maxSupportedLongPollingInterval = maxSupportedLongPollingInterval;
		LocalDataStorage.get().persistDeviceData();
		if (currentLongPollingInterval == MIN_LONG_POLLING_INTERVAL) {
			fails++;
			// The third stall counted at the floor gives up on long polling.
			if (fails > 2) {
				OnAirMessageHubConnector conn = connector; // shutdown resets connector to null
				shutdown();
				conn.setLongPollingCometNotWorking();
			}
		}
		// Aborting the pending GET ends the blocked read so run() reconnects with the smaller
		// interval.
		if (http != null) http.abort();
		// Restarting the idle clock stops the timer from firing again on its next 5-second check.
		idleSince = System.currentTimeMillis();
	}

	@Override
	public void run() {
		if (!active) return;
		executingThread = Thread.currentThread();
		// A non-null timer means run() already started once on this instance.
		if (cometReconnectTimer != null || !active) throw new IllegalStateException("Reuse of LongPolling receiver not permitted!");
		cometReconnectTimer = new Timer("CometReconnect_Timer");
		cometReconnectTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// connection stayed idle longer than the polling interval allows
				if (idleSince > 0 && System.currentTimeMillis() - idleSince > (currentLongPollingInterval + (20 * 1000))) {
					decreaseInterval();
				}
			}
		}, POLLING_CHECK_TIMER, POLLING_CHECK_TIMER);
		InputStream in = null;
		while (active) {
			try {
				{
					try {
						idleSince = System.currentTimeMillis();
						final OnAirUrlBuilder builder = OnAirUrlBuilder.fromUrl(url);
						builder.addParam("last_logon", connector.getLastLogonSeconds());
						builder.addParam("keepalive", currentLongPollingInterval);
						in = http.get(builder.toString(), OnAirMessageHubConnector.getMessageServerCometHeaders(), 0 /*closeAfterThisManySeconds, does not make sense for long polling!*/);
						extractor = new DelimitedReader(in, IMessageHubConnector.MESSAGE_SEPARATOR);
						logger.info("Successfully connected to message server! Server = " + builder.toString() + ", Thread = " + Thread.currentThread().getId());
						while (active) {
							String msg = extractor.readMessage();
							if (msg != null && msg.equals("CLOSE_ONAIR_MSGSERVER_CONNETION")) {
								logger.warning("Received CLOSE MSG SERVER CONNETION command from the server!");
								shutdown();
								ensureReopenedInSeconds();
								// Returning skips the outer loop, so no reconnect happens from
								// here.
								return;
							} else if (msg != null && msg.equals(IKeepaliveSender.KEEPALIVE_STRING)) {
								// end of this polling round: reconnect with the next interval
								increaseInterval();
								// Leaving the inner loop lets finally close the stream, and the
								// outer loop then reconnects with the new interval.
								break;
							} else if (connector != null && connector.executor != null) {
								// The logon id is always null for messages received here.
								connector.executor.executeMessage(msg, null);
							} else {
								logger.warning("No executor. Dropping message " + msg);
							}
						}
					} catch (HttpHostConnectException e) {
						connectionBroken();
						break;
					} catch (IOException e) {
						// reconnect with the next loop pass, after a short pause
						try {
							Thread.sleep(POLLING_CHECK_TIMER);
						} catch (InterruptedException ie) {
							Thread.currentThread().interrupt();
							break;
						}
					} catch (Throwable t) {
						LogFormatter.logSevere(logger, t, "Unknown error in LongPolling receiver");
						connectionBroken();
						break;
					}
				}
			} finally {
				// Closing the stream also shuts down the HTTP client that ApacheHttpConnector
				// created for this GET.
				if (in != null) {
					try {
						in.close();
					} catch (final Exception e) {
					}
					in = null;
				}
			}
		}
	}

	@Override
	public void shutdown() {
		logger.warning("Shutting down LongPolling msg connector ");
		// Clearing active ends both loops in run(); the interrupt and abort below wake a thread
		// blocked on sleep or a read.
		active = false;
		url = null;
		if (cometReconnectTimer != null) {
			try {
				cometReconnectTimer.cancel();
			} catch (final Throwable t) {
				LogFormatter.logSevere(logger, t, "Unable to cancel comet reconnection timer");
			}
			cometReconnectTimer = null;
		}
		connector = null;
		if (executingThread != null) {
			try {
				executingThread.interrupt();
			} catch (final Throwable t) {
				LogFormatter.logSevere(logger, t, "Unable to interrupt executing thread for long polling receiver");
			}
			executingThread = null;
		}
		if (http != null) {
			try {
				http.abort();
			} catch (final Throwable t) {
				LogFormatter.logSevere(logger, t, "unable to abort HTTP call to msg server hub");
			}
			http = null;
		}
		if (extractor != null) {
			extractor.close();
			extractor = null;
		}
	}

	/**
	 * Shuts the receiver down and reports the lost connection; a second call finds connector null
	 * and only logs.
	 */
	public void connectionBroken() {
		final OnAirMessageHubConnector conn = connector; // shutdown resets connector to null
		shutdown();
		if (conn != null) { // null if already shut down
			conn.connectionLost();
		} else {
			logger.severe("Connector is null, cannot restart msg server connection!");
		}
	}

	private void ensureReopenedInSeconds() {
	}

	@Override
	public void connectivityChanged(String type, Boolean connected) {
		connectionBroken();
	}

	@Override
	public boolean isActive() {
		return active;
	}
}
