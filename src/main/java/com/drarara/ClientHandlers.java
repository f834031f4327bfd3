/*
 * Groups one streaming client with its hub, library-import and player listeners so they can be
 * passed around as a single object. Each of the four references is read and written on its own
 * through a plain getter and setter, and each stays null until its setter is called. No
 * synchronization is applied, so threads sharing one instance must coordinate access themselves.
 */
package com.drarara;

/**
 * Holds a streaming client together with its listeners.
 */
public final class ClientHandlers {

	private PlayerEventHandler playerListener;
	private LibraryImportListener libraryListener;
	private StreamingClient streamingClient;
	private StreamingHubListener hubListener;
	
	public final StreamingHubListener getHubListener() {
		return hubListener;
	}
	public final void setHubListener(StreamingHubListener hubListener) {
		this.hubListener = hubListener;
	}
	public final StreamingClient getStreamingClient() {
		return streamingClient;
	}
	public final void setStreamingClient(StreamingClient streamingClient) {
		this.streamingClient = streamingClient;
	}
	public final LibraryImportListener getLibraryListener() {
		return libraryListener;
	}
	public final void setLibraryListener(LibraryImportListener libraryListener) {
		this.libraryListener = libraryListener;
	}
	public final PlayerEventHandler getPlayerListener() {
		return playerListener;
	}
	public final void setPlayerListener(PlayerEventHandler playerListener) {
		this.playerListener = playerListener;
	}
	
	
	
	
}
