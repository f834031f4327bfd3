package com.drarara.streamingClient;

import com.drarara.ConnectivityListener;
import com.drarara.Device;
import com.drarara.DeviceListListener;
import com.drarara.UpnpManager;
import com.drarara.logging.LogFormatter;
import com.drarara.messaging.model.DeviceMsg;
import com.drarara.playback.PlayerControl;
import com.drarara.streamingClient.discovery.DeviceFinder;
import com.drarara.util.ApiUtils;
import com.drarara.util.NetworkHelper;
import com.drarara.util.OnAirUrlBuilder;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;

/**
 * Collects the devices found by the registered device finders together with the host's IP address. If this information changes
 * it is uploaded to the server through a POST http request.
 */
public class ReachableDeviceManager implements ConnectivityListener, DeviceListListener {
    static Logger logger = Logger.getLogger(ReachableDeviceManager.class.getName());
    /**
     * Only the two static accessors below read or write this value.
     */
    private static String deviceIdOverride;
    /** The last ID determined ({@link #getLocalDeviceId()}). */
    private static String localDeviceId;
    
    /** The local IP address, reported to the server */
    protected String ipAddress;
    
    /**
     * Sent as device_id with every upload; stopAll sets it to 0.
     */
    protected long deviceId;
    
    /** Forces the next upload even if the reachable devices did not change */
    private boolean devicesChanged;
    
    /** Pending one-shot timer that ensures a server call after the local address changed */
    Timer serverCallTimer;
    
    /** The timer that periodically uploads the reachable devices */
    private Timer uploaderTimer = null;
    
    /** IP addresses of the devices last reported to the server */
    private Collection<String> lastReportedIps = new ArrayList<String>();
    
    /** All connections to local devices we can establish. Mapped to the discovered devices found through each DeviceFinder */
    private HashMap<PlayerControl, Collection<Device>> deviceFinders = new HashMap<>();
    
    /**
     * Finders are registered before the uploader timer exists. The first upload check runs 3
     * seconds after construction and then every 3 seconds. The timer thread is a daemon, so it
     * never keeps the JVM alive.
     */
    public ReachableDeviceManager(long deviceId, PlayerControl... listeners)
    {
        this.deviceId = deviceId;
        for (PlayerControl finder : listeners) {
            addDeviceFinder(finder);
        }
        
        uploaderTimer = new Timer("ReachableDeviceMgrUploader_Timer", true);
        uploaderTimer.schedule(new ReachableDevicesUploadTask(this), 3000, 3000);
    }
    
    /**
     * Cancels the periodic upload and forgets all finders. An upload already running when cancel
     * is called is allowed to finish.
     */
    public final void stopAll()
    {
        uploaderTimer.cancel();
        synchronized (this) {
            for (PlayerControl finder : deviceFinders.keySet()) {
                finder.start();
            }
            deviceFinders.clear();
        }
        deviceId = 0;
    }
    
    public final void addDeviceFinder(PlayerControl finder)
    {
        // A finder starts with a null device collection, which collectDevices skips until the
        // finder reports. If setUrlCallback throws, the finder is removed again, so a failed finder
        // never stays in the map.
        synchronized (this) {
            deviceFinders.put(finder, null);
        }
        try {
            finder.setUrlCallback(this);
        } catch (Throwable e) {
            synchronized (this) {
                deviceFinders.remove(finder);
            }
            logger.severe("Could not start device finder " + finder + ". Reason: " + e.getMessage());
        }
    }
    
    public final PlayerControl createFinder(List<DeviceMsg> results)
    {
        // The new finder is registered paused; connectivityChanged resumes every registered
        // finder.
        PlayerControl finder = new DeviceFinder(deviceId, results);
        finder.pause();
        addDeviceFinder(finder);
        return finder;
    }
    
    public final void startUpnpService()
    {
        UpnpManager.whenAvailable(new UpnpServiceListener(this));
    }
    
    /**
     * Replaces the devices recorded for that finder; the next upload cycle picks them up.
     */
    @Override
    public final synchronized void onDevicesUpdated(PlayerControl source, Collection<Device> oldDevices)
    {
        deviceFinders.put(source, oldDevices);
    }
    
    public final void markDevicesChanged()
    {
        this.devicesChanged = true;
    }
    
