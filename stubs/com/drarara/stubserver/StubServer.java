// Stand-in for the app's server (accounts, devices, player, library, message hub) and the outside services
// the app names, which can't be had here: one Jetty server on 127.0.0.1 with state held in memory.
package com.drarara.stubserver;

import com.drarara.messaging.model.MessageServersMsg;
import com.drarara.messaging.model.ServerStateUpdateMsg;
import com.drarara.messaging.model.SignInResponseMsg;
import com.drarara.util.ApiUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

/**
 * Stand-in for the app's server, which can't be had here: its accounts and sign-in (Accounts), its
 * device, player and library service (Backend), its message hub (Hub), and the outside services the
 * app names (OutsideServices), all under one base URL on this machine. State is held in memory and
 * made from what the app sends; replies are the client's own message classes written with the
 * client's Gson. `main` takes a port (0 = a free one) and prints the base URL; pointClientHere sets
 * the client's `com.drarara.*` host settings to this server.
 */
public class StubServer {

	private final Server jetty;
	private final SelectChannelConnector connector;
	private String baseUrl;
	final Accounts accounts = new Accounts();
	final Hub hub = new Hub();
	Backend backend;
	private final Gson gson = ApiUtils.createGson();

	private StubServer(int port) {
		jetty = new Server();
		QueuedThreadPool pool = new QueuedThreadPool();
		// hub connections end within a quarter second of stop
		pool.setMaxStopTimeMs(500);
		pool.setDaemon(true);
		jetty.setThreadPool(pool);
		connector = new SelectChannelConnector();
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		// a long-polling round may stay silent for up to ten minutes
		connector.setMaxIdleTime(15 * 60 * 1000);
		jetty.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		context.addServlet(new ServletHolder(new Api()), "/*");
		jetty.setHandler(context);
	}

	/** Starts a server on the port (0 = a free one) of 127.0.0.1. */
	public static StubServer start(int port) throws Exception {
		StubServer s = new StubServer(port);
		s.jetty.start();
		s.baseUrl = "http://127.0.0.1:" + s.connector.getLocalPort();
		s.backend = new Backend(s.hub, s.accounts, s.baseUrl);
		return s;
	}

	public String baseUrl() {
		return baseUrl;
	}

	public void stop() throws Exception {
		hub.stop();
		jetty.stop();
	}

	/** Points every host setting of the client at this server. */
	public void pointClientHere() {
		pointClientHere(baseUrl);
	}

