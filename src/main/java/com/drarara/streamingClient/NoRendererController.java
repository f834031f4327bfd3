/*
 * Stands in for a renderer when no media player can be used. Every control call is ignored with a
 * warning, isReady always reports false and getPosition returns zero. On sendSync or receiveSync
 * it also either logs that no renderer supports the file type, or passes an install-a-player
 * message to the UrlCallback given at construction, depending on failedForFileType.
 */
package com.drarara.streamingClient;

import com.drarara.messaging.model.SongMsg;
import com.drarara.playback.UrlCallback;
import com.drarara.streamUtils.SyncRequest;
import com.drarara.util.OnAirUrlBuilder;

import java.util.logging.Logger;

/**
 * Renderer used when no media player is available.
 * All commands are ignored and only logged.
 */
public class NoRendererController extends BaseRenderer {
	
	private static final Logger logger = Logger.getLogger(NoRendererController.class.getName());
	private UrlCallback notifier;
	
	/**
	 * When true, only a severe log entry is written and the callback is never called.
	 */
	private boolean failedForFileType;
	
	public NoRendererController(UrlCallback callback, boolean failedForFileType) {
		this.notifier = callback;
		this.failedForFileType = failedForFileType;
	}
	
	private void stopDataSensing(){
		if(failedForFileType)
			logger.severe("no renderer can play file type!");
		else if(notifier != null)
			notifier.onUrl("No media player found on your system. Please install VLC or Windows Media Player if you want to listen to music locally!");
		
	}
	
	@Override
	public final void flush() {
		//throwaway
	}

	@Override
	public final long getPosition() {
		return 0;
	}

	@Override
	public final void writeByte(byte volume) {
		logger.warning("ignoring call to setVolume. No renderer installed.");
	}

	@Override
	public final void reset() {
		logger.warning("ignoring call to stopPlayback. No renderer installed.");
	}

	@Override
	public final void finish() {
		logger.warning("ignoring call to shutdown. No renderer installed.");
	}
	
	@Override
	public final boolean isReady() {
		return false;
	}

	@Override
	public final void sendSync(OnAirUrlBuilder url,
			SyncRequest sr, SongMsg song) {
		logger.warning("ignoring call to render. No renderer installed.");
		stopDataSensing();
	}
	@Override
	public final void receiveSync(OnAirUrlBuilder url,SyncRequest sr, SongMsg song) {
		logger.warning("ignoring call to renderNext. No renderer installed.");
		stopDataSensing();
		
	}
	
	@Override
	public final boolean setEnabled(boolean paused) {
		logger.warning("ignoring call to togglePause. No renderer installed.");
		return true;
	}
	
}
