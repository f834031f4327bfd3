/*
 * Runs one HTTP GET on its own thread for DebugPrinter, reads a single block of the response body
 * and logs it as text before releasing the connection. Protocol and I/O failures abort the request
 * and are logged, and the finally block logs a closing line in every case.
 */
package com.drarara.streamingClient;

import com.drarara.logging.LogFormatter;
import com.drarara.util.HttpConnection;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class DebugStreamThread extends Thread {
	final DebugPrinter owner;
	final DefaultHttpClient client;
	final HttpGet request;
	
	DebugStreamThread(DebugPrinter owner, DefaultHttpClient client,
			HttpGet get) {
		super();
		this.owner = owner;
		this.client = client;
		this.request = get;
	}

	@Override
	public final void run() {
		try {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			// 1440/12 is 120 bytes, so the Math.min below always yields 120 and the whole buffer
			// is converted with the platform charset.
			byte[] bytes = new byte[1440/12];
			is.read(bytes);
			DebugPrinter.logger.info("streamBegin = \n" + new String(bytes, 0, Math.min(120, bytes.length)));
			HttpConnection.release(request, is);
		} catch (ClientProtocolException e) {
			request.abort();
			LogFormatter.logSevere(DebugPrinter.logger, e, null);
		} catch (IOException e) {
			request.abort();
			LogFormatter.logSevere(DebugPrinter.logger, e, null);
		}  finally{
			DebugPrinter.logger.info("debugSC dropoff...");
		}
	}
	
}
