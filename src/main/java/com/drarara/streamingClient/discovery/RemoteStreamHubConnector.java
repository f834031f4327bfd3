package com.drarara.streamingClient.discovery;

import com.drarara.streambuffer.Receiver;
import com.drarara.streambuffer.SwitchableOutputStream;
import com.drarara.streambuffer.ThroughputTracker;
import com.drarara.streamUtils.NextSongMarker;
import com.drarara.streamUtils.SongTruncater;
import com.drarara.util.ApiUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Logger;

/**
 * this device connects to a remotely specified StreamingHub and streams to it.
 */
public class RemoteStreamHubConnector extends Receiver {
	static final Logger logger = Logger.getLogger(RemoteStreamHubConnector.class.getName());
	protected String host;
	protected int port;
	
	// this is needed to tell repeated request to connect to the same hub appart
	private String connectionKey;
	
	public RemoteStreamHubConnector(Long storeId, String hostUrl, int clientPort) {
		super(storeId, "Remote_SH_Connector(" + hostUrl + ")");
		this.host = hostUrl;
		this.port = clientPort;
	}

	/**
	 * The sink is created on first use. outStream must hold a SwitchableOutputStream or the cast
	 * throws.
	 */
	private SwitchableOutputStream getSink() {
		if(outStream == null) {
			outStream = new SwitchableOutputStream(null);
		}
		return (SwitchableOutputStream) outStream;
	}

	/**
	 * this device passes all bytes to the output stream.
	 * errors are rethrown unchecked.
	 */
	@Override
	public final void write(byte[] data) {
		try {
			if(outStream == null) {
				throw new IOException("RemoteConnection was closed already.");
			}
			outStream.write(data);
			// Clearing the key after a successful write lets the next connect request reach the
			// same hub again.
			this.connectionKey = null;
		} catch (Throwable t) {
			// The original exception is rethrown unchanged, so an IOException escapes although
			// write declares none.
			throw sneakyThrow(t);
		}
	}

	/**
	 * closes the current output stream and resets the receiver.
	 */
	@Override
	public final void stop() {
		ApiUtils.closeAsync(this.outStream, "");
		if(this.throughput != null) {
			ThroughputTracker tracker = this.throughput;
		}
		super.stop();
	}
	
	/**
	 * connect to the specified OnAir-Device Streaming Hub (up to 20 attempts), send the request header
	 * and switch the output to the new connection.
	 */
	private void connectToHub() {
		// A repeat request for the same host and port before any data was written is ignored.
		if(this.connectionKey != null && this.connectionKey.equals(host + ":" + port)) {
			logger.info("ignoring double reconnect request");
			return;
		}
		connectionKey = host + ":" + port;
		logger.info("connecting to remote SH @ " + connectionKey);
		
		// remove existing connector - no output stream needs to come after the previous
		// one
		getSink().switchOutput(null);
		
		OutputStream hubConnection = null;
		boolean requestSent = false;
		try {
			// Up to 20 attempts, each with a 500 ms connect timeout. From the third attempt on,
			// each waits 500 ms first: at most 18 pauses, 9 seconds of sleep.
			for(int i=1; (hubConnection == null) && (i <= 20); i++) {
				if(i > 2) {
					Thread.sleep(500);
				}
				try {
					Socket s = new Socket();
					s.connect(new InetSocketAddress(host, port), 500);
					hubConnection = s.getOutputStream();
				} catch (SocketTimeoutException e) {}
				catch (IOException e) {
					hubConnection = null;
				}
			}
		
			// fails if no connection could be made
			hubConnection.write("PUT / HTTP/1.1\r\nUser-Agent: OnAir_MediaProvider\r\nConnection: keep-alive\r\n\r\n".getBytes());
			hubConnection.flush();
			requestSent = true;
		}
		catch(Exception ex) {}
		if(!requestSent) {
			String ihost = host;
			int iport = port; 
			
			getSink().switchOutput(null);
			
			logger.severe("unable to connect to StreamingHub! (" + ihost + ":" + iport + "). Giving up.");

			try {
				if(hubConnection != null) {
					// also its the output stream's job to close the connection
					hubConnection.close();
				}
			}
			catch(Exception ex) {}
			return;
		}

		// The sink forwards stream data only after the request header was sent.
		getSink().switchOutput(hubConnection);
		
		logger.info("successfully connected to remote SH @ " + connectionKey);
	}
	
	@Override
	public final void addNextSongMarker(NextSongMarker nextSongMarker) {
		// If this device is already listed in the marker, the sink gets a discarding stream
		// instead of opening a hub connection.
		if(nextSongMarker.hasSeenDevice(id)) {
			logger.severe("DETECTED LOOP IN STREAMING CHAIN! Not yet activating remote streamer to " + id + " (marker=" + nextSongMarker.toString() + ")");
			getSink().switchOutput(new ActivationStream(this));
		}
		else {
			this.connectToHub();
			
			// Sent after connecting, so the divider is the first data on a new hub connection.
			write(SongTruncater.createDivider(nextSongMarker));
		}
	}
	
	@Override
	public final void removeNextSongMarker(NextSongMarker nextSongMarker) {
		super.removeNextSongMarker(nextSongMarker);
		// i'll aim to reset myself here
		this.stop();
	}

	@Override
	public final boolean isActive() {
		return super.isActive();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
