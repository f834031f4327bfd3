package com.drarara.streamingClient.discovery;

import com.drarara.logging.LogFormatter;
import com.drarara.messaging.model.DeviceMsg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Timer;

/**
 * Server side of one discovery link. It reads the peer's DeviceMsg, replies with our
 * advertisement, then counts 'K' keepalive bytes.
 */
final class InboundConnection implements Runnable {

	final DeviceFinder finder;
	Socket socket;
	Timer keepAliveTimer;
	volatile long lastKeepAlive;

	public InboundConnection(final DeviceFinder deviceFinder, final Socket openSocket) {
		finder = deviceFinder;
		socket = openSocket;
		// -1 means no keepalive has been received yet.
		lastKeepAlive = -1;
	}

	/**
	 * Can be called more than once. Each step is guarded so that a timer failure still lets the
	 * socket close.
	 */
	public final void close() {
		try {
			if (keepAliveTimer != null) {
				keepAliveTimer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void run() {
		try {
			socket.setKeepAlive(true);
			final InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();

			// read from our input stream
			final DeviceMsg id = DeviceFinder.readDeviceMsg(in);
			if (id == null) {
				// dont keep trying this since we dont know who they are
				close();
				return;
			}

			// ok we found the other device
			// register our socket connection
			// shut down any previous connection on this machine
			synchronized (finder.inboundHandlers) {
				InboundConnection old = finder.inboundHandlers.get(id);
				if (old != null) {
					old.close();
				}
				finder.inboundHandlers.put(id, this);
			}

			// answer with our own advertisement
			out.write(finder.buildAdvertisement(false));
			out.flush();

			finder.probeDevices(id);

			// now we need to make sure that the connection stays open.
			// check for keepalives every 5 seconds
			keepAliveTimer = new Timer("Timer_socketFinder_keepaliveChecker");
			DeviceTimeoutTask task = new DeviceTimeoutTask(this, id);
			// First check after 5 seconds, then every 5 seconds.
			keepAliveTimer.schedule(task, 5000, 5000);

			// spin and keep reading keep alive for this address
			while (true) {
				// Polls every 500 ms rather than blocking in read, so an interrupt during wait can
				// end the loop.
				if (in.available() == 0) {
					// 500ms polling for connection state
					synchronized (this) {
						wait(500);
					}
					continue;
				}
				int read = in.read();
				if (read == -1) {
					return;
				}

				// something read- if it's a keep alive, update our timer
				switch (read) {
				// Only 'K' updates the timestamp; other bytes are ignored.
				case 'K':
					lastKeepAlive = System.currentTimeMillis();
					break;
				}
			}
		} catch (SocketException se) {
			DeviceFinder.log.info("Error receiving incoming keepalives. Probably connection dead (turned wifi off?)");
		} catch (InterruptedException ie) {
			DeviceFinder.log.info("remote device finder shut down.");
		} catch (Exception e) {
			try {
				socket.close();
			} catch (IOException ignore) {
			}
			// IOExceptions end quietly; anything else is logged as severe.
			if (!(e instanceof IOException)) {
				LogFormatter.logSevere(DeviceFinder.log, e, "InboundDeviceDiscovery error");
			}
		} finally {
			close();
		}
	}

}
