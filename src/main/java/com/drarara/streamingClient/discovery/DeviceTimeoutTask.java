package com.drarara.streamingClient.discovery;

import com.drarara.messaging.model.DeviceMsg;

import java.util.TimerTask;

/**
 * 
 * task that is scheduled to determine whether a client has left, i.e. dropped off the Wifi
 * its <i>actual function</i> is determine whether the last keep alive byte received was received in the last 15 seconds. 
 */
final class DeviceTimeoutTask extends TimerTask {
	final InboundConnection owner;
	final DeviceMsg device;
	DeviceTimeoutTask(InboundConnection inboundConnection, DeviceMsg deviceInfo) {
		this.owner = inboundConnection;
		this.device = deviceInfo;
	}
	
	@Override
	public final void run() {
		// Zero or less means no keepalive yet, so a device is never timed out before its first
		// one.
		if(owner.lastKeepAlive <= 0) {
			// no keepAlive received yet
			return;
		}
		// More than 15000 ms since the last keepalive counts as gone. For example, last at 0 and
		// now at 15001.
		if(System.currentTimeMillis() - this.owner.lastKeepAlive > 15000) {
			DeviceFinder.log.warning("remove device dropped off. Last Keepalive = " + owner.lastKeepAlive + " which is " + ((System.currentTimeMillis() - owner.lastKeepAlive) / 1000) + " seconds ago");
			// Cancelled before the removal so this timer does not check the device again.
			this.cancel();
			this.owner.finder.deviceWentOffline(device);
		}
	}
}
