package com.drarara.streamUtils;

import com.google.gson.annotations.Expose;
import com.drarara.logging.LogFormatter;
import com.drarara.messaging.model.MessageServersMsg;
import com.drarara.util.ApiUtils;
import com.drarara.util.OnAirUrlBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The SyncRequest holds all necessary information to identify and run a sync
 * on a number of devices. Each device waits until its receiver is ready and
 * then calls the sync server over http, which answers once all devices
 * it has to wait for have arrived.
 */
public class SyncRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * [device_id]-[play_id]
	 */
	@Expose
	public String syncId;
	
	/**
	 * the server this message has to be sent to to sync. It will
	 * be the associated message server of this device plus "/sync"
	 */
	@Expose
	protected String syncServer;
	
	/**
	 * the device ids of the devices this sync has to wait for
	 */
	@Expose
	protected Collection<Long> waitFor;
	

	static final Logger logger =  Logger.getLogger(SyncRequest.class.getName());
	
	
	@Expose
	protected long playId;
	
	protected SyncRequest() {
		super();
	}
	
	public SyncRequest(long ownDeviceId, long songPlayId, 
			MessageServersMsg msgServers,
			Collection<Long> waitFor) {
		this(ownDeviceId, songPlayId, 
				determineSyncServer(ownDeviceId, msgServers),
				waitFor);
	}
	
	public SyncRequest(long ownDeviceId, final long songPlayId,
			String syncServer, Collection<Long> waitFor) {
		this.syncId = computeSyncId(ownDeviceId, songPlayId);
		this.syncServer = syncServer;
		this.waitFor = waitFor;
		this.playId = songPlayId;
		this.syncServer = syncServer;
	}
	
	/**
	 * Returns null when no message server is known for this device. waitForOthers then skips the
	 * sync.
	 */
	public static String determineSyncServer(long ownDeviceId, 
			MessageServersMsg inServerMap) {
		String syncServer = inServerMap.getMessageServer(Long.toString(ownDeviceId), 
				null);
		if (syncServer == null) {
			logger.severe("cannot determine sync server!");
		} else {
			syncServer = syncServer + "/sync";
		}
		return syncServer;
	}
	
	/**
	 * For example, device 12 and play 345 give "12-345".
	 */
	public static String computeSyncId(long ownDeviceId, long songPlayId) {
		return Long.toString(ownDeviceId) + "-" + Long.toString(songPlayId);
	}
	
	/**
	 * 
	 * @return number of milliseconds we waited for the others
	 */
	public long waitForOthers(final long ownDeviceId) {
		if (syncServer == null) {
			logger.severe("no sync server set. Ignoring sync!");
			return 0;
		}

		// t0 is taken before the prebuffer wait, so the returned time includes it, up to
		// MAX_WAIT_MS.
		long t0 = System.currentTimeMillis();
		
		// first check if we have enough data
		logger.info("syncRequest waiting for device to prebuffer...");
		waitForReceiverReady(ownDeviceId);
		String strURL = getSyncUrl(ownDeviceId);
		logger.info("enough buffered. waiting for " 
				+ ApiUtils.createGson().toJson(waitFor)
				+ ". PlayId = " 
				+ syncId
				+ ", self = " + ownDeviceId 
				+ " on server " + strURL);
		
		URL url = null;
		try {
			url = new URL(strURL);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		
		// A URL without an explicit port reports -1, so it falls back to HTTP's default port 80.
		int port = url.getPort();
		if (port == -1) port = 80;
		String host = url.getHost();

		String getRequest = null;
		StringBuilder request = new StringBuilder();
		request.append("GET ").append(url.getPath()).append("?")
			.append(url.getQuery()).append(" HTTP/1.1\r\n");
		request.append("Host: ").append(host).append(":").append(port)
			.append("\r\n");
		// The server closes the connection after answering, and that is what ends the read loop
		// below.
		request.append("Connection: Close\r\n");
		request.append("User-Agent: Syncer\r\n");
		request.append("\r\n");
		
		getRequest = request.toString();
		Socket socket = null;
		try {
			// use plain socket impl. so that we can control the needed data 
			socket = new Socket(host, port);
			OutputStream sos = socket.getOutputStream();
			sos.write(getRequest.getBytes());
			sos.flush();
			
			InputStream sis = socket.getInputStream();
			System.out.println("NAAA??");
			// This blocks until the sync server answers, which it does once all waitFor devices
			// have arrived.
			while (sis.read()>0) {
				// read until the response ends
			}
			System.out.println("BAM!!");
			socket.close();
			
			return (System.currentTimeMillis()-t0);
		} catch (Exception e) {
			LogFormatter.logSevere(logger, e, null);
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e2) {
					// already closed or unusable
				}
			}
		}
		// 0 is returned both on failure and when no sync server is set.
		return 0;
	}
	
	
	/**
	 * marks the receiver of the given device as ready for the given play id
	 */
	public static void markReceiverReady(long deviceId, long playId) {
		ReadyHandle handle = null;
		// Either markReceiverReady or waitForReceiverReady may create the handle first. The map
		// lock covers only the lookup.
		synchronized (receiverReadyHandles) {
			handle = receiverReadyHandles.get(deviceId);
			if (handle == null) {
				handle = new ReadyHandle(playId);
				receiverReadyHandles.put(deviceId, handle);
			}
		}
		handle.markReady(playId);
		logger.info("syncDevice ready: " + deviceId + " for playId " + playId);
	}
	
	private static final Map<Long, ReadyHandle> receiverReadyHandles
		= new HashMap<Long, ReadyHandle>();

	// in milliseconds
	public static final int MAX_WAIT_MS = 5000;
	
	protected void waitForReceiverReady(long deviceId) {
		ReadyHandle handle = null;
		synchronized (receiverReadyHandles) {
			handle = receiverReadyHandles.get(deviceId);
			if (handle == null) {
				handle = new ReadyHandle();
				receiverReadyHandles.put(deviceId, handle);
			}
		}
		// The wait happens outside the map lock, so markReceiverReady for any device is never
		// blocked for up to MAX_WAIT_MS.
		handle.awaitReady(playId);
	}
	
	/**
	 * creates a NEW SyncRequest object with the same server, waitFor,
	 * syncId and playId
	 */
	public SyncRequest copy() {
		SyncRequest r = new SyncRequest();
		r.syncServer = this.syncServer;
		r.waitFor = new ArrayList<Long>();
		// The list is copied, so editing the copy's waitFor leaves this request unchanged.
		r.waitFor.addAll(this.waitFor);
		r.syncId = this.syncId;
		r.playId = this.playId;
		return r;
	}

	public String getSyncUrl(long deviceId) {
		OnAirUrlBuilder b = OnAirUrlBuilder.fromUrl(syncServer);
		b.addParam(PARAM_SYNC_ID, syncId);
		b.addParam(PARAM_OWN_DEVICE_ID, Long.valueOf(deviceId));
		// One wait_for parameter is added per device, and none when waitFor is empty.
		for (Long id : waitFor) {
			b.addParam(PARAM_WAIT_FOR, id);
		}
		return b.toString();
	}

	public static final String PARAM_WAIT_FOR = "wait_for";

	public static final String PARAM_OWN_DEVICE_ID = "device_id";

	public static final String PARAM_SYNC_ID = "sync_id";
}
