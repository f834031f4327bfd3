/*
 * Stand-in for cling 1.0.5's org.teleal.cling.model.meta.RemoteDeviceIdentity: a device's UDN and
 * the URL of its description.
 */
package org.teleal.cling.model.meta;

import java.net.URL;

import org.teleal.cling.model.types.UDN;

public class RemoteDeviceIdentity {
	private final UDN udn;
	private final URL descriptorURL;

	public RemoteDeviceIdentity(UDN udn, URL descriptorURL) {
		this.udn = udn;
		this.descriptorURL = descriptorURL;
	}

	public UDN getUdn() {
		return udn;
	}

	public URL getDescriptorURL() {
		return descriptorURL;
	}
}
