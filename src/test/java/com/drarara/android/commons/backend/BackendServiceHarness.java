package com.drarara.android.commons.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.drarara.ConnectionListener;
import com.drarara.ResultCallback;
import com.drarara.messaging.model.LibUpdateMsg;
import com.drarara.messaging.model.LoginResponseMsg;
import com.drarara.messaging.model.PlayerStateMsg;
import com.drarara.messaging.model.ServerStateUpdateMsg;
import com.drarara.messaging.model.SignInResponseMsg;
import com.drarara.messaging.model.SongMsg;
import com.drarara.stubserver.StubServer;
import com.drarara.util.ApiUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

/**
 * Runs BackendService as the app creates it against the server stand-in on this machine, and
 * waits for what happens on its threads (bounded; the main looper is run meanwhile).
 */
abstract class BackendServiceHarness {

	static final String PASSWORD = "secret";

	StubServer server;
	/** The UPnP service Android binds for BackendService. */
	AndroidUpnpServiceImpl upnp;

	@Before
	public void startServer() throws Exception {
		FakeMediaStore.songs.clear();
		FakeMediaStore.albumArt.clear();
		server = StubServer.start(0);
		server.pointClientHere();
		// the default cover images are read once per run, from the first server
		System.setProperty("com.drarara.coverHost", server.baseUrl());
		System.setProperty("com.drarara.placeholderHost", server.baseUrl());
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/** Android binds the UPnP service BackendService asks for; here the test hands it over. */
	BackendService startService() {
		upnp = Robolectric.buildService(AndroidUpnpServiceImpl.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AndroidUpnpServiceImpl.class), upnp.onBind(null));
		return Robolectric.buildService(BackendService.class).create().get();
	}

	/** Signs up through the app's own sign-in, which stores the token on the device. */
	void signUp(BackendService service, String email) throws Exception {
		final Boolean[] result = new Boolean[1];
		service.getUserAccount().signUp(email, PASSWORD, "First", "Last", new ResultCallback<Boolean>() {
			@Override
			public void handleResult(Boolean ok) {
				result[0] = ok;
			}
		});
		awaitTrue("sign-up", () -> result[0] != null);
		assertEquals(Boolean.TRUE, result[0]);
	}

	/** Logs in as the UI does, and waits until the backend is built and initialized. */
	LoginResponseMsg logIn(BackendService service) throws Exception {
		final LoginResponseMsg[] login = new LoginResponseMsg[1];
		service.addLogoutCallback(new ConnectionListener() {
			@Override public void onConnected() { }
			@Override public void onDisconnected() { }
			@Override public void onReconnecting() { }
			@Override public void onError(String error) { }
			@Override public void onLoginResponse(LoginResponseMsg response) { login[0] = response; }
			@Override public void onClosed() { }
		});
		final boolean[] ready = new boolean[1];
		service.addInitCallback(new ResultCallback<BackendService>() {
			@Override
			public void handleResult(BackendService s) {
				ready[0] = true;
			}
		});
		awaitTrue("login", () -> ready[0]);
		assertNotNull(login[0]);
		return login[0];
	}

	static void awaitTrue(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A count of the hub's get_stats: connectedChannels, or pollingChannels (long polling). */
	int hubChannels(String stat) throws Exception {
		return ApiUtils.createGson().fromJson(http("GET", "/get_stats", null, null, null)[1], com.google.gson.JsonObject.class)
				.get(stat).getAsInt();
	}

	int status(String method, String path, String user, String token) throws Exception {
		return Integer.parseInt(http(method, path, user, token, null)[0]);
	}

	/** Another device of the same user, talking to the server directly. */
	final class Remote {
		final String email;
		final String token;
		final long deviceId;

		Remote(String email, String localId, String types) throws Exception {
			this.email = email;
			String[] signIn = http("PUT", "/user/sign_in?provider=onair&no_redirect=true&user=" + email, null, null, PASSWORD);
			this.token = ApiUtils.createGson().fromJson(signIn[1], SignInResponseMsg.class).token;
			String[] login = call("GET", "/devices/login?local_id=" + localId + "&device_name=" + localId + "&types=" + types + "&v=20140921", null);
			this.deviceId = LoginResponseMsg.fromJson(login[1]).deviceId;
		}

		String[] call(String method, String path, String body) throws Exception {
			return http(method, path, email, token, body, deviceId);
		}

		/** The user's player state as the server holds it. */
		PlayerStateMsg state() throws Exception {
			String[] r = call("PUT", "/devices/sync?playerState=true&v=20140921", "");
			return ApiUtils.createGson().fromJson(r[1], ServerStateUpdateMsg.class).playerStateUpdate;
		}

		/** Uploads songs as this device's library; returns them with the server's ids. */
		List<SongMsg> upload(String... titles) throws Exception {
			LibUpdateMsg lib = new LibUpdateMsg();
			lib.changedSongs = new ArrayList<SongMsg>();
			for (int i = 0; i < titles.length; i++) {
				SongMsg s = new SongMsg();
				s.title = titles[i];
				s.artist = "Artist";
				s.album = "Album";
				s.time = 180;
				s.temporaryInternalId = Long.valueOf(i + 1);
				lib.changedSongs.add(s);
			}
			call("PUT", "/lib/update?lib_id=" + deviceId + "&v=20140921", ApiUtils.createGson().toJson(lib));
			return library();
		}

		/** The user's songs as the server holds them. */
		List<SongMsg> library() throws Exception {
			String[] r = call("PUT", "/devices/sync?library=true&v=20140921", "");
			LibUpdateMsg lib = ApiUtils.createGson().fromJson(r[1], ServerStateUpdateMsg.class).libraryUpdates;
			return lib == null || lib.changedSongs == null ? new ArrayList<SongMsg>() : new ArrayList<SongMsg>(lib.changedSongs);
		}
	}

	/** A request of another client of the same server: { status, body }. */
	String[] http(String method, String path, String user, String token, String body) throws Exception {
		return http(method, path, user, token, body, null);
	}

	String[] http(String method, String path, String user, String token, String body, Long device) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setRequestMethod(method);
		if (user != null) {
			c.setRequestProperty("X-OnAir-User", user);
			c.setRequestProperty("X-OnAir-Token", token);
		}
		if (device != null) {
			c.setRequestProperty("X-OnAir-Device", device.toString());
		}
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		int code = c.getResponseCode();
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
		}
		return new String[] { Integer.toString(code), bytes.toString("UTF-8") };
	}
}