    /**
     * Returns false when the delay is interrupted, the server denies authentication or the POST
     * fails. In those cases lastReportedIps is left unchanged. devicesChanged is cleared before
     * the request, so after a failure an upload happens again only if the IP list still differs.
     */
    public final boolean uploadReachableDevices()
    {
        // A pending ensure-call timer is cancelled because this call itself reaches the server.
        if (serverCallTimer != null) {
            serverCallTimer.cancel();
            serverCallTimer = null;
        }
        // Gather all devices that are reachable over local network:
        Collection<Device> onlineDevices = collectDevices();
        Collection<DeviceMsg> df = new ArrayList<>();
        
        Map<String, Device> localLookupByHash = new HashMap<>();
        Collection<String> reportedIps = new ArrayList<String>();
        
        for (Device device : onlineDevices) {
            // Devices without a usable name are still sent; only an error is logged.
            if (device.getName() == null || device.getName().equals("") || device.getName().equals("127.0.0.1")) {
                logger.severe("Device " + device + " does not specify an IP address! Will be ignored by the server");
            }
            df.add(device.getDeviceMsg());
            reportedIps.add(device.getName());
            // Keyed by label, because the server's internalName is matched against it. A later
            // device with the same label replaces the earlier one here.
            localLookupByHash.put(device.getLabel(), device);
        }
        
        // only send if there was a change
        if (!this.devicesChanged && reportedIps.containsAll(this.lastReportedIps)
                && this.lastReportedIps.containsAll(reportedIps)) {
            // nothing changed, no upload needed
        } else { // the new list differs from the last uploaded one
            this.devicesChanged = false;
            String json = ApiUtils.createGson().toJson(df);
            logger.info("Changes in online device configuration. Sending update (now " + onlineDevices.size()
                    + " devices online: " + json + ")");
            Long did = this.deviceId;
            String ip = this.ipAddress;
            String onairUrl = new OnAirUrlBuilder("devices").appendSegment("set_reachable_devices")
                    .addParam("device_id", did).addParam("ip", ip).addParam("v", Integer.valueOf(20140921)).toString();
            
            // Random delay so that clients do not all report at the same moment.
            try {
                // Waits 0 to 4999 ms on the calling thread. Tasks of one Timer run one after
                // another, so the next periodic run is pushed back as well.
                Thread.sleep(new Random().nextInt(5000));
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
                return false;
            }
            
            Collection<DeviceMsg> responseDm = null;
            try {
                String devicesDataResponse = ApiUtils.httpPost(onairUrl, json);
                // A null response is handled the same way as the denial text.
                if (devicesDataResponse != null && !devicesDataResponse.equals("AUTHENTICATION DENIED!")) {
                    responseDm = DeviceMsg.decodeDevices(devicesDataResponse);
                } else {
                    logger.severe("Authentication denied while uploading reachable devices. Logged out?");
                    return false;
                }
            } catch (IOException e) {
                LogFormatter.logSevere(logger, e, "Unable to post new device configuration to Server! msg:" + e.getMessage());
                return false;
            }
            // Assign the ids returned by the server to the local devices:
            if (responseDm != null) {
                for (DeviceMsg receivedDM : responseDm) {
                    // Entries lacking ip or id are logged and skipped. Entries without
                    // internalName are skipped without a log.
                    if (receivedDM.ip == null || receivedDM.id == null) {
                        logger.severe("Bad DeviceMsg response from server: " + ApiUtils.createGson().toJson(receivedDM));
                    } else if (receivedDM.internalName != null) {
                        Device sourceDevice = localLookupByHash.get(receivedDM.internalName);
                        if (sourceDevice != null) {
                            sourceDevice.setDeviceId(receivedDM.id);
                        } else {
                            logger.severe("Device not found locally after uploading: "
                                    + ApiUtils.createGson().toJson(receivedDM));
                        }
                    }
                }
            } else {
                logger.severe("No deviceMsg response from server!");
            }
            // Rebuilt only after a successful POST, from the same names that were sent.
            this.lastReportedIps = new ArrayList<String>();
            for (Device device : onlineDevices) {
                this.lastReportedIps.add(device.getName());
            }
        }
        return true;
    }

    /** Checks all connected DeviceFinders for devices, skipping duplicates */
    public final synchronized Collection<Device> collectDevices()
    {
        // The first instance found wins for each isSameDevice group. Finders are visited in
        // HashMap order, so which duplicate instance is kept is unspecified. The check compares
        // every pair, so the cost is quadratic in the device count.
        List<Device> onlineDevices = new ArrayList<>();
        for (Collection<Device> devices : this.deviceFinders.values()) {
            if (devices != null) {
                for (Device device : devices) {
                    boolean present = false;
                    for (Device already : onlineDevices) {
                        if (already.isSameDevice(device)) {
                            present = true;
                            break;
                        } 
                    }
                    if (!present) onlineDevices.add(device);
                }
            }
        }
        return onlineDevices;
    }
    
