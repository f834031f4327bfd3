/*
 * Finds peer devices on the local network and tracks connections to them. probeDevices starts an
 * OutboundDeviceConnector on the outbound pool for each remembered device, while the
 * AcceptorThread started by pause hands peers that dial in to InboundConnection, which registers
 * itself in inboundHandlers. Both maps are keyed by DeviceMsg, and notifyListener reports only
 * connected outbound connectors. pause starts listening, start tears everything down, and resume
 * rebuilds the advertisement and probes again.
 */
package com.drarara.streamingClient.discovery;

import com.drarara.Device;
import com.drarara.DeviceListListener;
import com.drarara.DeviceType;
import com.drarara.logging.LogFormatter;
import com.drarara.messaging.model.DeviceMsg;
import com.drarara.playback.PlayerControl;
import com.drarara.streambuffer.StreamManager;
import com.drarara.util.ApiUtils;
import com.drarara.util.NetworkHelper;

import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class DeviceFinder implements PlayerControl {

	/**
	 * Shared by all instances; 0 means no port has been picked yet.
	 */
	private static int portNumber;
	static final Logger log = Logger.getLogger(DeviceFinder.class.getName());

	public static int defaultPort() {
		if (portNumber == 0) {
			// Chosen once and cached; 9884 is the argument handed to NetworkHelper.findFreePort.
			portNumber = NetworkHelper.findFreePort(9884);
		}
		return portNumber;
	}

	private long localId;

	private AcceptorThread acceptor;

	private DeviceListListener listener;

	private byte[] advertisement;

	/**
	 * Devices to connect to; guarded by its own monitor in the constructor and in probeDevices.
	 */
	private Collection<DeviceMsg> localDevices = new HashSet<DeviceMsg>();
	Map<DeviceMsg, OutboundDeviceConnector> outboundFinders = new ConcurrentHashMap<DeviceMsg, OutboundDeviceConnector>();
	Map<DeviceMsg, InboundConnection> inboundHandlers = new ConcurrentHashMap<DeviceMsg, InboundConnection>();

	ExecutorService outboundPool;
	ExecutorService inboundPool;

	int port;

	public DeviceFinder(final long localDeviceId, final List<DeviceMsg> reachable) {
		this(localDeviceId, reachable, defaultPort());
	}

	private DeviceFinder(final long localDeviceId, final List<DeviceMsg> reachable, final int localPort) {
		super();

		if (reachable != null) {
			log.info("trying to find those devices on the local network: " + ApiUtils.createGson().toJson(reachable));
		} else {
			log.info("no other devices to look for");
		}
		if (reachable != null && !reachable.isEmpty()) {
			synchronized (localDevices) {
				for (DeviceMsg msg : reachable) {
					// Skips this device itself and entries without an IP, since there is nothing
					// to connect to.
					if ((msg.id != null && msg.id.longValue() == localDeviceId) || msg.ip == null || msg.ip.length() == 0) {
						continue;
					}
					localDevices.add(msg);
				}
			}
		}

		outboundPool = Executors.newFixedThreadPool(20, new FinderThreadFactory(this));
		inboundPool = Executors.newFixedThreadPool(20, new InboundThreadFactory(this));

		port = localPort;
		localId = localDeviceId;
	}

	/**
	 * drops all connections to the given device and tells the listener about it
	 */
	final void deviceWentOffline(final DeviceMsg msg) {
		// Removing from both maps means a later probe creates a fresh connector, as the device
		// stays in localDevices.
		OutboundDeviceConnector outbound = outboundFinders.remove(msg);
		if (outbound != null) {
			outbound.disconnect(false);
		}
		InboundConnection inbound = inboundHandlers.remove(msg);
		if (inbound != null) {
			inbound.close();
		}
		notifyListener();
		log.info("OnAir Device " + msg.name + " went offline (outbound. considering it offline). ");
	}

	final byte[] buildAdvertisement(final boolean force) {
		// A missing or empty cache is rebuilt, as is any call with force set.
		if (advertisement == null || advertisement.length == 0 || force) {
			try {
				DeviceMsg msg = new DeviceMsg(localId, NetworkHelper.findLocalAddress(true), port, DeviceType.MP, DeviceType.SC, DeviceType.SH);
				msg.directStreamingPort = StreamManager.getCode();
				advertisement = ApiUtils.toUtf8Bytes(ApiUtils.createGson().toJson(msg));
				log.info("advertising this instance on the local network as " + new String(advertisement));
			} catch (SocketException e) {
				LogFormatter.logSevere(log, e, "error detemining local IP address. Skipping local device discovery");
				// The failure is not cached, so the next call tries again; pause treats an empty
				// array as no advertisement.
				return new byte[0];
			}
		}
		return advertisement;
	}

	static DeviceMsg readDeviceMsg(final InputStream stream) {
		String json = ApiUtils.readTextPolling(stream, true);
		// it is possible we read before the data is here
		int trys = 0;
		// Up to 10 retries 200 ms apart give the peer about two seconds to send anything.
		while (trys < 10 && json.length() == 0) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				LogFormatter.logSevere(log, e, "interrupted while waiting to receive data from remote device");
				Thread.currentThread().interrupt();
				return null;
			}
			json = ApiUtils.readTextPolling(stream, true);
			trys++;
		}

		// remove our delimiters
		String endsWith = new String(new char[] { 'K' });
		// Strips trailing 'K' characters, the same character InboundConnection treats as a
		// keep-alive.
		while (json.endsWith(endsWith)) {
			json = json.substring(0, json.length() - 1);
		}

		DeviceMsg id = null;
		try {
			// Any parse failure, even a Throwable, leaves id null and the caller gets null.
			id = ApiUtils.createGson().fromJson(json, DeviceMsg.class);
		} catch (Throwable ignore) {
		}
		if (id == null) {
			log.warning("remote device did not identify itself! data received = " + json);
		}
		return id;
	}

	/**
	 * reattach to our current listeners - begin searching again for devices
	 */
	@Override
	public final void pause() {
		// The old listener's socket is closed before a new acceptor binds the same port.
		if (acceptor != null) {
			acceptor.shutdown();
		}

		if (buildAdvertisement(false).length > 0) {
			acceptor = new AcceptorThread(this);
			acceptor.start();
		}
	}

	final void notifyListener() {
		if (listener != null) {
			Collection<Device> devices = new ArrayList<Device>();
			// Only connectors that report themselves connected are listed, each wrapped from the
			// reply it received.
			for (OutboundDeviceConnector odc : outboundFinders.values()) {
				if (odc != null && odc.isConnected()) {
					devices.add(new OnAirDeviceStream(odc.replyMsg));
				}
			}
			listener.onDevicesUpdated(this, devices);
		}
	}

	final void probeDevices(final DeviceMsg updateFromNetwork) {
		synchronized (localDevices) {
			// check for changes in our list of reachable devices
			// we need to create runnables with the handlers for any changed devices

			if (updateFromNetwork != null) {
				// Remove then add replaces the stored instance: HashSet.add alone would keep the
				// equal old entry and drop the fresh fields.
				localDevices.remove(updateFromNetwork);
				localDevices.add(updateFromNetwork);
			}

			for (DeviceMsg ou : localDevices) {
				if (ou == null) {
					continue;
				}
				OutboundDeviceConnector outbound = outboundFinders.get(ou);
				// A device's first connector is registered before it runs, so later probes reuse
				// it.
				if (outbound == null) {
					outbound = new OutboundDeviceConnector(this, ou);
					outboundFinders.put(ou, outbound);
					outboundPool.execute(outbound);
				} else {
					// A general probe nudges every existing connector; a network update reaches
					// only the connector for that device.
					if (updateFromNetwork == null) {
						outbound.onDeviceUpdate(null);
					} else {
						if (updateFromNetwork != null && updateFromNetwork.equals(ou)) {
							outbound.onDeviceUpdate(updateFromNetwork);
						}
					}
				}
			}
		}
	}

	@Override
	public final void setUrlCallback(final DeviceListListener callback) {
		listener = callback;
		probeDevices(null);
	}

	/**
	 * stop all searching and close current connections
	 */
	@Override
	public final void start() {

		if (acceptor != null) {
			acceptor.shutdown();
			acceptor = null;
		}

		for (OutboundDeviceConnector finder : outboundFinders.values()) {
			finder.disconnect(true);
		}

		if (inboundPool != null) {
			inboundPool.shutdownNow();
		}
		if (outboundPool != null) {
			outboundPool.shutdownNow();
		}
	}

	/**
	 * add known network devices and begin finding devices on the local network
	 */
	@Override
	public final void resume() {
		// Forces a fresh advertisement so a changed local address or streaming port is picked up.
		buildAdvertisement(true);
		probeDevices(null);
	}

}
