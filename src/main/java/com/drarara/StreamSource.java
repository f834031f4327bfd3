/*
 * Source of stream bytes read in chunks; it can be stopped and reports its link.
 */
package com.drarara;

public interface StreamSource {

	byte[] readBytes() throws java.io.IOException, InterruptedException;

	void stop();

	StreamInfo getLink();

}
