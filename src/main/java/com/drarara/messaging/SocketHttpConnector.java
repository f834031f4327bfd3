/*
 * Speaks minimal HTTP/1.1 over a raw Socket: it builds the request line and headers by hand,
 * writes them plus an optional body, and then either returns the socket's input stream (GET) or
 * closes the socket (POST). The output stream of the last streaming GET is kept, so sendKeepalive
 * can write a single "K" to that same connection. A positive timeout starts a timer that closes
 * the socket if writing the request has not finished in time. The timer is cancelled once the
 * request is sent, so it does not cover reading the response.
 */
package com.drarara.messaging;

import com.drarara.logging.LogFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.logging.Logger;

public class SocketHttpConnector implements IHttpExecuter, IKeepaliveSender {

	static final Logger logger = Logger.getLogger(SocketHttpConnector.class.getName());

	private InputStream currentIn;
	private OutputStream currentOut;

	@Override
	public InputStream get(String url, Map<String, String> headers, int timeout) throws IOException {
		// A timeout of 0 or less starts no timer at all.
		return connect("GET", url, headers, null, true, timeout);
	}

	@Override
	public Future<?> post(String url, Map<String, String> headers, byte[] postData) throws IOException {
		connect("POST", url, headers, postData, false, 0);
		return null;
	}

	
	/**
	 * Set only while a request with a positive timeout is being written; both the timer task and
	 * connect clear it.
	 */
	Timer timeoutTimer;
	
	private InputStream connect(String request, String sUrl, Map<String, String> headers, byte[] postData, boolean returnStream, int timeout) throws IOException {
		if (request == null) {
			throw new RuntimeException("HTTP method must not be null");
		}
		if (sUrl == null) {
			throw new MalformedURLException("URL must not be null");
		}

		URL url = new URL(sUrl);

		int port = url.getPort();
		if (port == -1) {
			port = 80;
		}
		String host = url.getHost();

		StringBuilder headerBuffer = new StringBuilder();
		// The request line uses only the path and query, as in GET /poll?k=1 HTTP/1.1, and the
		// Host header always carries the port.
		headerBuffer.append(request).append(" ").append(url.getPath());
		if (url.getQuery() != null) {
			headerBuffer.append("?").append(url.getQuery());
		}
		headerBuffer.append(" HTTP/1.1\r\n");
		headerBuffer.append("Host: ").append(host).append(":").append(port).append("\r\n");
		headerBuffer.append("User-Agent: OnAirHttpConnector\r\n");

		// Caller headers are appended verbatim after the fixed ones, one per line, and a blank
		// line ends the header block.
		if (headers != null && !headers.isEmpty()) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				headerBuffer.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
			}
		}
		headerBuffer.append("\r\n");

		final Socket socket = new Socket(host, port);
		
		if (timeout > 0) {
			timeoutTimer = new Timer("SocketTimeout_Timer");
			timeoutTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					timeoutTimer = null;
					try {
						socket.close();
					} catch (IOException e) {
						LogFormatter.logSevere(logger, e, null);
					}
				}
			}, timeout);
		}
		
		OutputStream os;
		try {
			os = socket.getOutputStream();
			os.write(headerBuffer.toString().getBytes());
			if (postData != null) {
				os.write(postData);
			}
			os.flush();
		} catch (IOException e) {
			// On a write failure the timer is cancelled and the socket is closed before
			// rethrowing.
			Timer t = timeoutTimer;
			if (t != null) {
				t.cancel();
				timeoutTimer = null;
			}
			try {
				socket.close();
			} catch (IOException closeEx) {
				LogFormatter.logSevere(logger, closeEx, null);
			}
			throw e;
		}
		// For streaming calls the socket stays open, and its streams are kept for the reader and
		// for sendKeepalive.
		if (returnStream) {
			currentOut = os;
			currentIn = socket.getInputStream();
		} else {
			socket.close();
			currentIn = null;
		}
		
		// The request has been fully sent at this point, so the timeout no longer applies.
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}

		return currentIn;
	}

	@Override
	public void sendKeepalive() {
		if (currentOut != null) {
			try {
				logger.info("sending keepalive!");
				currentOut.write("K".getBytes());
				currentOut.flush();
			} catch (Exception ex) {
				LogFormatter.logSevere(logger, ex, "error sending keepalive");
			}
		}
	}
}
