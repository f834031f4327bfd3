/*
 * Callback that receives the full current device collection together with the player control it
 * belongs to.
 */
package com.drarara;

import com.drarara.playback.PlayerControl;

import java.util.Collection;

public interface DeviceListListener {

	void onDevicesUpdated(PlayerControl playerControl, Collection<Device> devices);

}
