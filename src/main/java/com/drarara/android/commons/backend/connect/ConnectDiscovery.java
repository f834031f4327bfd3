/*
 * Wraps the Connect SDK DiscoveryManager to find devices that offer the MediaPlayer.Display.Audio
 * capability, and keeps them in a table keyed by their Chromecast service UUID. DiscoveryListener
 * fills the table as devices are found and DeviceListener removes them on disconnect; both then
 * push the table's values to deviceCallback. DiscoveryListener is registered only in
 * setUrlCallback, after the callback is stored, so no discovery events reach the listeners before
 * deviceCallback is set.
 */
package com.drarara.android.commons.backend.connect;

import android.content.Context;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.CapabilityFilter;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.DeviceService;
import com.drarara.Device;
import com.drarara.DeviceListListener;
import com.drarara.playback.PlayerControl;
import com.drarara.playback.UrlCallback;

import java.util.Hashtable;
import java.util.logging.Logger;

public class ConnectDiscovery implements PlayerControl {

    public ConnectDiscovery(Context context, UrlCallback mediaCallback) {
        DiscoveryManager.init(context.getApplicationContext());
        dm = DiscoveryManager.getInstance();
        // The filter limits discovery to devices that can display audio media, so only those reach
        // DiscoveryListener.
        CapabilityFilter filter = new CapabilityFilter("MediaPlayer.Display.Audio");
        dm.setCapabilityFilters(filter);
        this.mediaCallback = mediaCallback;
    }

    static final Logger LOG = Logger.getLogger(ConnectDiscovery.class.getName());
    UrlCallback mediaCallback;
    private DiscoveryManager dm;
    DeviceListListener deviceCallback;
    /**
     * Keyed by getId's UUID; only DiscoveryListener adds entries and only DeviceListener removes
     * them.
     */
    Hashtable<String, Device> devices = new Hashtable<String, Device>();
    
    private DiscoveryManagerListener dmListener = new DiscoveryListener(this);
    
    ConnectableDeviceListener cdListener = new DeviceListener(this);

    /**
     * Returns the UUID of the device's Chromecast service, or null if it has no service
     * description.
     */
    static String getId(final ConnectableDevice device) {
        // getId returns null when the device has no Chromecast service or that service has no
        // description; callers skip such devices.
        final DeviceService service = device.getServiceByName("Chromecast");
        return service != null && service.getServiceDescription() != null
                ? service.getServiceDescription().getUUID() : null;
    }

    @Override
    public final void setUrlCallback(final DeviceListListener callback) {
        this.deviceCallback = callback;
        // The listener is added before start so that discovery events raised once the manager
        // starts are delivered to it.
        this.dm.addListener(dmListener);
        this.dm.start();
    }

    @Override
    public final void start() {
        this.dm.stop();
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
        this.dm.start();
    }

}
