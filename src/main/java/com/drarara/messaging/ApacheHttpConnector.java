/*
 * Runs HTTP GET and POST requests through Apache HttpClient, with a new DefaultHttpClient for each
 * call. GET returns the response body as a stream, and closing that stream also shuts down that
 * call's client, so the caller holds the connection until it closes the stream. POST sends the
 * bytes, drains the response and shuts its client down before returning.
 */
package com.drarara.messaging;

import com.drarara.util.HttpConnection;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ApacheHttpConnector implements IHttpExecuter {

	/**
	 * Set only by get(), so abort() cancels the most recent GET and never a POST.
	 */
	HttpRequestBase lastRequest;

	public void abort() {
		if (lastRequest != null) lastRequest.abort();
	}

	@Override
	public InputStream get(String url, Map<String,String> headers, int dismConnectionAfterSeconds) throws IOException {
		final DefaultHttpClient client = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		lastRequest = httpget;

		if (headers != null) {
			for (Entry<String, String> entry : headers.entrySet()) {
				httpget.setHeader(entry.getKey(), entry.getValue());
			}
		}
		// Set after the caller's headers, and setHeader replaces any Connection header passed in.
		httpget.setHeader("Connection", "Keep-Alive");

		HttpResponse response = client.execute(httpget);
		return new FilterInputStream(response.getEntity().getContent()) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		};
	}

	@Override
	public Future<?> post(String url, Map<String, String> headers, byte[] data) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		if (headers != null) {
			for (Entry<String, String> entry : headers.entrySet()) {
				httpPost.setHeader(entry.getKey(), entry.getValue());
			}
		}
		httpPost.setEntity(new ByteArrayEntity(data));
		try {
			HttpResponse response = client.execute(httpPost);
			// The body is drained before the connection manager is shut down in the finally block.
			EntityUtils.consume(response.getEntity());
			HttpConnection.release(httpPost, null);
		} finally {
			client.getConnectionManager().shutdown();
		}
		// Always null: the request has already finished by the time post returns.
		return null; //no future...
	}
}
