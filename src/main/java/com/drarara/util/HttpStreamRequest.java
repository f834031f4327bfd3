package com.drarara.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Wraps a single request. execute must run first; until then the status code stays 0 and the
 * response stream is null.
 */
public class HttpStreamRequest extends HttpConnection {
	private static final Logger logger = Logger
			.getLogger(HttpStreamRequest.class.getName());

	/** Initial status code <code>0</code>. */
	private int statusCode = 0;
	private HttpRequestBase request;
	private HttpResponse response;
	private InputStream content;
	private HttpClient client;

	/**
	 * Creates a new stream wrapper for a <code>org.apache.http.HttpRequestBase
	 * </code> request as a source with the provided client.
	 * 
	 * @param r
	 *            The request to execute later.
	 * @param client
	 *            The client to execute the request on.
	 */
	private HttpStreamRequest(HttpRequestBase r, AbstractHttpClient client) {
		super();
		this.request = r;
		// Set once at construction, so every execution of this request asks for a persistent
		// connection.
		r.setHeader("Connection", "Keep-Alive");
		this.client = client;
	}

	/**
	 * Creates a new stream wrapper for a <code>org.apache.http.HttpRequestBase
	 * </code> request as a source with a new default client.
	 * 
	 * @param r
	 *            The request to execute later.
	 */
	public HttpStreamRequest(HttpRequestBase r) {
		// Each instance gets its own new client.
		this(r, new DefaultHttpClient());
	}

	/**
	 * @return The HTTP (response) status code.
	 */
	@Override
	public final int getStatusCode() {
		// 0 means not read yet. After execute, the code is read once from the status line and
		// cached.
		if (statusCode == 0) {
			if (response != null)
				statusCode = response.getStatusLine().getStatusCode();
		}

		return statusCode;
	}

	/**
	 * @return The response body stream.
	 */
	@Override
	public final InputStream getResponseStream() throws IOException {
		// Fetched once and cached, so repeated calls return the same stream that close later
		// releases.
		if (content == null && response != null)
			content = response.getEntity().getContent();

		return content;
	}

	/**
	 * Executes the request and keeps its response.
	 */
	@Override
	protected final void execute() throws IOException {
		response = client.execute(request);
	}

	@Override
	public final void close() {
		// content is null if the response stream was never requested.
		release(request, content);
		client.getConnectionManager().shutdown();
	}
}
