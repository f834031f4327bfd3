/*
 * Receives raw message text for one device, splits it into CRLF-separated lines and runs each line
 * on its own thread, which decodes it from JSON into an OnAirMessage and passes each non-null part
 * to the matching listener taken from the ClientHandlers bridge. A shared timer sweeps the list of
 * running executor threads every two seconds, dropping finished ones and interrupting any that has
 * run for more than ten seconds. The hub connector gets this object through connect(this) and
 * calls back into it. close() tears down the connector, the timer and all listener references;
 * after that, setMessageHubConnector, reconnect, getConnector and executeMessage with a non-null
 * message throw IllegalStateException.
 */
package com.drarara.messaging;

import com.drarara.ClientHandlers;
import com.drarara.LibraryImportListener;
import com.drarara.PlayerEventHandler;
import com.drarara.RequestBuilder;
import com.drarara.ResultCallback;
import com.drarara.ShutdownRunner;
import com.drarara.StreamingClient;
import com.drarara.StreamingHubListener;
import com.drarara.logging.LogFormatter;
import com.drarara.messaging.control.OnAirMessage;
import com.drarara.util.ApiUtils;
import com.drarara.util.HttpRequestQueue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

public class OnAirMessagingClient implements IMessageExecutor {

	static final Logger logger = Logger.getLogger(OnAirMessagingClient.class.getName());

	protected Long deviceId;
	/**
	 * Listener references are copied from the bridge at construction; any that are null then are
	 * fetched again by the next executor thread, and close() nulls all of them.
	 */
	protected LibraryImportListener mp;
	protected StreamingHubListener sh;
	protected PlayerEventHandler ct;
	protected StreamingClient sc;
	protected ClientHandlers bridge;

	IMessageHubConnector connector;
	private boolean shutDown;
	/**
	 * Executor threads being tracked, guarded by the list's own monitor: threads add themselves
	 * once they start running, and the checker timer removes dead ones.
	 */
	final Collection<MessageExecutorThread> threads;

	public OnAirMessagingClient(IMessageHubConnector connector, Long deviceId, ClientHandlers bridge) {

		this.deviceId = deviceId;
		this.bridge = bridge;
		this.mp = bridge.getLibraryListener();
		this.sh = bridge.getHubListener();
		this.ct = bridge.getPlayerListener();
		this.sc = bridge.getStreamingClient();
		this.connector = connector;

		shutDown = false;
		// A null connector is allowed; one can be supplied later through setMessageHubConnector.
		if (connector != null) {
			connector.connect(this);
		}

		threads = new ArrayList<OnAirMessagingClient.MessageExecutorThread>();
		messageExecutionChecker = new Timer("MsgExecutionChecker_Timer");
		// checks every 2 seconds, starting 2 seconds after construction
		messageExecutionChecker.schedule(new TimerTask() {
			@Override
			public void run() {
				// The list lock is held while iterating so executor threads registering themselves
				// cannot modify the list mid-sweep; removal goes through the iterator for the same
				// reason.
				synchronized (threads) {
					for (Iterator<MessageExecutorThread> it = threads.iterator(); it.hasNext();) {
						MessageExecutorThread t = it.next();
						// A thread is dead once run() has returned, so one that finished at 1 s is
						// dropped at the 2 s sweep.
						if (!t.isAlive()) {
							it.remove();
						} else if (System.currentTimeMillis() - t.startedTimestamp > 10 * 1000) { // >10s
							{
								// Age is counted from the thread's construction, so the interrupt
								// comes at the first sweep more than 10 s later, at most about 2 s
								// after that point. A listener that ignores interruption keeps the
								// thread alive, and every later sweep interrupts it again.
								logger.severe("Execution of message took longer than 10 seconds! Interrupting... " + t.msg);
								t.interrupt();
							}
						}
					}
				}
			}
		}, 2000, 2000);
	}

	/**
	 * Synchronized so that concurrent swaps are serialized and each old connector is shut down
	 * once. The old connector is shut down before the new one connects, and passing null only
	 * detaches.
	 */
	public synchronized void setMessageHubConnector(IMessageHubConnector connector) {
		ensureNotShutDown();

		if (this.connector != null) {
			logger.info("setting new MsgHub connector (and releasing old one)");
			this.connector.shutdown();
		}
		this.connector = connector;
		if (connector != null) {
			connector.connect(this);
		}
	}

	@Override
	public void executeMessage(String msg, Long targetDeviceId) {
		executeMessage(msg, targetDeviceId, null);
	}
	
	/**
	 * The callback sees each decoded message before any listener does; it runs on the executor
	 * thread, once per line. A null msg is ignored silently, even after shutdown.
	 */
	public void executeMessage(String msg, Long targetDeviceId, ResultCallback<OnAirMessage> beforeExecutionCb) {
		if (msg == null)
			return;

		ensureNotShutDown();

		// A null target ID is accepted as meant for this device; a mismatched ID queues a logout
		// PUT for the other device instead of sending it inline.
		if (targetDeviceId != null && !targetDeviceId.equals(deviceId)) {
			logger.severe("Received a message for a different device ID! (message for " + targetDeviceId + " but we are " + deviceId + "). Ignoring message and marking the other device offline");

			HttpRequestQueue.getInstance(true).enqueuePut(RequestBuilder.deviceLogoutRequest(targetDeviceId, null, null, false));
			return;
		}

		// For example, "A\r\n\r\nB" splits into "A", "" and "B"; the blank entry is skipped, so
		// two threads start.
		String[] msgs = msg.split("\r\n");
		if (msgs != null && msgs.length != 0) {
			if (msgs.length > 1) {
				logger.info("received " + msgs.length + " messages in bulk!");
			}

			for (String s : msgs) {
				if (s == null || s.trim().length() == 0)
					continue;

				// Lines run concurrently and in no guaranteed order, since each one gets its own
				// thread.
				MessageExecutorThread t = new MessageExecutorThread(s, beforeExecutionCb);
				t.start();
			}

		}

	}

