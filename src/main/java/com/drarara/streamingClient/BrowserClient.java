/*
 * Turns renderer calls into StreamingClientMessage commands and posts each one, serialized to
 * JSON, to a web UI messages endpoint through the shared HTTP request queue. Each post is only
 * enqueued, and BrowserSendCallback only logs the outcome. The playing flag is updated right after
 * enqueueing, not when the post is confirmed.
 */
package com.drarara.streamingClient;

import com.drarara.messaging.control.OnAirMessage;
import com.drarara.messaging.control.StreamingClientMessage;
import com.drarara.messaging.control.StreamingClientMessage.Command;
import com.drarara.messaging.model.SongMsg;
import com.drarara.streamUtils.SyncRequest;
import com.drarara.util.ApiUtils;
import com.drarara.util.HttpRequestQueue;
import com.drarara.util.OnAirUrlBuilder;

import java.util.logging.Logger;

/**
 * Sends playback commands as messages to the local web UI.
 *
 */
public class BrowserClient extends BaseRenderer {
	

	final static Logger logger = Logger.getLogger(BrowserClient.class.getName());

	private boolean playing;
	/**
	 * Returned by getPosition; it is not a playback position.
	 */
	private long id;
	private final String messagesUrl;
	
	/**
	 * The base address can be overridden with the com.drarara.webUi system property.
	 */
	public BrowserClient(long id) {
		this.id = id;
		// Local endpoint of the web UI that receives messages.
		messagesUrl = System.getProperty("com.drarara.webUi", "http://localhost:9881") + "/messages";
	}

	@Override
	public final void flush() {
		//nothing to flush
	}
	
	private void send(StreamingClientMessage message){
		// A new builder is made per message, so the send and ensure_ui_open query parameters are
		// added fresh each time.
		OnAirUrlBuilder url = OnAirUrlBuilder.fromUrl(messagesUrl);
		url.addParam("send", true);
		url.addParam("ensure_ui_open", true);
		OnAirMessage msg = new OnAirMessage(message);
		String base64 = ApiUtils.createGson().toJson(msg);
		HttpRequestQueue.getInstance(true).enqueuePostWithBody(url.toString(), base64, new BrowserSendCallback(this));
		
	}

	@Override
	public final long getPosition() {
		return id;
	}

	@Override
	public final boolean isReady() {
		return playing;
	}

	@Override
	public final void writeByte(byte volume) {
		StreamingClientMessage message = new StreamingClientMessage(Command.setVolume);
		message.volume = volume;
		send(message);
	}

	@Override
	public final void reset() {
		send(new StreamingClientMessage(Command.stop));
		playing = false;
	}

	@Override
	public final void finish() {
		this.reset();
	}
	
	@Override
	public final void sendSync(OnAirUrlBuilder url,
			SyncRequest sr, SongMsg song) {
		// The base class runs first; then a playUrl command carries the full stream URL.
		super.sendSync(url, sr, song);
		StreamingClientMessage message = new StreamingClientMessage(Command.playUrl);
		message.serverUrl = url.toString();
		send(message);
		playing = true;
	}
	@Override
	public final void receiveSync(OnAirUrlBuilder url,SyncRequest sr, SongMsg song) {
		// Receiving a sync behaves like sending one, so it also posts playUrl and sets playing.
		sendSync(url, sr, song);
	}
	@Override
	public final boolean setEnabled(boolean paused) {
		// The pause command is sent only when the base class returns false; the method reports
		// true either way.
		if(!super.setEnabled(paused)){
			StreamingClientMessage message = new StreamingClientMessage(Command.pause);
			message.paused = paused;
			send(message);
			this.playing = !paused;
		}
		return true;
	}

	@Override
	public final boolean isOpen(){
		return false;
	}

	@Override
	protected final String[] getSupportedTypes() {
		return new String[]{"mp3","ogg","wav"};
	}
	
}
