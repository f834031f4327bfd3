/*
 * Describes one device on the network (roles, names, volume, address, ports, status flags and
 * activity time counters) and turns device lists into JSON and back with the Gson from ApiUtils.
 * Most fields are boxed so null can mean not sent; getters turn null into false or 0. updateFrom
 * merges a partial message by copying only its non-null fields, and createStatsUpdateMsg builds
 * such a partial message. Identity rests on the id alone.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.drarara.DeviceType;
import com.drarara.util.ActivityTracker;
import com.drarara.util.ApiUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

public class DeviceMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    public Collection<DeviceType> roles;

    @Expose
    public Long id;

    @Expose
    public String name;

    @Expose
    public String internalName;

    @Expose
    public Byte volume;

    @Expose
    public String deviceIconUrl;

    /**
     * IP address of this device.
     */
    @Expose
    public String ip;

    @Expose
    public Boolean supportsVolumeControl;
    @Expose
    public Boolean isStreamingTo;

    @Expose
    public Boolean isSelectedLibrary;

    @Expose
    public Long backgroundActiveTimeTotal;
    @Expose
    public Long backgroundActiveTimeDelta;
    @Expose
    public Long uiTimeTotal;
    @Expose
    public Long uiTimeDelta;

    @Expose
    public Integer deviceDiscoveryPort;

    @Expose
    public Integer directStreamingPort;

    @Expose
    public Boolean isGeneratedName;

    @Expose
    public Boolean isOnline;

    public DeviceMsg() { }

    public DeviceMsg(Long id, Collection<DeviceType> roles) {
        this.id = id;
        this.roles = roles;
    }

    public DeviceMsg(Long id, String ip, int port, DeviceType... roles) {
        this.id = id;
        this.ip = ip;
        this.deviceDiscoveryPort = port;
        // Roles are copied into a new list; null varargs leave it empty rather than null.
        this.roles = new ArrayList<DeviceType>();
        if (roles != null) {
            for (DeviceType role : roles) {
                this.roles.add(role);
            }
        }
    }

    public static Collection<DeviceMsg> decodeDevices(String str) {
        // The anonymous TypeToken subclass keeps the generic element type at runtime, which a
        // plain class literal would lose to erasure, so Gson builds DeviceMsg elements.
        Type deviceListType = new TypeToken<Collection<DeviceMsg>>(){}.getType();
        Collection<DeviceMsg> result = ApiUtils.createGson().fromJson(str, deviceListType);
        return result;
    }

    public static String encodeDevices(Collection<DeviceMsg> devices) {
        return ApiUtils.createGson().toJson(devices);
    }

    @Override
    public String toString() {
        // Prefers the display name and falls back to the internal name; with both null it prints
        // "null(id=...)".
        return (name == null ? internalName : name) + "(id=" + id + ")";
    }

    public Long getIdLong() {
        return id;
    }

    public String getId() {
        // Unboxes the id, so a null id throws NullPointerException.
        return Long.toString(id);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return (name != null ? name : internalName);
    }

    public String getInternalName() {
        // A null or empty internal name reads as "N/A", while getName can return null.
        if (this.internalName == null || this.internalName.isEmpty()) return "N/A";
        return this.internalName;
    }

    public boolean isStreamingTo() {
        return (isStreamingTo == null ? false : isStreamingTo.booleanValue());
    }

    public void setStreamingTo(boolean isStreamingTo) {
        this.isStreamingTo = isStreamingTo;
        // Stopping streaming also drops the volume to null, so getVolume then reads 0.
        if (!isStreamingTo) {
            this.volume = null;
        }
    }

    public boolean isSelectedLibrary() {
        return (isSelectedLibrary == null ? false : isSelectedLibrary.booleanValue());
    }

    public void setSelectedLibrary(boolean isSelectedLibrary) {
        this.isSelectedLibrary = isSelectedLibrary;
    }

    public void setIconUrl(String url) {
        this.deviceIconUrl = url;
    }

    public String getIconUrl() {
        return this.deviceIconUrl;
    }

    public void setVolume(Byte volume) {
        // The value passes through ApiUtils.clampPercent before it is stored.
        this.volume = ApiUtils.clampPercent(volume);
    }

    public byte getVolume() {
        if (volume == null) return (byte) 0;
        return volume.byteValue();
    }

    /**
     * adds role to the current roles.
     * if roles is currently null, it's set to an ArrayList with the current role in it.
     */
    public final void addRole(DeviceType role) {
        // A null role list is created on first use; a role already present is not added twice.
        if (roles == null) {
            roles = new ArrayList<DeviceType>();
            roles.add(role);
        } else if (!roles.contains(role)) {
            roles.add(role);
        }
    }

    public Collection<DeviceType> getRoles() {
        return roles;
    }

    @Override
    public boolean equals(Object obj) {
        // A message with a null id is equal to no object.
        if (!(obj instanceof DeviceMsg) || id == null) return false;
        return id.equals(((DeviceMsg) obj).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0.
        return (id == null ? 0 : id.hashCode());
    }

    public boolean isOnline() {
        return isOnline != null && isOnline;
    }

    public boolean hasRole(DeviceType role) {
        return roles != null && roles.contains(role);
    }

    public static DeviceMsg createStatsUpdateMsg(Long deviceId, ActivityTracker tracker) {
        // Roles stay null and only the id and four activity counters are set, so updateFrom on a
        // receiving copy changes just those counters.
        DeviceMsg msg = new DeviceMsg(deviceId, null);
        msg.backgroundActiveTimeDelta = tracker.getBackgroundActiveTime();
        msg.backgroundActiveTimeTotal = tracker.getTotalActiveTime();

        msg.uiTimeDelta = tracker.getUserFacingActiveTime();
        msg.uiTimeTotal = tracker.getTotalUserFacingTime();

        return msg;
    }

    public String toJson() {
        return ApiUtils.createGson().toJson(this);
    }

    /**
     * Only non-null fields of the update are copied, so this merge can never clear a field back to
     * null.
     */
    public void updateFrom(DeviceMsg update) {

        /* ID cannot change. */
        if (update.id != null && this.id != null && !update.id.equals(this.id)) {
            throw new RuntimeException("updating wrong device ID!");
        }

        if (update.isGeneratedName != null) {
            this.isGeneratedName = update.isGeneratedName;
        }
        if (update.isOnline != null) {
            this.isOnline = update.isOnline;
        }
        if (update.isSelectedLibrary != null) {
            this.isSelectedLibrary = update.isSelectedLibrary;
        }
        if (update.isStreamingTo != null) {
            this.isStreamingTo = update.isStreamingTo;
        }
        if (update.backgroundActiveTimeDelta != null) {
            this.backgroundActiveTimeDelta = update.backgroundActiveTimeDelta;
        }
        if (update.backgroundActiveTimeTotal != null) {
            this.backgroundActiveTimeTotal = update.backgroundActiveTimeTotal;
        }
        if (update.deviceDiscoveryPort != null) {
            this.deviceDiscoveryPort = update.deviceDiscoveryPort;
        }
        if (update.deviceIconUrl != null) {
            this.deviceIconUrl = update.deviceIconUrl;
        }
        if (update.directStreamingPort != null) {
            this.directStreamingPort = update.directStreamingPort;
        }
        if (update.internalName != null) {
            this.internalName = update.internalName;
        }
        if (update.ip != null) {
            this.ip = update.ip;
        }
        if (update.name != null) {
            this.name = update.name;
        }
        if (update.roles != null) {
            // The role collection is taken by reference, so later changes to the update's
            // collection show here too.
            this.roles = update.roles;
        }
        if (update.uiTimeDelta != null) {
            this.uiTimeDelta = update.uiTimeDelta;
        }
        if (update.uiTimeTotal != null) {
            this.uiTimeTotal = update.uiTimeTotal;
        }
        if (update.volume != null) {
            // The volume is copied as sent, without the clamping that setVolume applies.
            this.volume = update.volume;
        }
        if (update.supportsVolumeControl != null) {
            this.supportsVolumeControl = update.supportsVolumeControl;
        }
    }
}
