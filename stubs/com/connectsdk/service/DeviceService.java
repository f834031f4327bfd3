// Stand-in for the Connect SDK: a service (protocol) by which a device is reached, e.g.
// "Chromecast", with the description that carries the device's UUID.
package com.connectsdk.service;

public class DeviceService {

	/** How a device asks to be paired. */
	public enum PairingType {
		NONE, FIRST_SCREEN, PIN_CODE
	}

	/** The description a service was found with. */
	public static class ServiceDescription {

		private final String uuid;

		public ServiceDescription(String uuid) {
			this.uuid = uuid;
		}

		public String getUUID() {
			return uuid;
		}
	}

	private final String name;
	private final ServiceDescription description;

	/** A service under name; without a uuid it has no description. */
	public DeviceService(String name, String uuid) {
		this.name = name;
		this.description = uuid != null ? new ServiceDescription(uuid) : null;
	}

	public String getServiceName() {
		return name;
	}

	public ServiceDescription getServiceDescription() {
		return description;
	}
}
