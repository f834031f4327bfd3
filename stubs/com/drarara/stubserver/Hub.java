// Stand-in for the message hub of the app's server (part of StubServer).
package com.drarara.stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the message hub of the app's server (part of StubServer): one mailbox per channel
 * (a device id, or the id of a device waiting for QR sign-in), served as the client's `channel` request
 * expects it. Streaming comet: a plain HTTP/1.1 response without length or chunking that is ended
 * by closing the connection, whose body is CRLF lines: an OnAirMessage as JSON, `K` keep-alives, or
 * CLOSE_ONAIR_MSGSERVER_CONNETION. Long polling: one response per round that carries the waiting
 * lines and ends with `K`. Lines for a device that is not connected wait in its mailbox.
 */
final class Hub {

	static final String KEEPALIVE = "K";
	static final String CLOSE = "CLOSE_ONAIR_MSGSERVER_CONNETION";
	private static final int MAX_WAITING = 1000;
	private static final byte[] CRLF = { '\r', '\n' };

	private static final class Mailbox {
		final LinkedBlockingDeque<String> lines = new LinkedBlockingDeque<String>();
		final AtomicInteger connection = new AtomicInteger();
		volatile boolean connected;
		/** The current connection is a long-polling round, not a streaming comet. */
		volatile boolean polling;
	}

	private final Map<String, Mailbox> boxes = new ConcurrentHashMap<String, Mailbox>();
	private volatile boolean stopped;

	private Mailbox box(String channel) {
		Mailbox b = boxes.get(channel);
		if (b == null) {
			boxes.putIfAbsent(channel, new Mailbox());
			b = boxes.get(channel);
		}
		return b;
	}

	/** Queues one message line (a trailing CRLF is dropped) for the channel. */
	void send(String channel, String line) {
		if (line.endsWith("\r\n")) {
			line = line.substring(0, line.length() - 2);
		}
		Mailbox b = box(channel);
		b.lines.add(line);
		while (b.lines.size() > MAX_WAITING) {
			b.lines.pollFirst();
		}
	}

	/** Drops the lines waiting for the channel. */
	void drop(String channel) {
		box(channel).lines.clear();
	}

	/** Drops waiting lines and tells a connected receiver to close for good. */
	void close(String channel) {
		Mailbox b = box(channel);
		b.lines.clear();
		b.lines.add(CLOSE);
	}

	boolean isConnected(String channel) {
		Mailbox b = boxes.get(channel);
		return b != null && b.connected;
	}

	int connectedCount() {
		int n = 0;
		for (Mailbox b : boxes.values()) {
			if (b.connected) {
				n++;
			}
		}
		return n;
	}

	int pollingCount() {
		int n = 0;
		for (Mailbox b : boxes.values()) {
			if (b.connected && b.polling) {
				n++;
			}
		}
		return n;
	}

	int channelCount() {
		return boxes.size();
	}

	void stop() {
		stopped = true;
	}

	/**
	 * Streaming comet: sends `K` at once (the client needs a first line within 5 s), then every
	 * line as it arrives and a `K` each half keep-alive interval, until the client goes, a newer
	 * connection of the same channel takes over, or the server stops.
	 */
	void stream(String channel, int keepaliveMs, HttpServletResponse resp) throws IOException {
		Mailbox b = box(channel);
		int me = b.connection.incrementAndGet();
		resp.setStatus(200);
		resp.setContentType("text/plain; charset=UTF-8");
		resp.setHeader("Cache-Control", "no-cache");
		// Without a length, and with the connection closed at the end, the body is sent plain.
		resp.setHeader("Connection", "close");
		OutputStream out = resp.getOutputStream();
		long interval = Math.max(1000, Math.min(keepaliveMs, 60000) / 2);
		b.polling = false;
		b.connected = true;
		try {
			write(out, KEEPALIVE);
			long lastWrite = System.currentTimeMillis();
			while (!stopped && b.connection.get() == me) {
				String line;
				try {
					line = b.lines.poll(250, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					return;
				}
				if (line != null) {
					try {
						write(out, line);
					} catch (IOException e) {
						b.lines.addFirst(line);
						throw e;
					}
					if (CLOSE.equals(line)) {
						return;
					}
					lastWrite = System.currentTimeMillis();
				} else if (System.currentTimeMillis() - lastWrite >= interval) {
					write(out, KEEPALIVE);
					lastWrite = System.currentTimeMillis();
				}
			}
		} finally {
			if (b.connection.get() == me) {
				b.connected = false;
			}
		}
	}

	/**
	 * Long polling: waits up to the round's keep-alive time for a first line, then answers with all
	 * waiting lines and a closing `K`.
	 */
	void poll(String channel, int keepaliveMs, HttpServletResponse resp) throws IOException {
		Mailbox b = box(channel);
		int me = b.connection.incrementAndGet();
		b.polling = true;
		b.connected = true;
		List<String> lines = new ArrayList<String>();
		try {
			long deadline = System.currentTimeMillis() + Math.max(500, Math.min(keepaliveMs, 600000) - 1000);
			String line = null;
			while (line == null && !stopped && b.connection.get() == me && System.currentTimeMillis() < deadline) {
				try {
					line = b.lines.poll(Math.min(250, Math.max(1, deadline - System.currentTimeMillis())), TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					break;
				}
			}
			while (line != null) {
				lines.add(line);
				if (CLOSE.equals(line)) {
					break;
				}
				line = b.lines.poll();
			}
		} finally {
			if (b.connection.get() == me) {
				b.connected = false;
			}
		}
		StringBuilder body = new StringBuilder();
		for (String l : lines) {
			body.append(l).append("\r\n");
		}
		if (!lines.contains(CLOSE)) {
			body.append(KEEPALIVE).append("\r\n");
		}
		byte[] bytes = body.toString().getBytes("UTF-8");
		resp.setStatus(200);
		resp.setContentType("text/plain; charset=UTF-8");
		resp.setHeader("Cache-Control", "no-cache");
		resp.setContentLength(bytes.length);
		try {
			resp.getOutputStream().write(bytes);
			resp.flushBuffer();
		} catch (IOException e) {
			// the client went away: its lines wait for the next round
			for (int i = lines.size() - 1; i >= 0; i--) {
				b.lines.addFirst(lines.get(i));
			}
			throw e;
		}
	}

	private static void write(OutputStream out, String line) throws IOException {
		out.write(line.getBytes("UTF-8"));
		out.write(CRLF);
		out.flush();
	}
}