	/**
	 * Runs one message line; startedTimestamp is set at construction and read by the checker
	 * timer.
	 */
	class MessageExecutorThread extends Thread {
		String msg;
		private ResultCallback<OnAirMessage> beforeExecutionCb;
		public long startedTimestamp;

		public MessageExecutorThread(String msg, ResultCallback<OnAirMessage> beforeExecutionCb) {
			super("OnAir_Comet_MessageExecutor");
			this.msg = msg;
			this.beforeExecutionCb = beforeExecutionCb;
			this.startedTimestamp = System.currentTimeMillis();
		}

		@Override
		public void run() {
			try {
				// The thread registers itself only once it is running, so the checker never sees a
				// thread that has not started.
				synchronized (threads) {
					threads.add(this);
				}
				
				// Listeners missing until now are fetched from the bridge again, and the value is
				// written back to the shared field for later threads.
				if (mp == null) {
					mp = bridge.getLibraryListener();
				}
				if (sh == null) {
					sh = bridge.getHubListener();
				}
				if (sc == null) {
					sc = bridge.getStreamingClient();
				}
				if (ct == null) {
					ct = bridge.getPlayerListener();
				}
				
				OnAirMessage message;
				try {
					// A decoding failure ends the thread after a log line and does not reach the
					// outer catch.
					message = ApiUtils.createGson().fromJson(msg, OnAirMessage.class);
				} catch(Exception ex) {
					logger.severe("Unable to decode message! (msg=" + msg + "). Ignoring...");
					return;
				}
				
				if (beforeExecutionCb != null && message != null) {
					beforeExecutionCb.callFinished(message);	
				}
				
				logger.info("Executing msg: " + msg);

				// Each non-null part is routed on its own, in this fixed order; a part whose
				// listener is null is dropped without logging.
				if (message.c != null) {
					if (ct != null) {
						ct.onControllerMessage(message.c);
					}
				}

				if (message.ui != null) {
					if (ct != null) {
						ct.onPlayerStateDelta(message.ui);
					}
				}

				if (message.sc != null) {
					if (sc != null) {
						sc.send(message.sc);
					}
				}

				if (message.m != null) {
					if (mp != null) {
						mp.onMediaProviderMessage(message.m);
					}
				}

				if (message.s != null) {
					if (sh != null) {
						sh.onHubMessage(message.s);
					}
				}

				// New server URLs are passed to whichever connector is current at this moment.
				if (message.newMessageServerUrls != null) {
					connector.setMessageServers(message.newMessageServerUrls, false);
				}
				
				// sendCrashReport is a Boolean, so both null and false skip this branch; true runs
				// the shutdown routine on this executor thread.
				if (message.sendCrashReport != null && message.sendCrashReport) {
					logger.warning("Sending crash report as requested by server.");
					ShutdownRunner.runShutdown();
				}

			} catch (Throwable ex) {
				// Throwable is caught so that any listener failure is logged together with the raw
				// message.
				LogFormatter.logSevere(logger, ex, "Error executing message " + msg);
			}
		}

	}
	private Timer messageExecutionChecker;

	/**
	 * Calls connect(this) again on the current connector without shutting it down first, unlike
	 * setMessageHubConnector.
	 */
	public void reconnect() {
		ensureNotShutDown();
		connector.connect(this);
	}

	/**
	 * A second call returns at once. Failures while shutting down the connector or cancelling the
	 * timer are logged and do not stop the rest of the teardown.
	 */
	public void close() {
		if (shutDown)
			return;
		
		logger.warning("MessagingClient close()");
		
		if (connector != null) {
			try {
				connector.shutdown();
			} catch (Throwable ex) {
				LogFormatter.logSevere(logger, ex, "error disconnecting MessageHubConnector");
			}
			connector = null;
		}
		if (messageExecutionChecker != null) {
			try {
				messageExecutionChecker.cancel();
			} catch (Throwable ex) {
				LogFormatter.logSevere(logger, ex, "error cancelling ExecutionCheckingTimer");
			}
			messageExecutionChecker = null;
		}
		
		// Executor threads still running after this point find null listeners and skip their
		// dispatch.
		shutDown = true;
		sh = null;
		mp = null;
		ct = null;
		sc = null;
		bridge = null;
	}
	
	@Override
	public void releaseReferences() {
		close();
	}

	public IMessageHubConnector getConnector() {
		ensureNotShutDown();
		return connector;
	}

	private void ensureNotShutDown() {
		if (shutDown)
			throw new IllegalStateException("MessagingClient already shut down!");
	}


	
}
