/*
 * Holds a device's address, labels and role set, and reports them through the Device interface.
 * When internalName is set, hashCode and equals rest on it; otherwise they fall back to object
 * identity. isSameDevice matches on either a non-null id or a non-empty internalName, and on a
 * match it fills this object's missing fields from the other device. getDeviceMsg copies the
 * current fields into a new message, and the message holds a reference to the same roles
 * collection rather than a copy.
 */
package com.drarara.streamingClient;

import com.google.gson.annotations.Expose;
import com.drarara.Device;
import com.drarara.DeviceType;
import com.drarara.messaging.model.DeviceMsg;

import java.util.Collection;
import java.util.HashSet;
import java.util.logging.Logger;

public abstract class BaseDevice implements Device {
	
	private static final Logger logger = Logger.getLogger(BaseDevice.class.getName());
	public String name;
	@Expose public String ip;
	public String alias;
	public  String location;
	public String model;
	@Expose public int port;
	/** roles of this device.*/
	@Expose public Collection<DeviceType> roles = new HashSet<DeviceType>();
	
	/**
	 * Stays null until the id constructor or setDeviceId sets it; isSameDevice compares ids only
	 * when this one is non-null.
	 */
	@Expose public Long id = null;
	
	public String internalName;
	
	/**
	 * A null varargs array leaves roles empty, and duplicate types collapse because roles is a
	 * HashSet.
	 */
	public BaseDevice(String internalName, DeviceType ... deviceTypes){
		this.internalName = internalName;
		if(deviceTypes != null)
			for (DeviceType role : deviceTypes) {
				this.roles.add(role);
			}
	}

	public BaseDevice(Long deviceId, DeviceType ... deviceTypes){
		this.id = deviceId;
		if(deviceTypes != null)
			for (DeviceType role : deviceTypes) {
				this.roles.add(role);
			}
	}
	@Override
	public int hashCode() {
		if(internalName != null)
			return internalName.hashCode();
		else 
			return super.hashCode();
	}
	@Override
	public boolean equals(Object obj) {
		// Without an internalName, equality is plain identity, so two unnamed devices sharing an
		// id are not equal here even though isSameDevice treats them as the same device.
		if(internalName == null) 
			return super.equals(obj);
        if (!(obj instanceof BaseDevice))
            return false;
        BaseDevice nw = (BaseDevice)obj;
        return this.internalName.equals(nw.internalName);
	}
	@Override
	public String toString() {
		return this.internalName+"("+this.ip+")";
	}
	@Override
	public final DeviceMsg getDeviceMsg() {
		DeviceMsg msg = new DeviceMsg();
		msg.id = id;
		msg.internalName = this.internalName;
		msg.name = this.name;
		msg.isGeneratedName = true;
		msg.ip = this.ip;
		msg.roles = this.roles;
		return msg;
	}
	/**
	 * Merges the other device's data into this one if both describe the same device.
	 * @param o
	 * @return true if both describe the same device
	 */
	@Override
	public final boolean isSameDevice(Device o){
		boolean same = false;
		if(o instanceof BaseDevice){
			BaseDevice other = (BaseDevice)o;
			// Example: ids 7 and 7 match even if the names differ; with both ids null, names "tv"
			// and "tv" match, but an empty name never matches.
			same  = 
				(id != null && id.equals(other.id)) || 
				(internalName != null && !internalName.equals("") && internalName.equals(other.internalName));
			if(same){
				if(this.ip != null && other.ip != null && !this.ip.equals(other.ip))
					logger.warning("tried to merge 2 devices with the same IDs but different IPs. Maybe one device has 2 network adapters live? ("+this.ip+"|"+other.ip+")");
				// Only fields that are still null are filled, so values already on this object
				// win; name, port and id are not merged.
				if(this.ip == null) this.ip = other.ip;
				if(this.alias == null) this.alias = other.alias;
				if(this.location == null) this.location = other.location;
				if(this.model == null) this.model = other.model;
				if(other.roles != null && !other.roles.isEmpty()) this.roles.addAll(other.roles);
			}
		}
		return same;
	}
	@Override
	public final Long getDeviceId() {
		return id;
	}

	

	/**
	 * Returns the ip field, not the name field.
	 */
	@Override
	public final String getName() {
		return ip;
	}

	

	@Override
	public final String getLabel() {
		return internalName;
	}

	/**
	 * Sets the device id; null is ignored.
	 */
	@Override
	public final void setDeviceId(Long deviceId) {
		if(deviceId != null)
			this.id = deviceId;
	}

}
