package com.drarara;

/**
 * Source of raw stream bytes.
 */
public interface StreamSource {

	byte[] readBytes();

	void stop();

	/**
	 * Returns the play and media ids of the stream.
	 */
	StreamInfo getLink();

}
