package com.drarara.android.commons.backend.connect;

import com.connectsdk.device.ConnectableDevice;
import com.drarara.DeviceType;
import com.drarara.Lease;
import com.drarara.playback.StreamSession;
import com.drarara.playback.UrlCallback;
import com.drarara.streamingClient.BaseDevice;

/**
 * A device entry used to describe devices found using the Connect SDK discovery.
 */
public final class ConnectDeviceEntry extends BaseDevice {
    
    
    /**
     * The device to which this entry corresponds.
     */
    private ConnectableDevice device;
    /**
     * The player object associated with this entry for Connect SDK devices.
     */
    private ConnectPlayer player;
    /**
     * A callback that can be informed when things happen in the system, that our application
     * might want to know about.
     */
    private UrlCallback callback;
    
    
    /**
     * Constructor.
     */
    public ConnectDeviceEntry(final ConnectableDevice device, final String id,
            final UrlCallback callback) {
        // Always registered as DeviceType.SC. The name and address are copied from the device once
        // here and are not refreshed later.
        super(id, DeviceType.SC);
        this.device = device;
        this.name = device.getFriendlyName();
        this.ip = device.getIpAddress();
        this.callback = callback;
        return;
    }
    
    
    /**
     * Connect SDK entries hold no lease, so callers always get null here.
     */
    @Override
    public final Lease getQueueState() {
        return null;
    }
    
    
    @Override
    public final synchronized StreamSession getConnectionState() {
        // Created lazily on the first request. The method is synchronized so concurrent callers
        // share one player instead of each building their own.
        if (player == null) {
            player = new ConnectPlayer(id, name, device, callback);
        }
        return player;
    }
    
}
