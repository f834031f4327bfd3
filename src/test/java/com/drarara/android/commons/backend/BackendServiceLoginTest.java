/*
 * Each test starts BackendService, signs up through it and waits through the harness. It then
 * checks the server's side: the hub's get_stats for the kind of channel, and a login status code
 * for a revoked token. Events records only onDisconnected, for the test in which login is refused.
 */
package com.drarara.android.commons.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.drarara.ConnectionListener;
import com.drarara.messaging.model.LoginResponseMsg;
import com.drarara.messaging.model.PlayerStateMsg.PlaybackState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A known device logs in through BackendService, keeps its hub connection and logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendServiceLoginTest extends BackendServiceHarness {

	@Test
	public void knownDeviceLogsInKeepsHubAndLogsOut() throws Exception {
		BackendService service = startService();
		signUp(service, "ann@example.com");
		// Read before logging out, because the revocation check below needs the token the device
		// held.
		String token = service.getDeviceData().getToken();

		LoginResponseMsg login = logIn(service);
		assertTrue(service.isInitialized());
		// The session id must be the device id the server assigned in the login response.
		assertEquals(login.deviceId, service.getSessionId().longValue());
		// streaming comet: the channel stays open
		awaitTrue("hub connection", () -> hubChannels("connectedChannels") == 1 && hubChannels("pollingChannels") == 0);

		// Logout clears the stored login and the service stops itself. The server's side follows
		// asynchronously, so it is checked with the waits below.
		service.onLogout();
		assertFalse(service.getDeviceData().deviceLoggedIn());
		assertTrue(shadowOf(service).isStoppedBySelf());
		// devices/device_offline reached the server: the token is revoked and the channel closed
		awaitTrue("device offline", () -> status("GET", "/devices/login?v=20140921", "ann@example.com", token) == 401);
		awaitTrue("hub closed", () -> hubChannels("connectedChannels") == 0);
	}

	@Test
	public void userWithAPlusInTheAddressKeepsHub() throws Exception {
		BackendService service = startService();
		signUp(service, "dan+tv@example.com");
		logIn(service);
		// An address with a plus sign must still get one streaming channel and no polling one.
		awaitTrue("hub connection", () -> hubChannels("connectedChannels") == 1 && hubChannels("pollingChannels") == 0);
		service.onLogout();
	}

	@Test
	public void deviceDataAsksForLongPolling() throws Exception {
		BackendService service = startService();
		signUp(service, "bob@example.com");
		// Set after sign-up but before waiting for login, so the hub connection made at login uses
		// polling rounds, and pollingChannels then counts 1.
		service.getDeviceData().useLongPolling = true;
		logIn(service);
		// The player test's Recorder is reused to catch the playback state that the other device
		// sets.
		BackendServicePlayerTest.Recorder ui = new BackendServicePlayerTest.Recorder();
		service.addListener(ui, "test", null);
		awaitTrue("long-polling round", () -> hubChannels("pollingChannels") == 1);
		// a message of another device arrives through the polling rounds
		Remote other = new Remote("bob@example.com", "other", "CT");
		// The other device pauses on the server; this device learns of it only through its polling
		// rounds.
		other.call("POST", "/backend/toggle_pause?paused=true&v=20140921", "");
		awaitTrue("message by long polling", () -> ui.states.contains(PlaybackState.PAUSED));
		service.onLogout();
	}

	@Test
	public void deniedLoginLeavesTheBackendUnbuilt() throws Exception {
		BackendService service = startService();
		signUp(service, "cy@example.com");
		// the server no longer knows the stored token
		service.getDeviceData().setToken("oat_stale");
		// Registered after the token is replaced. The test expects onDisconnected and a backend
		// that never initializes.
		Events events = new Events();
		service.addLogoutCallback(events);
		awaitTrue("denied", () -> events.disconnected);
		assertFalse(service.isInitialized());
	}

	static final class Events implements ConnectionListener {
		/**
		 * volatile because the service's threads set it while awaitTrue reads it on the test
		 * thread.
		 */
		volatile boolean disconnected;

		@Override public void onConnected() { }
		@Override public void onDisconnected() { disconnected = true; }
		@Override public void onReconnecting() { }
		@Override public void onError(String error) { }
		@Override public void onLoginResponse(LoginResponseMsg response) { }
		@Override public void onClosed() { }
	}
}
