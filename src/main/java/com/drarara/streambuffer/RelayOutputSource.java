/*
 * Output contract used by PipedRelay: open a stream for an upload URL, close it, and report
 * whether it is open.
 */
package com.drarara.streambuffer;

import java.io.OutputStream;

interface RelayOutputSource {
	public OutputStream openStream(String url);
	public void closeStream();
	public boolean isOpen();
}
