package com.drarara.playback;

import com.drarara.StreamChannel;
import com.drarara.messaging.model.SongMsg;
import com.drarara.streamUtils.NextSongMarker;
import com.drarara.streamUtils.SyncRequest;
import com.drarara.util.OnAirUrlBuilder;

import java.io.OutputStream;

/**
 * An abstraction for either a player or a device.
 */
public interface StreamSession
{
    /**
     * @param callback
     *            the URL callback
     */
    boolean connect(String source, UrlCallback callback);

    /**
     * writes one byte the connection
     * 
     * @param i
     *            the byte to write
     */
    void writeByte(byte i);

    /**
     * @param output
     *            the stream writer
     * @return the wrapped output stream
     */
    OutputStream wrapOutput(OutputStream output, NextSongMarker writeJumpMarker);

    /**
     * Creates a new {@link StreamChannel} for this session and returns it.
     * 
     * @param isServer
     *            specifies wether the stream channel listens or establishes the connection
     * @see {@link StreamChannel} for all methods available on stream channels
     */
    StreamChannel openStream(OnAirUrlBuilder urlBuilder, boolean isServer, SongMsg upMarker);

    /**
     * @param state
     *            specified wether the connections should write or not.
     */
    boolean setEnabled(boolean state);
    
    /**
     * write a sync request upstream, for detailed description see {@link SyncRequest}.
     * @param syncParam
     *            see {@link SyncRequest}
     */
    void sendSync(OnAirUrlBuilder urlBuilder, SyncRequest syncParam, SongMsg upMarker);
    
    /**
     * flushes the data stream from this session.
     */
	void flush();
	
    /**
     * handles a received sync request, for detailed description see {@link SyncRequest}.
     * @param syncParam
     * 			see {@link SyncRequest}
     */
	void receiveSync(OnAirUrlBuilder urlBuilder, SyncRequest syncParam, SongMsg upMarker);
	
	/**
	 * @return the session's current position. 
	 */
	long getPosition();
	
	/**
	 * Resets the session.
	 */
	void reset();
	/**
	 * @return wether this session is ready to stream.
	 */
	boolean isReady();
	/**
	 * Finishes the session.
	 */
	void finish();
	/** @return true if any stream is still active. */
	boolean isOpen();
}
