package com.drarara.streamingClient;

import com.drarara.Device;
import com.drarara.StreamChannel;
import com.drarara.messaging.model.SongMsg;
import com.drarara.playback.StreamSession;
import com.drarara.streamUtils.SyncRequest;
import com.drarara.util.OnAirUrlBuilder;

import java.util.logging.Logger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * Fetches the stream and prints its first bytes into the log.
 * 
 */
public class DebugPrinter extends BaseRenderer implements StreamSession {
	/**
	 * Only sendSync does any work. All other commands are ignored.
	 */
	static final Logger logger = Logger.getLogger(DebugPrinter.class.getName());

	Thread printerThread;

	private DefaultHttpClient currentClient;

	public DebugPrinter() {
	}

	@Override
	public final void flush() {
		//dump.
	}

	@Override
	public final long getPosition() {
		return -42;
	}
	
	@Override
	public final StreamChannel openStream(OnAirUrlBuilder seedUrl,
			boolean serving, SongMsg song) {
		// Streams are not opened here. This always returns null.
		return null;
	}

	@Override
	public final void sendSync(OnAirUrlBuilder seedUrl,	SyncRequest sr, SongMsg song) {
		// Each call uses a new HTTP client. Any previous printer thread is interrupted and its
		// client shut down before the new one starts.
		HttpGet get = new HttpGet(seedUrl.toString());
		get.addHeader("User-Agent","OnAir_DebugPrinter");
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if(printerThread != null)
			printerThread.interrupt();
		if(currentClient != null)
			currentClient.getConnectionManager().shutdown();
		currentClient = httpClient;
		
		printerThread = new DebugStreamThread(this, httpClient, get);
		printerThread.start();
	}


	@Override
	public final void receiveSync(OnAirUrlBuilder seedUrl, SyncRequest sr, SongMsg song) {
		//dump
	}

	@Override
	public final void writeByte(byte volume) {
		//dump
	}

	@Override
	public final void reset() {
		//dump
	}
	

	@Override
	public final boolean setEnabled(boolean paused) {
		//dump
		return true;
	}

	@Override
	public final void finish() {
		//throwaway
	}
	
	@Override
	public final boolean isReady() {
		return false;
	}

	/**
	 * Returns a NullDevice whose getConnectionState yields a new DebugPrinter.
	 */
	public static Device stopDataSensing() {
		return new NullDevice();
	}

}
