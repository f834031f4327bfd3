/*
 * Keeps this device connected to a message server: it picks a server URL, runs a streaming or
 * long-polling receiver on its own thread, and rebuilds that connection when it drops. On a drop,
 * connectionLost checks general internet reachability, then probes the chosen server with a socket
 * and a get_stats request, retrying through reconnectIn timers and marking the server offline
 * after repeated failures. When no valid server URL remains, a timer polls for a fresh server list
 * and triggers a reconnect once one arrives. Receiver callbacks, timer threads and the
 * network-change checker all share the receiver, messageServers, failedConnectAttempts and the
 * timer fields. Failed transports step down from streaming to long polling, which is persisted,
 * and then to a browser relay obtained through a channel token.
 */
package com.drarara.messaging;

import com.google.gson.reflect.TypeToken;
import com.drarara.ConnectivityListener;
import com.drarara.RequestBuilder;
import com.drarara.ResultCallback;
import com.drarara.logging.LogFormatter;
import com.drarara.messaging.control.ControllerMessage;
import com.drarara.messaging.control.OnAirMessage;
import com.drarara.messaging.model.LoginResponseMsg;
import com.drarara.messaging.model.MessageServersMsg;
import com.drarara.util.ApiUtils;
import com.drarara.util.HttpCallback;
import com.drarara.util.HttpRequestQueue;
import com.drarara.util.LocalDataStorage;
import com.drarara.util.NetworkHelper;
import com.drarara.util.OnAirUrlBuilder;
import com.drarara.util.OperatingSystem;

