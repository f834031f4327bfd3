/*
 * Android service that hosts the player backend for one session. onCreate builds storage, the
 * device id and the account. setSessionId opens storage for the session and constructs the player,
 * messaging client, streaming hub, renderers and notification and widget controllers. onLogin
 * attaches a message hub connector, starts discovery, applies the server's player state and drains
 * the waiting init callbacks. onStartCommand routes intents for OnAir messages, connectivity,
 * widgets and playback actions, and queues messages while no executor exists. onLogout releases
 * the components and stops the service, after which getPlayerController throws until setSessionId
 * runs again.
 */
package com.drarara.android.commons.backend;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import com.drarara.ClientHandlers;
import com.drarara.ConnectivityListener;
import com.drarara.DeviceType;
import com.drarara.ReentrantGate;
import com.drarara.android.commons.OnAirAndroidApplication;
import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.backend.player.ArtworkBackend;
import com.drarara.android.commons.backend.player.PausableController;
import com.drarara.android.commons.playerui.MessageHelper;
import com.drarara.android.commons.playerui.PlayerNotification;
import com.drarara.android.commons.playerui.PlayerWidget;
import com.drarara.android.commons.playerui.WakeLockHolder;
import com.drarara.android.commons.remotecontrol.AudioFocusController;
import com.drarara.android.commons.storage.SongStore;
import com.drarara.playback.Startable;
import com.drarara.messaging.IMessageExecutor;
import com.drarara.messaging.IMessageHubConnector;
import com.drarara.messaging.OnAirMessagingClient;
import com.drarara.messaging.control.OnAirMessage;
import com.drarara.messaging.model.LoginResponseMsg;
import com.drarara.messaging.model.PlayerStateMsg;
import com.drarara.messaging.model.PlayerStateMsg.PlaybackState;
import com.drarara.messaging.model.ServerStateUpdateMsg;
import com.drarara.messaging.model.SongMsg;
import com.drarara.session.LibraryLoader;
import com.drarara.session.LoginSessionBase;
import com.drarara.session.LibraryImporter;
import com.drarara.player.session.LoginSession;
import com.drarara.player.session.PlayerStateSource;
import com.drarara.spi.PersistenceProvider;
import com.drarara.streamingClient.ReachableDeviceManager;
import com.drarara.streamingClient.discovery.DeviceFinder;
import com.drarara.util.ActivityTracker;
import com.drarara.util.ApiUtils;
import com.drarara.util.LocalDataStorage;
import com.drarara.util.LocalDataStorage.Device_Data;
import com.drarara.util.NetworkHelper;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Logger;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

public class BackendService extends Service implements LoginSession {

    /**
     * Also serves as the listener tag removed in onLogout and onDestroy, and as the wake-lock tag.
     */
    private static final String className = BackendService.class.getName();
    static final Logger logger = Logger.getLogger(className);
    /**
     * Static, so queued messages outlive a service instance; the two methods that touch it
     * synchronize on the instance.
     */
    private static List<String> pendingMessages = new ArrayList<String>();

    /**
     * Chosen from the package-name suffix in onCreate and passed with each playback action; it
     * stays 0 when the suffix matches none of the four flavours.
     */
    private int gaCategory;

    ArtworkBackend playerController;
    PlayerNotification notificationController;
    private PlayerWidget widgetNotifier;
    private AudioFocusController audioFocusController;

    LibraryLoader libraryLoader = new LibraryLoader(this);
    private IMessageExecutor messageExecutor;
    private OnAirMessagingClient messagingClient;
    private LibraryImporter playerEngine;
    /**
     * These controllers are null until setSessionId builds them, and onLogout sets them back to
     * null.
     */
    private com.drarara.library.MediaProviderController idleController = null;
    private com.drarara.device.DeviceController activityMonitor = null;
    private com.drarara.streamingClient.StreamingClientController statusController = null;
    private com.drarara.streamingClient.ReachableDeviceManager streamingHub;

    private com.drarara.android.commons.backend.player.PausableController sessionController = null;
    private HandlerEventDispatcher handlerDispatcher;
    private NotificationManager notificationManager;
    AndroidUpnpService upnpService;
    /**
     * Reused for every bind; unbindUpnp calls its onServiceDisconnected itself.
     */
    private ServiceConnection upnpConnection = new BackendServiceConnection(this);
    private boolean upnpBound;

