/*
 * Stand-in for cling 1.0.5's org.teleal.cling.model.meta.DeviceDetails: the descriptive details of
 * a device; the project reads only the friendly name.
 */
package org.teleal.cling.model.meta;

public class DeviceDetails {
	private final String friendlyName;

	public DeviceDetails(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public String getFriendlyName() {
		return friendlyName;
	}
}