import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OnAirMessageHubConnector implements IMessageHubConnector {
	
	/**
	 * Consecutive failed server probes, with the internet reachable, after which the current
	 * server is marked offline and the counter restarts.
	 */
	private static final int MAX_RECONNECT_ATTEMPTS = 6;
    static final Logger logger = Logger.getLogger(OnAirMessageHubConnector.class.getName());

	/**
	 * Receivers that implement ConnectivityListener are added in connect and removed in
	 * disconnect; the network checker notifies from a copy so this list may change during
	 * notification.
	 */
	Collection<ConnectivityListener> connectivityChangeListeners = Collections.synchronizedList(new ArrayList<ConnectivityListener>());
	
	/**
	 * Non-null only while a server-list refresh is scheduled, so handleNoMsgServerLeft never
	 * starts a second refresh timer.
	 */
	Timer noMsgServerLeftTimer;
	
	/**
	 * Source from which chooseMessageServer picks a URL; it is replaced by setMessageServers or
	 * the list refresh and altered in place by markMessageServerOffline.
	 */
	MessageServersMsg messageServers;
	
	String userId;
	String deviceId;
	
	private IHttpExecuter messageSendingHttpOverride;
	private LocalDataStorage localDataStorage;
	/**
	 * used to check whether the message server responds before reconnecting
	 */
	IHttpExecuter reconnectHttpService;
	
	private List<Message> bufferedMsgs;

	/**
	 * When non-null, chooseMessageServer returns it unchanged, bypassing the list and its validity
	 * check.
	 */
	String messageServerUrlOverride;
	
	private IMessageReceiver receiver;
	/**
	 * Receives the controller message in useGoogleChannelsConnector; it is replaced only by a
	 * non-null executor passed to connect.
	 */
	protected IMessageExecutor executor;
	/**
	 * Holds at most one pending reconnect, because reconnectIn cancels the previous timer before
	 * creating a new one.
	 */
	private Timer reconnectingTimer;
	/**
	 * Reset by a connect that starts a receiver, by an invalid server URL, and after reaching
	 * MAX_RECONNECT_ATTEMPTS.
	 */
	int failedConnectAttempts;
	
	private static final int NETWORK_CHANGE_POLLING_INTERVAL = 2000;
	private static final int NO_MSG_SERVER_LEFT_POLLING_INTERVAL = 5 * 60 * 1000;

	/**
	 * Stays zero in the deviceId-only constructor, so getLastLogonSeconds then reports 600.
	 */
	private long lastLogonTimestamp;

	/**
	 * When set, connect returns without creating a receiver.
	 */
	private boolean usingBrowserRelay;

	private Timer networkChangeChecker;
	
	/**
	 * Fixes userId to a placeholder, leaves the URL override null, and skips both the
	 * browser-relay check and the network checker.
	 */
	public OnAirMessageHubConnector(String deviceId,
			MessageServersMsg messageServers, boolean enableComet) {
		this.messageServers = messageServers;
		this.userId = "drarara_dummy";
		this.deviceId = deviceId;
		this.messageSendingHttpOverride = new ApacheHttpConnector();
		this.localDataStorage = initDummyDataStorage(enableComet);
		this.reconnectHttpService = new ApacheHttpConnector();
	}
	
	/**
	 * A null deviceId is kept as null, which makes connect and connectionLost throw
	 * IllegalStateException. localDataStorage must be non-null here.
	 */
	public OnAirMessageHubConnector(String userId, Long deviceId, String msgServerAddr,
			MessageServersMsg messageServers, IHttpExecuter sendHttpService, LocalDataStorage localDataStorage,
			boolean checkNetworkChanges) {
		this.messageServers = messageServers;
		this.messageServerUrlOverride = msgServerAddr;
		this.deviceId = deviceId == null ? null : deviceId.toString();
		this.userId = userId;
		this.lastLogonTimestamp = System.currentTimeMillis();
		this.localDataStorage = localDataStorage;
		this.messageSendingHttpOverride = sendHttpService;
		this.reconnectHttpService = new ApacheHttpConnector();
		if (this.localDataStorage.getDeviceData().useBrowserChannels) {
			this.usingBrowserRelay = true;
			logger.warning("Using Browser as MessageHubConnector! Not initializing direct connection!");
		} else {
			// The server count is computed only when INFO logging is enabled.
			if (logger.isLoggable(Level.INFO)) {
				int s;
				if (messageServers == null) {
					s = 0;
				} else {
					s = messageServers.size();
				}
				logger.info("Initializing msg hub connector with " + s
						+ " urls and override = " + msgServerAddr + ". URLs = " + messageServers);
			}
			
			// Polls the local address every 2 seconds, starting after 2 seconds.
			if (checkNetworkChanges) {
				networkChangeChecker = new Timer("NetworkChangeChecker");
				networkChangeChecker.schedule(new TimerTask() {

					String lastIP;
					boolean firstRun =true;
					public void run() {
						try {
							String localAddr = NetworkHelper.findLocalAddress(true);
							// The first run only records a baseline, so startup never reports a
							// change.
							if (firstRun) {
								firstRun = false;
								this.lastIP = localAddr;
							} else {
								if (
										(this.lastIP == null && localAddr != null) ||
										(this.lastIP != null && localAddr == null) ||
										(localAddr != null && !localAddr.equals(this.lastIP))
									) {
									logger.warning("IP changed from " + this.lastIP + " to " + localAddr);
									this.lastIP = localAddr;
									
									// Notifying from a copy lets a listener's reaction, such as
									// disconnect removing a receiver, modify the shared list
									// safely.
									Collection<ConnectivityListener> copy = new ArrayList<ConnectivityListener>();
									copy.addAll(connectivityChangeListeners);
									for (ConnectivityListener l : copy) {
										l.connectivityChanged(localAddr, true);
									}
								}
								this.lastIP = localAddr;
							}
						} catch (Throwable e) {
						}
						
					}

				}, NETWORK_CHANGE_POLLING_INTERVAL, NETWORK_CHANGE_POLLING_INTERVAL);
			}
		}
	}
	
	public OnAirMessageHubConnector(String userId, Long deviceId, String msgServerAddr,
			MessageServersMsg messageServers, IHttpExecuter sendHttpService, boolean enableComet) {
		this(userId, deviceId, msgServerAddr, messageServers, sendHttpService, initDummyDataStorage(enableComet), false);
	}
	
	public OnAirMessageHubConnector(String userId, Long deviceId, String msgServerAddr,
			MessageServersMsg messageServers, IHttpExecuter sendHttpService, boolean enableComet,
			boolean checkNetworkChanges) {
		this(userId, deviceId, msgServerAddr, messageServers, sendHttpService, initDummyDataStorage(enableComet), checkNetworkChanges);
	}

	/**
	 * Uses the shared storage when LocalDataStorage.get succeeds and an in-memory dummy when it
	 * throws IllegalStateException. In both cases it overwrites useLongPolling to the opposite of
	 * enableComet in that storage's device data.
	 */
	private static LocalDataStorage initDummyDataStorage(boolean enableComet) {
		LocalDataStorage lds;
		try {
			lds = LocalDataStorage.get();
		} catch (IllegalStateException e) {
			logger.warning("Using non persistent dummy storage for MsgHubConnector!!");
			lds = LocalDataStorage.initDummy();
		}		
		lds.getDeviceData().useLongPolling = !enableComet;
		return lds;
	}
	
	
	public OnAirMessageHubConnector(String userId, Long deviceId, String msgServerAddr,
			MessageServersMsg messageServers, LocalDataStorage localDataStorage) {
		this(userId, deviceId, msgServerAddr, messageServers, new ApacheHttpConnector(), localDataStorage, true);
	}
	
	public OnAirMessageHubConnector(LoginResponseMsg lm, LocalDataStorage localDataStorage) {
		this(lm.userId, Long.valueOf(lm.deviceId), lm.messageServerUrl,
				lm.messageServers, new ApacheHttpConnector(), localDataStorage, true);
	}

	/**
	 * Scheduled first after 10 seconds, then every 5 minutes. On the first non-null list it
	 * replaces messageServers, stops and clears the timer, and calls reconnectIn(0), which probes
	 * and connects through connectionLost.
	 */
	final void handleNoMsgServerLeft() {
		//periodically ask the AppEngine for a new message server list
		if (noMsgServerLeftTimer == null) {
			noMsgServerLeftTimer = new Timer("NoMsgServerLeftReconnect_Timer");
			noMsgServerLeftTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// The task is captured here because inside the callback "this" refers to the
					// HttpCallback.
					final TimerTask refreshTask = this;
					HttpRequestQueue.getInstance(true).enqueueGet(RequestBuilder.getMsgServersRequest(), new HttpCallback() {

						@Override
						public void success(String result) {
							logger.info("Retrieved new message server list from AppEngine: " + result);
							// A null result leaves the timer running, so the next period asks
							// again.
							if (result != null) {
								//update them;
								messageServers = ApiUtils.createGson().fromJson(result, MessageServersMsg.class);
								if (noMsgServerLeftTimer != null) {
									noMsgServerLeftTimer.cancel();
								}
								noMsgServerLeftTimer = null;
								refreshTask.cancel();
								reconnectIn(0);
							}
						}
						
					});
				}
				
			}, 10000, NO_MSG_SERVER_LEFT_POLLING_INTERVAL);
		}
	}


	
	/**
	 * The override wins unchecked. Otherwise messageServers must be non-null, and a URL that fails
	 * isValidMsgServerUrl raises NoMessageServerLeftException.
	 */
	public static String chooseMessageServer(String msgServerAddr, MessageServersMsg messageServers, String deviceId,
			String userId, boolean enableComet) throws NoMessageServerLeftException {
		if (msgServerAddr == null) {
			msgServerAddr = messageServers.getMessageServerUrl(deviceId, userId, enableComet);
			if (!MessageServersMsg.isValidMsgServerUrl(msgServerAddr)) {
				throw new NoMessageServerLeftException();
			}
		}
		return msgServerAddr;
	}
	


	/**
	 * With a non-empty deviceId it compares the URL for this device (user null, comet true) in the
	 * old and new lists, and reconnects only when the new URL is non-null and differs. For
	 * example, old "a" and new null replaces the list without reconnecting. With no deviceId the
	 * list is simply replaced.
	 */
	@Override
	public void setMessageServers(MessageServersMsg messageServers, boolean suppressReconnect) {
		//if url is different then reconnect!
		boolean reconnectChanged = false;
		if (this.deviceId != null && this.deviceId.length() != 0L) {
			String oldUrl = this.messageServers.getMessageServerUrl(this.deviceId, null, true);
			String newUrl = messageServers.getMessageServerUrl(this.deviceId, null, true);
			//no need to reconnect if the URL for this user and device is still the same!
			
			//BUT this can happen when the current message server is removed and no new one is available. then the messageserver url is also null.
			reconnectChanged = newUrl != null && !newUrl.equals(oldUrl);
		}
		
		this.messageServers = messageServers;
		if (reconnectChanged && !suppressReconnect) {
			logger.warning("Reconnecting to new msg server (server list changed)");
			disconnect();
			connect(null);
		}
	}
	
	/**
	 * Aggregation is a no-op here, and deliverAggregatedMessages returns null.
	 */
	@Override
	public void startAggregatingMessageSends() {
		
	}

	@Override
	public List<Future<?>> deliverAggregatedMessages() {
		return null;
	}

	@Override
	public Future<?> sendMessage(String userId, String message) {
		throw new IllegalStateException("Sending messages not implemented in this class!");
	}

	public static final String ONAIR_CLOSE_MSGCONNECTION_MSG = "CLOSE_ONAIR_MSGSERVER_CONNETION"; 

	
	
	/**
	 * disconnect runs first because it still needs connectivityChangeListeners; all timers are
	 * then cancelled and the references nulled.
	 */
	@Override
	public void shutdown() {
		disconnect();
		
		if (networkChangeChecker != null) {
			networkChangeChecker.cancel();
		}
		networkChangeChecker = null;
		if (this.noMsgServerLeftTimer != null) {
			this.noMsgServerLeftTimer.cancel();
		}
		if (reconnectingTimer != null) {
			reconnectingTimer.cancel();
		}
		reconnectingTimer = null;
		bufferedMsgs = null;
		connectivityChangeListeners = null;
		this.executor = null;
		localDataStorage = null;
		messageSendingHttpOverride = null;
		messageServers = null;
		messageServerUrlOverride = null;
		noMsgServerLeftTimer = null;
		reconnectHttpService = null;
		userId = null;
	}


	
	/**
	 * Unregisters the receiver before shutting it down so network changes no longer reach it; it
	 * does nothing when no receiver exists.
	 */
	public void disconnect() {
		logger.info("Disconnecting OnAir Message hub connector!");
		if (this.receiver != null) {
			this.connectivityChangeListeners.remove(receiver);
			
			this.receiver.shutdown();
			this.receiver = null;
		}
	}
	
	
	/**
	 * A null executor keeps the current one, and a different new one releases the old one's
	 * references. Disconnecting first means this method leaves at most one receiver running.
	 */
	@Override
	public synchronized void connect(IMessageExecutor newExecutor) {
		if (newExecutor != null) {
			if (this.executor != null && this.executor != newExecutor) {
				this.executor.releaseReferences();
			}
			this.executor = newExecutor;
		}
		
		
		disconnect();

		if (this.usingBrowserRelay) {
			//the browser relays the messages, no direct connection
			return;
		}

		if (deviceId == null) {
			throw new IllegalStateException();
		}
		
		try {
			// Streaming comet unless device data asks for long polling.
			boolean enableComet = !localDataStorage.getDeviceData().useLongPolling;
			
			final Integer maxSupportedLongPollingInterval = localDataStorage.getDeviceData().maxSupportedLongPollingInterval;
			
			
			String realMessageServerUrl = chooseMessageServer(this.messageServerUrlOverride, this.messageServers, deviceId, userId, enableComet);
			
			logger.info("Connecting to message server: " + realMessageServerUrl + ". streaming = " + enableComet);
			
			if (enableComet) {
				this.receiver = new StreamingCometMsgReceiver(realMessageServerUrl, this);
			} else {
				this.receiver = new LongPollingCometMsgReceiver(realMessageServerUrl, this, maxSupportedLongPollingInterval == null ? null
						: Integer.valueOf(maxSupportedLongPollingInterval));
			}
			
			if (receiver instanceof ConnectivityListener) {
				this.addNetworkConnectivityChangeListener((ConnectivityListener) receiver);
			}
			
			//important to run this in a separate thread to not block
			new Thread(receiver, enableComet ? "StreamingComet_MsgServerReceiver" : "LongPolling_MsgServerReceiver").start();
		} catch (NoMessageServerLeftException e) {
			// Starts the server-list refresh and returns without resetting failedConnectAttempts.
			handleNoMsgServerLeft();
			//Now restart the msgserver list refresh now (also using a certain timed strategy)
			return;
		}
		// Reached only after the receiver thread has started.
		this.failedConnectAttempts = 0;
	}
	

	/**
	 * This is used when the msg server connection dropped
	 */
	public void checkInternetConnection(final ResultCallback<Boolean> cb) {
		new Thread("GooglePinger") {
			public void run() {
				try {
					String[] probe = System.getProperty("com.drarara.reachability", "www.google.com:80").split(":");
					new Socket(probe[0], Integer.parseInt(probe[1])).close();
				} catch (Exception e) {
					cb.callFinished(false);
					return;
				}
				cb.callFinished(true);
			};
		}.start();
	}
	
	/**
	 * Called when the connection to the message server could not be established or got dropped.
	 * 1. check if the internet (www.google.com) can be reached
	 * 2. if that succeeded then assume the connection to the msg server is the problem
	 * 
	 */
	protected void connectionLost() {
		
		if (deviceId == null) {
			throw new IllegalStateException();
		}
		
		// Shuts down and unregisters the dropped receiver before any probing.
		disconnect();
		logger.info("Trying to reconnect");
		
		//first check whether the internet can be reached
		this.checkInternetConnection(new ResultCallback<Boolean>() {

			@Override
			public void handleResult(Boolean result) {
				this.finished(result);
			}
			
			// A null or false result means the internet is unreachable, so the check repeats in 1
			// second.
			public void finished(java.lang.Boolean connected) {
				if (connected != null && connected) {
					String url = null;
					URL parsedUrl = null;
					try {
						// Always asks with comet true; the URL is used only for probing, and
						// connect chooses again with the stored mode.
						url = chooseMessageServer(messageServerUrlOverride, messageServers, deviceId, userId, true);
						parsedUrl = new URL(url);
					} catch (MalformedURLException e) {
						LogFormatter.logSevere(logger, e, "Invalid URL in messageServer list. Removing and picking next one!");
						messageServers.markMessageServerOffline(deviceId);
						failedConnectAttempts = 0;
						reconnectIn(0L);
						return;
					} catch (NoMessageServerLeftException e2) {
						handleNoMsgServerLeft();
						//Now restart the msgserver list refresh now (also using a certain timed strategy)
						return;
					}
					try {
						//1. try to connect via socket
						try {
							new Socket(parsedUrl.getHost(), parsedUrl.getPort() <= 0 ? 80 : parsedUrl.getPort()).close();
						} catch (Exception e) {
							LogFormatter.logSevere(logger, e, "Cannot connect to our messageServer at " + url + ". Could not even open a Socket.");
							throw e;
						}
						
						//2. send a ping to see if the server works!
						String pinghost = parsedUrl.getProtocol() + "://" + parsedUrl.getHost()
								+ ":" + (parsedUrl.getPort() <= 0 ? 80 :  parsedUrl.getPort())
								+ "/get_stats";
						
						try {
							// The response is closed at once; only whether the request succeeds
							// matters.
							reconnectHttpService.get(pinghost, null, 0).close();
						} catch (Exception e) {
							logger.severe("MSG reachable but does not respond to get_stats request using URL " + pinghost);
							throw e;
						}
						
						connect(null);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Failures 1 to 5 retry after 5 seconds; the sixth marks the server offline
					// and calls connectionLost directly on this thread, which then picks from the
					// updated list.
					failedConnectAttempts++;
					logger.warning("We can connect to the internet, but cannot reach our message server at " + url + ". Attempt " + failedConnectAttempts + " of " + MAX_RECONNECT_ATTEMPTS);
					if (failedConnectAttempts < MAX_RECONNECT_ATTEMPTS) {
						reconnectIn(5 * 1000);
					} else {
						logger.severe("Too many failed attempts. Assuming msg server is down.");
						messageServers.markMessageServerOffline(deviceId);
						//retry it again!!!
						failedConnectAttempts = 0;
						connectionLost();
					}
					
				} else {
					logger.info("Lost internet connection. Will check again in a second");
					reconnectIn(1000);
				}
			}
		});

	}
	
	/**
	 * Synchronized so concurrent callers leave only one pending timer; each call creates a new
	 * Timer thread that runs connectionLost after the delay, and 0 runs it as soon as possible.
	 */
	final synchronized void reconnectIn(long millis) {
		if (this.reconnectingTimer != null) {
			this.reconnectingTimer.cancel();
		}
		this.reconnectingTimer = new Timer("ReconnectIn" + millis + "ms_Timer");
		this.reconnectingTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				connectionLost();
			}
			
		}, millis);
	}

	/**
	 * For example, a logon 90,500 ms ago gives 90; the difference is truncated to whole seconds
	 * and cast to int.
	 */
	protected Integer getLastLogonSeconds() {
		//seconds since the last logon, 600 if there was none
		return this.lastLogonTimestamp == 0L ? 600 : (int) ((System.currentTimeMillis() - this.lastLogonTimestamp) / 1000);
	}

	public static void main(String[] args) {
    }

    private static Map<String, String> cometHeaders;

    /**
     * Built once with a single Cache-Control: no-cache entry; every caller receives the same map
     * instance.
     */
    public static Map<String, String> getMessageServerCometHeaders() {
	    if (cometHeaders == null) {
	        cometHeaders = new HashMap<String, String>();
	        cometHeaders.put("Cache-Control", "no-cache");
	    }
	    return cometHeaders;
    }

	/**
	 * Persists the switch only when it changes; connectionLost then reconnects, and connect reads
	 * useLongPolling and builds a long-polling receiver.
	 */
	public void setStreamingCometNotWorking() {
		logger.severe("STREAMING COMET NOT WORKING. Falling back to LongPolling...");
		//save this config to disk
		if (!localDataStorage.getDeviceData().useLongPolling) {
			localDataStorage.getDeviceData().useLongPolling = true;
			localDataStorage.persistDeviceData();
		}
		connectionLost();
	}
	
	/**
	 * When OperatingSystem.isForced() is true this only logs; otherwise it switches to the channel
	 * relay.
	 */
	public void setLongPollingCometNotWorking() {
		if (OperatingSystem.isForced()) {
			logger.severe("Longpolling comet not working? Ignoring since on Android and trying again...");
		} else {
			logger.severe("LONGPOLLING COMET NOT WORKING. Falling back to Channels...");
			useGoogleChannelsConnector();
		}
	}

	/**
	 * Disconnects, requests a token from devices/use_channels, and passes a use_browser_msg_relay
	 * controller message carrying it to the executor, which must already be set by connect.
	 */
	public void useGoogleChannelsConnector() {
		disconnect();
		HttpRequestQueue.getInstance(true).enqueueGet((new OnAirUrlBuilder("devices")).appendSegment("use_channels").toString(), new HttpCallback() {
			
			@Override
			public void success(String token) {
				ControllerMessage ctrl = new ControllerMessage(ControllerMessage.Command.use_browser_msg_relay);
				ctrl.msgRelayToken = token;
				executor.executeMessage((new OnAirMessage(ctrl)).toMessage(), null);
			}
		});
	}

	/**
	 * Encodes the list as a JSON array that decodeMessageBulk reads back into a List of Message.
	 */
	public static String encodeMessageBulk(List<Message> msgs) {
        return ApiUtils.createGson().toJson(msgs);
    }
    public static List<Message> decodeMessageBulk(String data) {
        return ApiUtils.createGson().fromJson(data, new TypeToken<List<Message>>() {}.getType());
    }

	/**
	 * Ignores null and listeners already present.
	 */
	public void addNetworkConnectivityChangeListener(ConnectivityListener l) {
		if (l != null && !this.connectivityChangeListeners.contains(l)) {
			this.connectivityChangeListeners.add(l);
		}
	}

	/**
	 * Signals that no valid server URL is available; connect and connectionLost catch it to start
	 * the server-list refresh.
	 */
	static class NoMessageServerLeftException extends Exception {

		private static final long serialVersionUID = 1L;

	}
}