    BackendAccount userAccount;
    ActivityTracker streamLog;

    /**
     * Waiting init callbacks. onLogin sets backendInitialized and drains this list inside one
     * block synchronized on it, so the flag change and the drain happen together under this lock.
     */
    final Collection<com.drarara.ResultCallback<BackendService>> loginCallbacks = new ArrayList<com.drarara.ResultCallback<BackendService>>();
    /**
     * Created once in onCreate and kept across logins; onLogout resets it and setSessionId reopens
     * it with the new session id.
     */
    private SongStore persistenceProvider;
    private Collection<ConnectivityListener> connectivityListeners = new HashSet<ConnectivityListener>();
    /**
     * Null until the first connectivity change, so the first change always notifies listeners;
     * after that, only a different value does.
     */
    private Boolean wifiConnected = null;
    boolean running = false;
    boolean backendInitialized;

    // Moves the service to the foreground with the player notification, or back to the background.
    static void setForeground(BackendService service, boolean foreground) {
        if (foreground) {
            // Same id 1000 that hideNotification cancels, so both refer to one notification.
            service.startForeground(1000, service.notificationController.getNotification());
            PlayerStateMsg playerState = service.playerController.getPlayerState();
            // Pushes the current song and playback state into the notification as soon as it is in
            // the foreground.
            service.notificationController.updateSong(playerState.currentlyPlayingSong, playerState.playbackState);
        } else {
            // false keeps the notification visible after leaving the foreground; hideNotification
            // passes true to remove it as well.
            service.stopForeground(false);
        }
    }

    @Override
    public final PlayerStateSource getPlayer() {
        // Goes through getPlayerController, so it throws IllegalStateException before setSessionId
        // and after onLogout.
        return getPlayerController();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stays "N/A" when the package lookup fails; the value is only logged.
        String version = "N/A";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        logger.info("BackendService been created " + this + ". Version = " + version);

        String packageName = getPackageName();
        // Takes the text after the last dot, so a package ending in ".firetv" gives "firetv"; with
        // no dot, lastIndexOf returns -1 and the whole name is used.
        String flavor = packageName.substring(packageName.lastIndexOf(".") + 1);

        if (flavor.equals("phone")) {
            gaCategory = StringResources.ga_category_android;
        } else if (flavor.equals("googletv")) {
            gaCategory = StringResources.ga_category_googletv;
        } else if (flavor.equals("ouya")) {
            gaCategory = StringResources.ga_category_ouya;
        } else if (flavor.equals("firetv")) {
            gaCategory = StringResources.ga_category_firetv;
        }
        ReentrantGate.INSTANCE.setListener(new WakeLockHolder(this, "ControlledShutdown"));

        handlerDispatcher = new HandlerEventDispatcher();
        streamLog = new ActivityTracker();
        // The store is created with a ReconnectTrigger for this service; LocalDataStorage.get is
        // called with it here and its result is dropped.
        persistenceProvider = createSongStore(new ReconnectTrigger(this));
        LocalDataStorage.get(persistenceProvider);

        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Prefixing the package name gives each app flavour on the same device its own id.
        deviceId = getApplication().getPackageName() + deviceId;
        ReachableDeviceManager.setLocalDeviceId(deviceId);
        String name = Build.MANUFACTURER + " " + Build.MODEL + " ( Android )";
        ReachableDeviceManager.setDeviceIdOverride(name);
        // The return value is ignored; the call only publishes the local Wi-Fi IP to
        // NetworkHelper.
        refreshWifiState();
        userAccount = new BackendAccount(this, persistenceProvider);
        List<DeviceType> apps = Arrays.asList(new DeviceType[] { DeviceType.CT, DeviceType.MP, DeviceType.SC, DeviceType.SH });
        // The account must exist before this call, which starts the thread that copies the stored
        // global device id into the registration.
        userAccount.setDeviceInfo(apps, ReachableDeviceManager.getDeviceIdOverride(), deviceId, DeviceFinder.defaultPort());

        notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        // Stays false until onLogin completes, and onLogout sets it back to false.
        backendInitialized = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BackendBinder(this);
    }

