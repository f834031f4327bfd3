/*
 * A byte source that opens an InputStream and reports its length.
 */
package com.drarara.streamingClient;

import java.io.InputStream;

public interface StreamSource {
	InputStream openStream();

	long length();
}
