package com.drarara.streamingClient.discovery;

import com.drarara.logging.LogFormatter;
import com.drarara.messaging.model.DeviceMsg;
import com.drarara.util.ApiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * the connection between this device and another OnAir device.
 * This talks only the device discovery protocol.
 *
 * OutboundDeviceConnectors enable any Device to connect to a remotely specified device. generally, the protocol is
 * the device discovery protocol used to discover local OnAir clients,
 * the roles are just reversed: the connecting device actively searches the other device
 */
final class OutboundDeviceConnector implements Runnable {

	/**
	 * the device we're trying to connect to
	 */
	DeviceMsg device;
	
	/**
	 * logged description for this connection
	 */
	String description;
	
	/**
	 * current connection state. see {@link ConnectionState}
	 */
	private ConnectionState state;

	/**
	 * whether or not a retry is pending 
	 */
	private boolean retryPending;

	/**
	 * the outbound connection
	 */
	Socket socket;
	
	/**
	 * the message received from the device as a reply
	 */
	public DeviceMsg replyMsg;
	
	/**
	 * our owner object, used to schedule execution
	 */
	final DeviceFinder owner;
	
	/**
	 * This only creates the connection request. to actually connect, the connector
	 * must be run
	 */
	public OutboundDeviceConnector(DeviceFinder finder, DeviceMsg deviceInfo) {
		owner = finder;
		device = deviceInfo;
		this.state = ConnectionState.NOT_CONNECTED;
	}
	
	/**
	 * @return the remote device as formatted json
	 */
	public final String deviceJson() {
		return device == null ? null : device.toJson();
	}

	@Override
	public final void run() {
		// The check and the state change happen under the lock, so two pool threads cannot both
		// connect with this connector. A run that arrives while connecting only sets a retry,
		// which disconnect() resubmits later.
		synchronized(this) {
			if(this.state == ConnectionState.CONNECTED) {
				return;
			}
			if(this.state == ConnectionState.CONNECTING) {
				retryPending = true;
				return;
			}
			this.state = ConnectionState.CONNECTING;
		}
		this.description = ApiUtils.createGson().toJson(device);
		
		// A missing, empty or loopback address is never connected to.
		if(device == null || device.ip == null || device.ip.equals("") || device.ip.equals("127.0.0.1") || device.ip.equals("localhost")) {
			DeviceFinder.log.warning("cannot attempt to connect to other OnAir device: " + description);
			disconnect(false);
			return;
		}
		else if(device.deviceDiscoveryPort == null || device.deviceDiscoveryPort == 0) {
			DeviceFinder.log.info("local device has no discovery port specified. Trying fallback to default port 9884: " + description);
			// The default port is written back into the shared DeviceMsg, so later runs also use
			// 9884.
			device.deviceDiscoveryPort = 9884;
		}
		else {
			DeviceFinder.log.info("trying to connect to local OnAir Device " + description);
		}
		
		InputStream in;
		OutputStream out;
		try {
			socket = new Socket(device.ip, device.deviceDiscoveryPort);
			// Reads block for at most 10 seconds. A device that never replies ends in an exception
			// and then the finally block.
			socket.setSoTimeout(10000);
			socket.setKeepAlive(true);
			out = socket.getOutputStream();
			in = socket.getInputStream();
			
			// first, send my existence!
			out.write(this.owner.buildAdvertisement(false));
			out.flush();

			// now, i should get a reply!
			replyMsg = DeviceFinder.readDeviceMsg(in);
			if(replyMsg == null) {
				// goes in finally block
				disconnect(false);
				return;
			}
			else if(!replyMsg.equals(device)) {
				return;
			}
			// at this moment, we know the remote device has picked us up and accepted us
			this.state = ConnectionState.CONNECTED;
			// A retry requested while connecting is dropped once the connection stands.
			this.retryPending = false;
			this.owner.notifyListener();

			// here I wait until the connection terminates, writing a keepalive byte every 5 seconds.
			// Once an exception occurs, i remove the device from the list of local devices.
			// there is no distinction between recoverable and non-recoverable errors
			// here - if we leave scope, we have to reconnect.
			try {
				while(true) {
					synchronized(this) {
						// wait releases the lock between keepalives. A notify on this object sends
						// the next byte early.
						wait(5000);
					}
					// "write keepalive"
					out.write('K');
					out.flush();
				}
			}
			catch(Exception ex) {
				// this means the connection to the client's gone
				owner.deviceWentOffline(device);
				// The device is removed from the finder before finally closes the socket and maybe
				// resubmits this connector.
				replyMsg = null;
			}
		} catch (ConnectException e) {
			DeviceFinder.log.info("could not reach other device " + description);
		} catch (UnknownHostException e) {
			DeviceFinder.log.warning("could not reach other device " + description);
		} catch (IOException e) {
			DeviceFinder.log.warning("could not reach other device " + description);
		} catch (Exception e) {
			LogFormatter.logSevere(DeviceFinder.log, e, "OutboundDeviceDiscovery error");
		}
		finally {
			// This also runs after the early returns above. The socket is always closed and a
			// pending retry always handled.
			disconnect(false);
		}
	}
	
	/**
	 * @param deviceRemoved 
	 * true if this disconnect was triggered by a device removal,
	 * in which case no pending retry is scheduled here
	 */
	public final void disconnect(boolean deviceRemoved) {
		this.state = ConnectionState.NOT_CONNECTED;
		
		if(socket != null) {
			try {
				socket.close();
			} catch (IOException ex) { }
		}

		// The flag is cleared before resubmitting, so one disconnect schedules at most one new
		// run.
		if(retryPending) {
			retryPending = false;
			
			if(!deviceRemoved) {
				owner.outboundPool.execute(this);
			}
		}
	}

	/**
	 * Merges the new info into the device. If an attempt is under way, it marks a retry. If idle,
	 * it starts a new run.
	 */
	public final void onDeviceUpdate(DeviceMsg deviceInfo) {
		if(deviceInfo != null) {
			device.updateFrom(deviceInfo);
		}
		if(this.state == ConnectionState.CONNECTED) {
			DeviceFinder.log.info("connection OK to " + description);
			retryPending = true;
		}
		else if(this.state == ConnectionState.CONNECTING) {
			DeviceFinder.log.info("still connecting to other device. Retrying on failure.");
			retryPending = true;
		}
		else if(this.state == ConnectionState.NOT_CONNECTED) {
			DeviceFinder.log.info("not connected to remote device any more. retrying: " + description);
			owner.outboundPool.execute(this);
		}
	}
	
	/**
	 * indicates whether we suppose the connection to be alive
	 */
	public final boolean isConnected() {
		return this.state == ConnectionState.CONNECTED;
	}
}