    @Override
    public void onRebind(Intent intent) {
        logger.warning("Rebind!");
        super.onRebind(intent);
    }

    /**
     * Returns true when Wi-Fi is enabled, not only when it is connected; WifiInfo reports an IP of
     * 0 when no network is joined, and that 0 is stored as well.
     */
    private boolean refreshWifiState() {
        boolean wifiEnabled = false;
        WifiManager wifiManager = ((WifiManager) getSystemService(WIFI_SERVICE));
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiManager.isWifiEnabled()) {
            NetworkHelper.setLocalIp(wifiInfo.getIpAddress());
            wifiEnabled = true;
        }
        return wifiEnabled;
    }

    /**
     * startable may be null, as for the temporary store that onStartCommand builds when no player
     * exists.
     */
    private SongStore createSongStore(Startable startable) {
        return new SongStore(startable, getFilesDir().getAbsolutePath());
    }

    @Override
    public final Long getSessionId() {
        return getDeviceData().globalDeviceId;
    }

    @Override
    public final synchronized void setSessionId(long sessionId) {
        logger.info("BackendService initialization started...");
        long start = System.currentTimeMillis();
        persistenceProvider.open(this, sessionId);
        LocalDataStorage localData = LocalDataStorage.get(persistenceProvider);
        localData.setUser(sessionId, false);

        streamLog.load(persistenceProvider, sessionId);
        streamLog.startUpdater();

        Intent bindIntent = new Intent(this, AndroidUpnpServiceImpl.class);
        // bindService returns before the connection arrives, and upnpService is not set in this
        // method.
        bindService(bindIntent, upnpConnection, Context.BIND_AUTO_CREATE);
        // Lets unbindUpnp unbind only once per bind.
        upnpBound = true;

        ClientHandlers dispatcher = new ClientHandlers();
        // The same client is the message executor, so once this line has run onStartCommand
        // delivers messages directly instead of queueing them.
        messagingClient = new OnAirMessagingClient(null, sessionId, dispatcher);

        messageExecutor = messagingClient;

        playerController = new ArtworkBackend((OnAirAndroidApplication) getApplication(), persistenceProvider, handlerDispatcher, dispatcher, sessionId, streamLog, messagingClient);
        // Passes the display width in pixels as the cache size.
        playerController.getImageCache().setCacheSize(this.getResources().getDisplayMetrics().widthPixels);

        playerController.resetState();

        sessionController = new PausableController(this, handlerDispatcher, playerController, dispatcher);

        // ConnectDiscovery uses the player session taken from the ClientHandlers instance that
        // every controller here shares.
        streamingHub = new com.drarara.streamingClient.ReachableDeviceManager(sessionId, new com.drarara.android.commons.backend.connect.ConnectDiscovery(this, dispatcher.getPlayerListener().getSession()));

        // Registering the hub makes it receive connectivityChanged calls; the Wi-Fi state this
        // returns is ignored here.
        addConnectivityListener(streamingHub);

        statusController = new com.drarara.android.commons.backend.player.StreamRendererFactory(sessionId, dispatcher, this);

        activityMonitor = new com.drarara.android.commons.backend.player.BufferedStreamer(sessionId, streamingHub, dispatcher);

        idleController = new com.drarara.android.commons.backend.player.MediaLibrary(this, sessionId, dispatcher, new WakeLockHolder(this, "MP_Wakelock"));

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; it is handed to
        // ActiveStateHandler, which is set as the activity monitor's status listener.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, className);

        ActiveStateHandler statusListener = new ActiveStateHandler(this, wakeLock);
        if (activityMonitor != null) {
            activityMonitor.setStatusListener(statusListener);
        } else {
            logger.severe("Could not set ActivityListener. SH not yet initialized!");
        }

        playerEngine = new LibraryImporter(playerController, idleController, persistenceProvider);
        notificationController = new com.drarara.android.commons.playerui.PlayerNotification(this, playerController.getImageCache(), sessionId);
        widgetNotifier = new com.drarara.android.commons.playerui.PlayerWidget(this, playerController.getImageCache(), sessionId);
        audioFocusController = new com.drarara.android.commons.remotecontrol.AudioFocusController(this);

        // A null handler also resets the dispatcher's single handler field, so events run on the
        // dispatching thread until a later addListener passes a handler.
        this.addListener(new PlaybackEventListener(this), className, null);
        logger.info("BackendService initialization finished after " + (System.currentTimeMillis() - start) + " ms...");
    }

    @Override
    public final void onLogin(LoginResponseMsg loginResponse, com.drarara.messaging.IMessageHubConnector loginConn) {
        logger.info("Applying login data to initialized backend");
        IMessageHubConnector connector = loginConn;

        // With no connector from login, a LoginMessageHubConnector is used; when connected, it
        // picks GCM, ADM or the socket fallback.
        if (connector == null) {
            connector = new LoginMessageHubConnector(loginResponse, this, LocalDataStorage.get(persistenceProvider));

        }
        messagingClient.setMessageHubConnector(connector);

        // The online devices from the login state seed the finder; null is passed when the
        // response carries no player state.
        streamingHub.createFinder(loginResponse.stateUpdate != null && loginResponse.stateUpdate.playerStateUpdate != null
                ? loginResponse.stateUpdate.playerStateUpdate.onlineDevices : null);
        streamingHub.startUpnpService();

        if (loginResponse.stateUpdate != null && loginResponse.stateUpdate.playerStateUpdate != null) {
            ServerStateUpdateMsg serverUpdate = new ServerStateUpdateMsg(loginResponse.stateUpdate.playerStateUpdate);
            serverUpdate.deviceUpdates = loginResponse.stateUpdate.deviceUpdates;
            playerController.applyServerUpdate(serverUpdate, false);
            activityMonitor.onPlayerState(loginResponse.stateUpdate.playerStateUpdate);

            // The state update is dropped from the response after the player and activity monitor
            // have consumed it.
            loginResponse.stateUpdate.playerStateUpdate = null;
            loginResponse.stateUpdate.deviceUpdates = null;
        }
        logger.info("Backend initialization complete...");

        // Callbacks run on this thread while the lock is held; a slow callback delays everyone
        // else who synchronizes on the list.
        synchronized (loginCallbacks) {
            backendInitialized = true;
            for (com.drarara.ResultCallback<BackendService> callback : loginCallbacks) {
                callback.callFinished(this);
            }
            loginCallbacks.clear();
        }
        handlerDispatcher.onIdle();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int ret = Service.START_NOT_STICKY;

        if (intent != null) {
            String intentAction = intent.getAction();
            if (intentAction != null) {
                if (intentAction.equals("execute_msg")) {
                    String onairMsg = intent.getStringExtra("onair_msg");
                    // Absent or null, the id stays null, which the executor takes as this device.
                    Long receiverId = (Long) intent.getSerializableExtra("device_id");
                    // The executor exists only between setSessionId and onLogout.
                    if (messageExecutor != null) {
                        messageExecutor.executeMessage(onairMsg, receiverId);
                    } else {
                        // The message must begin exactly with {"ui" to count as UI-only; the same
                        // JSON with another key first goes to the queue instead.
                        if (onairMsg != null && onairMsg.startsWith("{\"ui\"")) {
                            // UI-only messages just refresh the notification and widget without starting the backend
                            logger.warning("Not starting OnAir Player for UI Msg only");
                            // When no notification is shown, the UI message is dropped without
                            // updating even the widget.
                            if (notificationController != null && notificationController.isShown()) {
                                OnAirMessage msg;
                                try {
                                    msg = ApiUtils.createGson().fromJson(onairMsg, OnAirMessage.class);
                                } catch (Exception e) {
                                    logger.severe("Could not read UI message: " + onairMsg + ". Not updating player notification.");
                                    return Service.START_NOT_STICKY;
                                }
                                SongMsg newSong = msg.ui.newSong;
                                PlaybackState playbackState = msg.ui.playbackState;
                                // The widget always gets the message's state, even when newSong is
                                // null.
                                widgetNotifier.updateSong(newSong, playbackState);
                                if (notificationController.isShown()) {
                                    // A new song is always shown as PLAYING, whatever
                                    // playbackState the message carries.
                                    if (newSong != null) {
                                        notificationController.updateSong(newSong, PlaybackState.PLAYING);
                                    } else {
                                        notificationController.updateState(playbackState);
                                    }
                                }
                            }
                        } else {
                            logger.warning("Received OnAir message without executor registered. Starting OnAir Service and delivering message once done: " + onairMsg);
                            // queueMessage tries a flush at once, but with no executor the message
                            // stays queued until a later flush finds one.
                            queueMessage(onairMsg);
                            this.addLogoutCallback(new ServiceCallbackAdapter(this));
                        }
                    }
                } else if (intentAction.equals("connectivity_change")) {
                    // A missing wifi extra counts as false, that is, disconnected.
                    onConnectivityChanged(intent.getBooleanExtra("wifi", false));
                } else if (intentAction.equals("android.appwidget.action.APPWIDGET_UPDATE")) {
                    // -1 marks a missing widget id, and nothing is refreshed before the player
                    // exists.
                    int appWidgetId = intent.getIntExtra("widget_id", -1);
                    if (appWidgetId != -1 && playerController != null && widgetNotifier != null) {
                        PlayerStateMsg playerState = playerController.getPlayerState();
                        widgetNotifier.updateWidget(appWidgetId, playerState.currentlyPlayingSong, playerState.playbackState);
                    }
                } else {
                    // The defaults are 0 for deviceId and Integer.MIN_VALUE for the executor when
                    // the extras are absent.
                    long deviceId = intent.getLongExtra("deviceId", 0l);
                    int executor = intent.getIntExtra("action_executor", Integer.MIN_VALUE);
                    Device_Data deviceData = getDeviceData();
                    if (!deviceData.deviceLoggedIn()) {
                        logger.warning("Ignoring action \"" + intentAction + "\" because device is logged out...");
                        MessageHelper.showMessage(this, StringResources.logged_out_ignore_action);
                    } else {
                        ArtworkBackend controller = playerController;
                        // Without a live backend, a temporary store opened for the intent's device
                        // id backs a PlaybackDeltaHandler, so the action works without
                        // setSessionId.
                        if (controller == null) {
                            SongStore songStore = createSongStore(null);
                            songStore.open(this, deviceId);
                            LocalDataStorage.get(songStore);
                            controller = new PlaybackDeltaHandler(this, (OnAirAndroidApplication) getApplication(), songStore, deviceId);
                        }

                        // setPlaying gets null for toggle, false for play and true for pause.
                        if ("com.drarara.android.commons.action.TOGGLE_PLAYBACK".equals(intentAction)) {
                            controller.setPlaying(null, gaCategory, executor);
                        } else if ("com.drarara.android.commons.action.PLAY".equals(intentAction)) {
                            controller.setPlaying(false, gaCategory, executor);
                        } else if ("com.drarara.android.commons.action.PAUSE".equals(intentAction)) {
                            // A pause is not sent again when the state is already PAUSED.
                            if (PlaybackState.PAUSED.equals(controller.getPlayerState().getPlaybackState())) {
                                logger.info("Ignoring pause action because music already paused (probably headphones disconnected while music is paused)...");
                            } else {
                                controller.setPlaying(true, gaCategory, executor);
                            }
                        } else if ("com.drarara.android.commons.action.PREV_SONG".equals(intentAction)) {
                            controller.playPrevious(gaCategory, executor);
                        } else if ("com.drarara.android.commons.action.NEXT_SONG".equals(intentAction)) {
                            controller.playNext(gaCategory, executor);
                        } else if ("com.drarara.android.commons.action.CLOSE_NOTIFICATION".equals(intentAction)) {
                            if (notificationManager != null) {
                                hideNotification();
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * The Wi-Fi IP is refreshed only on connect. With inputs true, true, false, listeners are
     * notified on the first and third calls. If the address lookup fails, listeners still receive
     * a null address.
     */
    private void onConnectivityChanged(boolean connectedWifi) {
        if (connectedWifi) {
            refreshWifiState();
        }
        if (wifiConnected == null || connectedWifi != wifiConnected) {
            String localAddress = null;
            try {
                localAddress = NetworkHelper.findLocalAddress(true);
            } catch (SocketException e) {
            }
            wifiConnected = connectedWifi;
            for (com.drarara.ConnectivityListener conListener : connectivityListeners) {
                conListener.connectivityChanged(localAddress, connectedWifi);
            }
        }
    }

    /**
     * Null listeners are skipped but the check still runs, and duplicates collapse in the HashSet.
     * The return value tells the caller whether Wi-Fi is connected right now, which a listener
     * otherwise learns only at the next change.
     */
    public final boolean addConnectivityListener(com.drarara.ConnectivityListener listener) {
        if (listener != null) {
            connectivityListeners.add(listener);
        }
        boolean connectedWifi = false;
        ConnectivityManager conmann = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conmann != null) {
            NetworkInfo ninfo = conmann.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            connectedWifi = ninfo != null && ninfo.isConnected();
        }
        return connectedWifi;
    }

    /**
     * Adding and flushing under one lock keeps a concurrent flush from clearing a message before
     * it is delivered.
     */
    private synchronized void queueMessage(String message) {
        pendingMessages.add(message);
        flushPendingMessages();
    }

    /**
     * Delivers the messages in arrival order with a null device id, then clears the list; with no
     * executor the list is kept as it is.
     */
    final synchronized void flushPendingMessages() {
        if (messageExecutor != null && !pendingMessages.isEmpty()) {
            for (String message : pendingMessages) {
                messageExecutor.executeMessage(message, null);
            }
            pendingMessages.clear();
        }
    }

    /**
     * Relies on notificationManager from onCreate. stopForeground(true) removes the foreground
     * notification, and cancel(1000) also removes one that was posted without foreground.
     */
    private void hideNotification() {
        stopForeground(true);
        notificationManager.cancel(1000);
        if (notificationController != null) {
            notificationController.reset();
        }
    }

    @Override
    public final LoginSessionBase getUserAccount() {
        return userAccount;
    }

    /**
     * Reads the device data through the storage bound to the current song store.
     */
    public final Device_Data getDeviceData() {
        LocalDataStorage localData = LocalDataStorage.get(persistenceProvider);
        Device_Data deviceData = localData.getDeviceData();
        return deviceData;
    }

    /**
     * Returns at once; the callback is handled by PendingCallbackTask on a new thread.
     */
    public final void addInitCallback(com.drarara.ResultCallback<BackendService> callback) {
        Thread t = new Thread(new PendingCallbackTask(this, callback));
        t.start();
    }

    /**
     * Starts StartupCheck for the client on a new thread and returns at once.
     */
    public final void addLogoutCallback(com.drarara.ConnectionListener client) {
        Thread t = new Thread(new StartupCheck(this, client));
        t.start();
    }

    @Override
    public final void onLogout() {
        logger.warning("Logout started...");
        backendInitialized = false;
        if (handlerDispatcher != null) {
            handlerDispatcher.onLoadingChanged(true);
            handlerDispatcher.removeListener(className);
        }
        libraryLoader.stop();
        userAccount.logout();
        hideNotification();
        audioFocusController.logout();
        // After this, getAudioFocusController returns null. onDestroy checks for that.
        audioFocusController = null;
        logger.info("Shutting down OnAir Player backend...");
        // Both references are cleared even when the client was null.
        if (messagingClient != null) {
            messagingClient.close();
        }
        messagingClient = null;
        messageExecutor = null;
        // The store is kept but reset; setSessionId reopens it for the next session.
        persistenceProvider.reset();
        // The stream hub stops its renderers before discovery shuts the UPnP service down.
        if (activityMonitor != null) {
            activityMonitor.disconnect();
            activityMonitor = null;
        }
        if (streamingHub != null) {
            streamingHub.stopAll();
        }
        streamingHub = null;
        unbindUpnp();
        playerController.shutdown();
        playerController = null;
        playerEngine = null;

        if (idleController != null) {
            idleController.release();
            idleController = null;
        }
        if (statusController != null) {
            statusController.release();
            statusController = null;
        }
        if (sessionController != null) {
            sessionController.close();
            sessionController = null;
        }
        if (handlerDispatcher != null) {
            // Reports active before the service stops, after loading was flagged at the start.
            handlerDispatcher.onActiveChanged(true);
        }
        logger.warning("Logout ended...");
        ((OnAirAndroidApplication) getApplication()).trackEvent(StringResources.ga_category_backend, StringResources.ga_action_logout, StringResources.ga_label_remote);
        this.stopSelf();
    }

    public final ArtworkBackend getPlayerController() {
        // Null before setSessionId and after onLogout; callers get an exception here instead of a
        // null.
        if (playerController == null) {
            throw new IllegalStateException("Memory evicted? " + this);
        }
        return playerController;
    }

    /**
     * The tag is what removeListener uses; the handler replaces the dispatcher's single handler
     * for all listeners.
     */
    public final void addListener(com.drarara.player.state.PlayerEventAdapter listener, String listenerName, Handler androidHandler) {
        logger.info("Adding listener with tag \"" + listenerName + "\"...");
        handlerDispatcher.addListener(listener, listenerName, androidHandler);
    }

    public final void removeListener(String listenerName) {
        logger.info("Removing listener with tag \"" + listenerName + "\"...");
        handlerDispatcher.removeListener(listenerName);
    }

    @Override
    public void onLowMemory() {
        if (playerController != null) {
            playerController.clearStore();
        }
    }

    /**
     * Undoes pauseServices. The UPnP registry is resumed and a fresh search started only once the
     * binding has delivered a service.
     */
    public final void resumeServices() {
        if (sessionController != null) {
            sessionController.setPaused(false);
        }
        if (upnpService != null) {
            upnpService.get().getRegistry().resume();
            upnpService.get().getControlPoint().search();
        }
        if (streamLog != null) {
            streamLog.beginUserFacing();
        }
    }

    /**
     * Unlike resumeServices, this starts no UPnP search; it only pauses the registry.
     */
    public final void pauseServices() {
        if (sessionController != null) {
            sessionController.setPaused(true);
        }
        if (upnpService != null) {
            upnpService.get().getRegistry().pause();
        }
        if (streamLog != null) {
            streamLog.endUserFacing();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Safe to call more than once: onLogout and onDestroy both call it, and the flag makes the
     * second call do nothing.
     */
    private void unbindUpnp() {
        if (upnpBound) {
            unbindService(upnpConnection);
            // Unbinding does not report a disconnect: the service is let go here, so that the next
            // login waits for its new binding instead of using the one shut down.
            upnpConnection.onServiceDisconnected(null);
            upnpBound = false;
        }
    }

    /**
     * Same lookup that getDeviceData uses, returning the storage itself.
     */
    public final LocalDataStorage getLocalData() {
        return LocalDataStorage.get(persistenceProvider);
    }

    public final PlayerNotification getNotificationController() {
        return notificationController;
    }

    public final PlayerWidget getWidgetNotifier() {
        return widgetNotifier;
    }

    public final AudioFocusController getAudioFocusController() {
        return audioFocusController;
    }

    /**
     * True from the end of onLogin until onLogout.
     */
    public final boolean isInitialized() {
        return backendInitialized;
    }

    public final boolean isRunning() {
        return running;
    }

    @Override
    public void onDestroy() {
        logger.warning("BackendService is being shut down (probably by Android due to memory pressure)");
        hideNotification();
        if (audioFocusController != null) {
            audioFocusController.abandonFocus(false);
        }
        unbindUpnp();
        handlerDispatcher.removeListener(className);
        // Persisting runs on a new thread, so super.onDestroy does not wait for it.
        Thread persister = new Thread(new DataPersister(this));
        persister.start();
        super.onDestroy();
    }

    /**
     * Entry point for other components. It delivers msg through onStartCommand and starts the
     * service if needed. A null msgSenderId stays null there and means this device.
     */
    public static void executeMessage(Context context, String msg, Long msgSenderId) {
        // Uses the keys that onStartCommand reads: action execute_msg with extras onair_msg and
        // device_id.
        Intent intent = new Intent(context, BackendService.class);
        intent.setAction("execute_msg");
        intent.putExtra("onair_msg", msg);
        intent.putExtra("device_id", msgSenderId);
        context.startService(intent);
    }
}
