/*
 * Source that opens an HTTP GET to its URL with "Connection: close" and wraps the response body in
 * an InputStreamProvider. Any IOException runs the failure callback before it is rethrown.
 */
package com.drarara.streambuffer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpRelayConnection extends RelayConnection {
	private Runnable onFailure;

	public HttpRelayConnection(String url, Runnable onFailure) {
		super(url);
		this.onFailure  = onFailure;
	}
	
	@Override
	public final InputStreamProvider connect() throws IOException {
		HttpURLConnection con;
		try {
			con = (HttpURLConnection) new URL(name).openConnection();
			con.addRequestProperty("Connection", "close");
			con.connect();
			// connect either returns a provider or throws, so RelayConnection's retry-on-null loop
			// never sleeps for this type.
			InputStream is = con.getInputStream();
			InputStreamProvider provider = new InputStreamProvider(is, null, onFailure);
            return provider;
		} catch (IOException e) {
			if (onFailure != null) {
			    onFailure.run();
			}
			throw e;
		}
	}
}