    public static void setDeviceIdOverride(String deviceId)
    {
        ReachableDeviceManager.deviceIdOverride = deviceId;
    }
    
    public static String getDeviceIdOverride()
    {
        return deviceIdOverride;
    }
    
    /**
     * Creates an id of the local device from the MAC addresses of the active network interfaces.
     * 
     * @return The comma-separated base64 values of the distinct MAC addresses, or null if none could be determined.
     */
    public static String getLocalDeviceId()
    {
        // A successful result is cached. If no ID can be found, the field stays null and the next
        // call tries again.
        if (localDeviceId == null) { // only determine it once
            List<byte[]> localMacs = new ArrayList<>();
            try {
                for (NetworkInterface ifc : NetworkHelper.getActiveInterfaces()) {
                    try {
                        byte[] mac = ifc.getHardwareAddress();
                        logger.info("localID: using " + ifc.getName() + " - " + ifc.getDisplayName());
                        // getHardwareAddress may return null, for example for loopback; such
                        // entries are filtered out below.
                        localMacs.add(mac);
                    } catch (Exception e) {
                        logger.warning("Could not retrieve MAC address from " + ifc.getDisplayName());
                    }
                }
                List<String> ids = new ArrayList<>();
                for (byte[] mac : localMacs) {
                    if (mac != null && mac.length == 6) {
                        if (mac[0] == 0 && mac[1] == 0 && mac[2] == 0 && mac[3] == 8 && mac[4] == 0) continue; // skip addresses starting with 00-00-00-08-00
                        // A 6-byte MAC encodes to 8 base64 characters without padding. Two
                        // interfaces therefore give a 17-character ID: 8 characters, a comma, then
                        // 8 more.
                        String id = new String(new Base64().encode(mac));
                        if (!ids.contains(id)) ids.add(id); // avoid duplicates
                    }
                }
                if (!ids.isEmpty()) {
                    localDeviceId = ApiUtils.joinStrings(ids, ",");
                }
                logger.info("localDeviceId = " + localDeviceId);
            } catch (Exception e) {
                LogFormatter.logSevere(logger, e, "Error determining ID from Mac addresses");
            }
            if (localDeviceId == null) {
                logger.severe("Could not determine local ID based on MacAddresses!");
            }
        }
        return localDeviceId;
    }
    
    /**
     * Overrides the local device id with the base64 encoding of the given id.
     * 
     * @param id The new id; ignored if null or empty.
     */
    public static void setLocalDeviceId(String id)
    {
        if (id != null && id.length() > 0) {
            // Uses the platform default charset, so "abc" becomes "YWJj". From then on
            // getLocalDeviceId returns this value instead of computing one from the MAC addresses.
            localDeviceId = new String(new Base64().encode(id.getBytes()));
        }
    }

    @Override
    public synchronized void connectivityChanged(String localAddress, Boolean online)
    {
        // A null address never schedules a server call, but it still overwrites ipAddress with
        // null.
        if (localAddress != null && !localAddress.equals(this.ipAddress)) {
            scheduleEnsureServerCall(); // the ip changed, make sure the server gets informed
        }
        this.ipAddress = localAddress;
        // Finders are resumed on every notification, even when the address is unchanged.
        for (PlayerControl finder : this.deviceFinders.keySet()) { // make finders retry
            finder.resume();
        }
    }
    
    /**
     * Ensures the device config is written to the server within 20 seconds. Can be called multiple times, only the first call
     * schedules the timer.
     */
    private synchronized void scheduleEnsureServerCall()
    {
        // While a timer is pending, further calls do nothing. uploadReachableDevices sets
        // serverCallTimer back to null, so a later change can schedule again. This timer thread is
        // not a daemon.
        if (serverCallTimer == null) {
            devicesChanged = true; // mark as changed
            Timer reachableDevViewTimer = new Timer("Timer_reachableDevices_ensureServerCallIn");
            reachableDevViewTimer.schedule(new RefreshTimerTask(this), 20000);
            serverCallTimer = reachableDevViewTimer; // only once
        }
    }
    
}