	/** Points every host setting of the client at the server of this base URL. */
	public static void pointClientHere(String baseUrl) {
		for (String key : new String[] { "com.drarara.server", "com.drarara.streamhub", "com.drarara.backendHost", "com.drarara.sampleapp",
				"com.drarara.facebook", "com.drarara.filesHost", "com.drarara.chartHost", "com.drarara.bingHost", "com.drarara.coverHost",
				"com.drarara.placeholderHost", "com.drarara.onlineCheck" }) {
			System.setProperty(key, baseUrl);
		}
		// the reachability checks take host:port
		System.setProperty("com.drarara.reachability", baseUrl.substring(baseUrl.indexOf("://") + 3));
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.baseUrl());
		s.jetty.join();
	}

	// ---- requests ----

	private final class Api extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			try {
				route(req, resp, req.getRequestURI());
			} catch (IllegalArgumentException e) {
				send(resp, 400, "text/plain", e.getMessage());
			} catch (JsonParseException e) {
				send(resp, 400, "text/plain", "bad JSON: " + e.getMessage());
			}
		}
	}

	private void route(HttpServletRequest req, HttpServletResponse resp, String path) throws IOException {
		String method = req.getMethod();
		if (path.startsWith("/coverart/")) {
			coverArt(resp, path.substring("/coverart/".length()));
			return;
		}
		if (path.matches("/[A-Za-z0-9_-]{20,}(=s\\d+)?")) {
			// the app's default cover and placeholder pictures, drawn from their names
			int eq = path.indexOf("=s");
			byte[] img = OutsideServices.artFor(eq < 0 ? path : path.substring(0, eq));
			send(resp, 200, "image/jpeg", eq < 0 ? img : OutsideServices.scaled(img, Integer.parseInt(path.substring(eq + 2))));
			return;
		}
		if (path.startsWith("/art/")) {
			send(resp, 200, "image/jpeg", OutsideServices.artFor(req.getParameter("q")));
			return;
		}
		// The body is read before the parameters, so that no body is taken for form fields.
		byte[] raw = bytes(req);
		String body = new String(raw, "UTF-8");
		Map<String, String> p = params(req);
		Accounts.Account a;
		switch (path) {
		case "/":
			send(resp, 200, "text/plain", "OK");
			return;
		case "/get_stats":
			JsonObject stats = new JsonObject();
			stats.addProperty("connectedChannels", Integer.valueOf(hub.connectedCount()));
			stats.addProperty("pollingChannels", Integer.valueOf(hub.pollingCount()));
			stats.addProperty("channels", Integer.valueOf(hub.channelCount()));
			send(resp, 200, "application/json", stats.toString());
			return;
		case "/channel":
			channel(resp, p);
			return;
		case "/user/sign_in":
			if (want(method, "PUT", resp)) {
				SignInResponseMsg r = accounts.signIn(p.get("provider"), p.get("user"), "true".equals(p.get("create_if_not_existent")), p.get("first_name"),
						p.get("last_name"), body);
				json(resp, gson.toJson(r));
			}
			return;
		case "/user/forgot_password":
			if (want(method, "POST", resp)) {
				send(resp, accounts.requestPasswordReset(p.get("user")) ? 200 : 404, "text/plain", "");
			}
			return;
		case "/user/authenticate_google":
			authenticateGoogle(req, resp);
			return;
		case "/user/google_signed_in":
			SignInResponseMsg g = new SignInResponseMsg();
			g.token = p.get("auth_token");
			g.userId = p.get("user");
			json(resp, gson.toJson(g));
			return;
		case "/user/auth_qr":
			if ((a = auth(req, resp)) != null) {
				String qr = p.get("device_id");
				if (qr == null || !qr.startsWith("QR_")) {
					throw new IllegalArgumentException("device_id must name a QR sign-in");
				}
				backend.approveQr(a, qr);
				send(resp, 200, "text/html", "<html><body>The device is signed in as " + a.email + ".</body></html>");
			}
			return;
		case "/dialog/oauth":
			// The Facebook dialog: the user allows at once, and it returns to the caller's page.
			String back = p.get("redirect_uri");
			if (back == null) {
				throw new IllegalArgumentException("redirect_uri missing");
			}
			resp.setStatus(302);
			resp.setHeader("Location", back + (back.contains("?") ? "&" : "?") + "code=" + Accounts.randomToken() + "&state=" + enc(p.get("state")));
			return;
		case "/user/link_facebook":
			boolean linked = p.get("code") != null && accounts.linkFacebook(p.get("user"));
			send(resp, linked ? 200 : 404, "text/html", "<html><body>" + (linked ? "Facebook is linked to " + p.get("user") + "." : "Facebook was not linked.")
					+ "</body></html>");
			return;
		case "/message_servers/get_msg_servers":
			json(resp, gson.toJson(new MessageServersMsg(Collections.singletonList(baseUrl))));
			return;
		case "/devices/login":
			if ((a = auth(req, resp)) != null) {
				json(resp, backend.login(a, req.getHeader("X-OnAir-Token"), p).toJSon());
			}
			return;
		case "/devices/device_offline":
			a = accounts.authenticate(req.getHeader("X-OnAir-User"), req.getHeader("X-OnAir-Token"));
			boolean known = backend.deviceOffline(a, p.get("user"), Backend.parseLong(p.get("device_id")), "true".equals(p.get("device_logout")),
					Backend.parseLong(req.getHeader("X-OnAir-Device")));
			send(resp, known ? 200 : 404, "text/plain", "");
			return;
		case "/devices/set_reachable_devices":
			if (want(method, "POST", resp) && (a = auth(req, resp)) != null) {
				json(resp, backend.setReachableDevices(a, Backend.parseLong(p.get("device_id")), p.get("ip"), body));
			}
			return;
		case "/devices/update":
			if ((a = auth(req, resp)) != null) {
				backend.updateStats(a, Backend.parseLong(p.get("device_id")), body);
				send(resp, 200, "text/plain", "");
			}
			return;
		case "/devices/set_gcm_info":
		case "/devices/set_adm_info":
			if (want(method, "PUT", resp) && (a = auth(req, resp)) != null) {
				boolean gcm = path.endsWith("gcm_info");
				boolean ok = backend.setPushInfo(a, Backend.parseLong(p.get("device_id")), gcm ? "gcm" : p.get("adm_type"), p.get(gcm ? "gcm_reg_id" : "reg_id"));
				send(resp, ok ? 200 : 404, "text/plain", ok ? "OK" : "");
			}
			return;
		case "/devices/sync":
			if (want(method, "PUT", resp) && (a = auth(req, resp)) != null) {
				List<ServerStateUpdateMsg.UpdateType> types = new ArrayList<ServerStateUpdateMsg.UpdateType>();
				for (ServerStateUpdateMsg.UpdateType t : ServerStateUpdateMsg.UpdateType.values()) {
					if ("true".equals(p.get(t.name()))) {
						types.add(t);
					}
				}
				json(resp, gson.toJson(backend.sync(a, requester(req, a), types, body)));
			}
			return;
		case "/backend/play_song":
			if (want(method, "POST", resp) && (a = auth(req, resp)) != null) {
				lines(resp, backend.playSong(a, requester(req, a), Backend.parseLong(p.get("songId")), body));
			}
			return;
		case "/player_ctrl/skip_next":
			if (want(method, "POST", resp) && (a = auth(req, resp)) != null) {
				lines(resp, backend.skipNext(a, requester(req, a), "true".equals(p.get("after_end_of_song")), Backend.parseLong(p.get("seamless_next"))));
			}
			return;
		case "/backend/skip_to_previous":
			if (want(method, "POST", resp) && (a = auth(req, resp)) != null) {
				lines(resp, backend.skipToPrevious(a, requester(req, a)));
			}
			return;
		case "/backend/toggle_pause":
			if (want(method, "POST", resp) && (a = auth(req, resp)) != null) {
				lines(resp, backend.togglePause(a, requester(req, a), p.get("paused") == null ? null : Boolean.valueOf(p.get("paused"))));
			}
			return;
		case "/backend/set_volume":
			if (want(method, "PUT", resp) && (a = auth(req, resp)) != null) {
				Integer v = Backend.parseInt(p.get("volume"));
				lines(resp, backend.setVolume(a, requester(req, a), v == null ? null : Byte.valueOf(v.byteValue()), Backend.parseLong(p.get("deviceId"))));
			}
			return;
		case "/backend/set_streaming_clients":
			if (want(method, "POST", resp) && (a = auth(req, resp)) != null) {
				List<Long> ids = new ArrayList<Long>();
				String[] values = req.getParameterValues("deviceId");
				if (values != null) {
					for (String v : values) {
						Long id = Backend.parseLong(v);
						if (id != null) {
							ids.add(id);
						}
					}
				}
				lines(resp, backend.setStreamingClients(a, requester(req, a), ids));
			}
			return;
		case "/lib/update":
			if (want(method, "PUT", resp) && (a = auth(req, resp)) != null) {
				json(resp, gson.toJson(backend.libUpdate(a, Backend.parseLong(p.get("lib_id")), body)));
			}
			return;
		case "/lib/uploaded_cover_art":
			if (want(method, "POST", resp) && (a = auth(req, resp)) != null) {
				json(resp, gson.toJson(backend.uploadCoverArt(a, p.get("media_id"), p.get("album"), p.get("artist"), raw)));
			}
			return;
		case "/chart":
			// A QR code is drawn whatever cht says, unlike the chart service, where cht chooses
			// the kind of chart.
			send(resp, 200, "image/png", OutsideServices.qrCode(p.get("chl"), p.get("chs"), p.get("chld")));
			return;
		case "/images/more":
			send(resp, 200, "text/html", OutsideServices.imageSearchPage(baseUrl, p.get("q")));
			return;
		case "/speed_test_dummy.txt":
			send(resp, 200, "text/plain", OutsideServices.speedTestFile());
			return;
		default:
			send(resp, 404, "text/plain", "no such service here: " + path);
		}
	}

	/** The hub channel: streaming comet or long polling, for a device of the user or a QR sign-in. */
	private void channel(HttpServletResponse resp, Map<String, String> p) throws IOException {
		String device = p.get("device_id");
		boolean ok = device != null && (device.startsWith("QR_") || backend.ownsDevice(p.get("user"), Backend.parseLong(device)));
		Integer keepalive = Backend.parseInt(p.get("keepalive"));
		if (!ok) {
			send(resp, 200, "text/plain", Hub.CLOSE + "\r\n");
		} else if ("true".equals(p.get("streaming_comet"))) {
			hub.stream(device, keepalive == null ? 30000 : keepalive.intValue(), resp);
		} else {
			hub.poll(device, keepalive == null ? 30000 : keepalive.intValue(), resp);
		}
	}

	/**
	 * user/authenticate_google: the Google auth token names the account; the temp token goes back in
	 * the Location of a redirect whose target answers it as JSON as well.
	 */
	private void authenticateGoogle(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String auth = req.getHeader("Authorization");
		String token = auth == null ? null : auth.substring(auth.indexOf('=') > 0 ? auth.indexOf('=') + 1 : auth.indexOf(' ') + 1).trim();
		Accounts.Account a = accounts.byIdentity("google", token, true);
		if (a == null) {
			send(resp, 401, "text/plain", "no Google authorization");
			return;
		}
		SignInResponseMsg r = new SignInResponseMsg();
		r.token = accounts.issueTempToken(a);
		r.userId = a.email;
		resp.setHeader("Location", baseUrl + "/user/google_signed_in?auth_token=" + enc(r.token) + "&user=" + enc(r.userId));
		send(resp, 302, "application/json", gson.toJson(r));
	}

	private void coverArt(HttpServletResponse resp, String ref) throws IOException {
		int eq = ref.indexOf("=s");
		Long id = Backend.parseLong(eq < 0 ? ref : ref.substring(0, eq));
		byte[] img = id == null ? null : backend.coverArt(id.longValue());
		if (img == null) {
			send(resp, 404, "text/plain", "no such cover");
			return;
		}
		Integer size = eq < 0 ? null : Backend.parseInt(ref.substring(eq + 2));
		send(resp, 200, "image/jpeg", size == null ? img : OutsideServices.scaled(img, size.intValue()));
	}

	/** The signed-in account of the X-OnAir-User/X-OnAir-Token headers; else a 401 is sent. */
	private Accounts.Account auth(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		Accounts.Account a = accounts.authenticate(req.getHeader("X-OnAir-User"), req.getHeader("X-OnAir-Token"));
		if (a == null) {
			send(resp, 401, "text/plain", "not signed in");
		}
		return a;
	}

	/** The device of the X-OnAir-Device header when it is the user's. */
	private Long requester(HttpServletRequest req, Accounts.Account a) {
		Long id = Backend.parseLong(req.getHeader("X-OnAir-Device"));
		return backend.ownsDevice(a.email, id) ? id : null;
	}

	private static boolean want(String method, String expected, HttpServletResponse resp) throws IOException {
		if (!expected.equals(method)) {
			send(resp, 405, "text/plain", "use " + expected);
			return false;
		}
		return true;
	}

	private static Map<String, String> params(HttpServletRequest req) {
		Map<String, String> p = new HashMap<String, String>();
		for (Map.Entry<String, String[]> e : req.getParameterMap().entrySet()) {
			p.put(e.getKey(), e.getValue().length == 0 ? null : e.getValue()[0]);
		}
		return p;
	}

	private static byte[] bytes(HttpServletRequest req) throws IOException {
		InputStream in = req.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void json(HttpServletResponse resp, String json) throws IOException {
		send(resp, 200, "application/json", json);
	}

	/** OnAirMessage lines, each ending in CRLF, which the client runs like hub messages. */
	private static void lines(HttpServletResponse resp, List<String> lines) throws IOException {
		StringBuilder b = new StringBuilder();
		for (String l : lines) {
			b.append(l);
		}
		send(resp, 200, "text/plain", b.toString());
	}

	private static void send(HttpServletResponse resp, int status, String type, String text) throws IOException {
		send(resp, status, type, (text == null ? "" : text).getBytes("UTF-8"));
	}

	private static void send(HttpServletResponse resp, int status, String type, byte[] data) throws IOException {
		resp.setStatus(status);
		resp.setContentType(type.startsWith("text/") || type.equals("application/json") ? type + "; charset=UTF-8" : type);
		resp.setContentLength(data.length);
		resp.getOutputStream().write(data);
	}

	private static String enc(String s) throws IOException {
		return s == null ? "" : URLEncoder.encode(s, "UTF-8");
	}
}
