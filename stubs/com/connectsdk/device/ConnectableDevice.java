// Stand-in for the Connect SDK: a device found by discovery, with its media player, media control
// and volume control. A run makes stand-in devices and adds them to the DiscoveryManager; each
// records what it is told to play, its playback state and its volume, for the run to read.
package com.connectsdk.device;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectableDevice implements MediaPlayer, MediaControl, VolumeControl {

	/** Playback states of the launched media. */
	public static final String IDLE = "idle", PLAYING = "playing", PAUSED = "paused", STOPPED = "stopped";

	private final String friendlyName;
	private final String ipAddress;
	private final DeviceService service;
	private final List<String> capabilities;
	private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<ConnectableDeviceListener>();

	private boolean connected;
	private int launches;
	private LaunchSession launchSession;
	private String mediaUrl;
	private String state = IDLE;
	private float volume = 1.0F;

	/** A stand-in device reached by service, with the given capabilities (e.g. "MediaPlayer.Display.Audio"). */
	public ConnectableDevice(String friendlyName, String ipAddress, DeviceService service, String... capabilities) {
		this.friendlyName = friendlyName;
		this.ipAddress = ipAddress;
		this.service = service;
		this.capabilities = Collections.unmodifiableList(Arrays.asList(capabilities.clone()));
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public List<String> getCapabilities() {
		return capabilities;
	}

	/** The service of that name, or null when the device is not reached by it. */
	public DeviceService getServiceByName(String name) {
		return service != null && service.getServiceName().equals(name) ? service : null;
	}

	public void addListener(ConnectableDeviceListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public MediaPlayer getMediaPlayer() {
		return this;
	}

	public VolumeControl getVolumeControl() {
		return this;
	}

	/** Connects to the device; the listeners learn that it is ready. */
	public void connect() {
		synchronized (this) {
			connected = true;
		}
		for (ConnectableDeviceListener listener : listeners) {
			listener.onDeviceReady(this);
		}
	}

	/** The device leaves the network: the launched media ends and the listeners learn of it. */
	public void disconnect() {
		synchronized (this) {
			connected = false;
			launchSession = null;
			state = IDLE;
		}
		for (ConnectableDeviceListener listener : listeners) {
			listener.onDeviceDisconnected(this);
		}
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	@Override
	public void playMedia(String url, String mimeType, String title, String description, String iconSrc,
			boolean shouldLoop, LaunchListener listener) {
		LaunchSession session;
		synchronized (this) {
			launches++;
			session = new LaunchSession(friendlyName + "#" + launches);
			launchSession = session;
			mediaUrl = url;
			state = PLAYING;
		}
		listener.onSuccess(new MediaLaunchObject(session, this));
	}

	@Override
	public void closeMedia(LaunchSession session, ResponseListener<Object> listener) {
		synchronized (this) {
			if (session != launchSession) {
				session = null;
			} else {
				launchSession = null;
				state = IDLE;
			}
		}
		if (session == null) {
			listener.onError(new ServiceCommandError("No such media session on " + friendlyName));
		} else {
			listener.onSuccess(null);
		}
	}

	@Override
	public void play(ResponseListener<Object> listener) {
		setState(PLAYING, listener);
	}

	@Override
	public void pause(ResponseListener<Object> listener) {
		setState(PAUSED, listener);
	}

	@Override
	public void stop(ResponseListener<Object> listener) {
		setState(STOPPED, listener);
	}

	private void setState(String newState, ResponseListener<Object> listener) {
		boolean launched;
		synchronized (this) {
			launched = launchSession != null;
			if (launched) {
				state = newState;
			}
		}
		if (launched) {
			listener.onSuccess(null);
		} else {
			listener.onError(new ServiceCommandError("No media launched on " + friendlyName));
		}
	}

	@Override
	public void setVolume(float level, ResponseListener<Object> listener) {
		boolean valid = level >= 0.0F && level <= 1.0F;
		if (valid) {
			synchronized (this) {
				volume = level;
			}
			listener.onSuccess(null);
		} else {
			listener.onError(new ServiceCommandError("Volume " + level + " is outside 0..1"));
		}
	}

	/** The URL it was last told to play, or null. */
	public synchronized String getMediaUrl() {
		return mediaUrl;
	}

	/** IDLE, PLAYING, PAUSED or STOPPED. */
	public synchronized String getState() {
		return state;
	}

	public synchronized float getVolume() {
		return volume;
	}
}
