/*
 * Wraps a device message as a device that can be streamed to directly. The constructor copies the
 * id, address, discovery port and roles from the message. getQueueState then builds a
 * RendererReceiver aimed at the device's address and direct streaming port, and getConnectionState
 * offers no session.
 */
package com.drarara.streamingClient.discovery;

import com.drarara.DeviceType;
import com.drarara.Lease;
import com.drarara.messaging.model.DeviceMsg;
import com.drarara.playback.StreamSession;
import com.drarara.streamingClient.BaseDevice;
import com.drarara.streambuffer.RendererReceiver;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * represents a remote OnAir device described by a {@link DeviceMsg},
 * which can be streamed to directly.
 */
public class OnAirDeviceStream extends BaseDevice {
	private static final Logger log = Logger.getLogger(OnAirDeviceStream.class.getName());
	private int directStreamingPort;

	/**
	 * utility method used by constructor {@link #OnAirDeviceStream(DeviceMsg)}
	 */
	private OnAirDeviceStream(Long storeId, String ip, DeviceType... roles) {
		super(storeId, roles);
		this.ip = ip;
	}
	
	/**
	 * construct a device stream from a message.
	 */
	public OnAirDeviceStream(DeviceMsg msg) {
		this(msg.id, msg.ip);
		
		// Without an IP the object keeps only what the private constructor set: the id and a null
		// address. Port, roles and streaming port are not taken from the message.
		if(msg.ip == null) {
			return;
		}
		
		if(msg.directStreamingPort != null) {
			directStreamingPort = msg.directStreamingPort;
		}
		this.id = msg.id;
		this.ip = msg.ip;
		// A missing discovery port falls back to 9884, the same default the outbound connector
		// uses.
		this.port = msg.deviceDiscoveryPort == null ? 9884 : msg.deviceDiscoveryPort;
		this.roles = new ArrayList<DeviceType>();
		if(msg.roles != null) {
			this.roles.addAll(msg.roles);
		}
	}

	@Override
	public final Lease getQueueState() {
		// 0 means the message carried no direct streaming port. 9886 is written back into the
		// field, so the warning is logged at most once per instance.
		if(directStreamingPort == 0) {
			directStreamingPort = 9886;
			log.severe("must pass a port to create remote OnAir stream receiver. Falling back to default (" + directStreamingPort + ")");
		}
		RendererReceiver output;
		// Without an id no receiver is built, and callers get a null lease.
		if(id == null) {
			log.severe("Cannot stream to device without ID!!");
			output = null;
		}
		else {
			output = new RendererReceiver(id, ip, directStreamingPort);
		}
		return output;
	}
	
	@Override
	public final StreamSession getConnectionState() {
		return null;
	}
		
}
