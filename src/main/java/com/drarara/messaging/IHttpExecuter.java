package com.drarara.messaging;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Blocking HTTP transport for the messaging receivers. Either call may return null when the
 * implementation does not support it.
 */
public interface IHttpExecuter {

	/**
	 *
	 * @param headers keys and values
	 * @param closeAfterThisManySeconds not used at the moment
	 * @return null if not supported
	 */
	InputStream get(String url, Map<String,String> headers, int closeAfterThisManySeconds)
			throws IOException;

	/**
	 *
	 * @param headers keys and values
	 * @return null if not supported
	 */
	Future<?> post(String url, Map<String,String> headers, final byte[] data) throws IOException;
}
