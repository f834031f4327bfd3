/*
 * Runs a local HTTP server on a free port and checks HttpRequestQueue against it: a queued POST
 * reaches the server with its body and an X-OnAir-User header, and the server's answer reaches the
 * success callback, while a GET to a stopped server reaches the error callback. The server handler
 * and the callback run on other threads and hand what they get to the test through blocking
 * queues, which the test polls with a timeout.
 */
package com.drarara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Requests put into the queue run on their own threads and report to their callbacks. */
public class HttpRequestQueueTest {

	private final TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private final BlockingQueue<String> seen = new LinkedBlockingQueue<String>();
	private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
	private final HttpCallback callback = new HttpCallback() {
		@Override
		public void success(String result) {
			results.add(result);
		}

		@Override
		public void error(IOException e) {
			results.add(e);
		}
	};

	@Before
	public void setUp() throws Exception {
		tmp.create();
		FilePersistence store = new FilePersistence(null, tmp.getRoot().getAbsolutePath());
		store.setDeviceId(1L);
		LocalDataStorage.get(store).reloadData();
		// The first test expects this e-mail back as the X-OnAir-User header of the request.
		LocalDataStorage.get().getDeviceData().userEmail = "user@127.0.0.1";
		// Port 0 lets the system pick a free port; the tests read it back from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
			seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("X-OnAir-User") + " " + body.toString("UTF-8"));
			byte[] out = "{\"answer\":1}".getBytes();
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		// The second test stops the server itself and sets the field to null, so there is nothing
		// left to stop.
		if (server != null) server.stop(0);
		tmp.delete();
	}

	@Test
	public void requestReachesServerAndAnswerReachesCallback() throws Exception {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/devices/update?v=1";
		HttpRequestQueue.getInstance(true).enqueuePostWithBody(url, "{\"x\":2}", callback);
		// poll gives null after 30 s, so a request that never arrives fails this check instead of
		// hanging the test.
		assertEquals("POST /devices/update?v=1 user@127.0.0.1 {\"x\":2}", seen.poll(30, TimeUnit.SECONDS));
		assertEquals("{\"answer\":1}", results.poll(30, TimeUnit.SECONDS));
	}

	@Test
	public void unreachableServerIsReportedAsError() throws Exception {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
		// The server is stopped before the request is queued, so the connection fails and the
		// callback must receive an IOException.
		server.stop(0);
		server = null;
		HttpRequestQueue.getInstance(false).enqueueGet(url, callback);
		Object result = results.poll(30, TimeUnit.SECONDS);
		assertNotNull(result);
		assertTrue(result instanceof IOException);
	}
}
