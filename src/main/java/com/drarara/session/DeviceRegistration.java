/*
 * Serializable bundle of the parameters a device sends when it logs in. The constructor leaves
 * freePorts and noCaches null, so they are set later or left out of the request.
 */
package com.drarara.session;

import com.drarara.DeviceType;

import java.io.Serializable;
import java.util.Collection;

/**
 * 
 * For internal use.
 *
 */
public final class DeviceRegistration implements Serializable {
	private static final long serialVersionUID = 1L;
	String localId;
	String deviceName;
	public Long deviceId;
	Collection<DeviceType> types;
	Collection<Integer> freePorts;
	Boolean noCaches;
	int ddPort;
	String[] flags;
	
	public DeviceRegistration(String localId, String deviceName, Long deviceId, Collection<DeviceType> types, int ddPort, String[] flags) {
		this.localId = localId;
		this.deviceName = deviceName;
		this.types = types;
		this.deviceId = deviceId;
		freePorts = null;
		// ServerLoginSession.login sets this just before it builds the request URL.
		noCaches = null;
		this.ddPort = ddPort;
		this.flags = flags;
	}
}
