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
	
	/**
	 * freePorts and noCaches start as null. Login sets noCaches, and a null freePorts is left out
	 * of the request URL.
	 */
	public DeviceRegistration(String localId2, String host, Long deviceId2, Collection<DeviceType> collection, int ddPort2, String[] f) {
		localId = localId2;
		deviceName = host;
		types = collection;
		deviceId = deviceId2;
		freePorts = null;
		noCaches = null;
		ddPort = ddPort2;
		flags = f;
	}
}
