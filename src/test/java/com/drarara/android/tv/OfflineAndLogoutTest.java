/*
 * Robolectric tests of how the TV app handles a missing session, a remote logout and a lost server
 * connection. They cover a player opened with no session, a logout sent by another of the user's
 * devices through the server's device_offline call, the offline dialog at startup, an
 * auto-dismissing offline dialog that goes away once the server answers again, and a server error
 * dialog whose retry succeeds. The tests share the harness's stub server and service, and each
 * test that stops the server starts a new one before it ends.
 */
package com.drarara.android.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.ViewIds;
import com.drarara.android.commons.dialogs.OfflineAutoDismissDialogFragment;
import com.drarara.android.commons.dialogs.OfflineDialogFragment;
import com.drarara.android.tv.ouya.OUYAPlayerActivity;
import com.drarara.android.tv.ouya.OUYAStartupActivity;
import com.drarara.stubserver.StubServer;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Without a session the player goes back to the launcher; the offline and server error dialogs. */
@RunWith(RobolectricTestRunner.class)
public class OfflineAndLogoutTest extends TVHarness {

	/**
	 * Reads the dialog's title view; if a dialog has no view with that id, findViewById returns
	 * null and the call fails with a NullPointerException.
	 */
	private static String title(Dialog d) {
		return ((TextView) d.findViewById(ViewIds.dialog_title)).getText().toString();
	}

	@Test
	public void playerWithoutSessionGoesBackToTheLauncher() throws Exception {
		// No signUp or logIn runs first, so the player starts with no session.
		OUYAPlayerActivity player = Robolectric.buildActivity(OUYAPlayerActivity.class).setup().get();
		next(player, OUYAStartupActivity.class);
		assertTrue(player.isFinishing());
	}

	@Test
	public void remoteLogoutGoesBackToTheLauncher() throws Exception {
		OUYAPlayerActivity player = player("ann@example.com");
		// another device of the user logs this one out
		http("GET", "/devices/device_offline?device_logout=true&device_id=" + service.getSessionId(), null, otherDevice("ann@example.com", "CT"));
		next(player, OUYAStartupActivity.class);
		// The toast text shows the app took the logout as coming from another device.
		assertEquals(player.getString(StringResources.remote_device_logout), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineAtStartupShowsTheOfflineDialog() throws Exception {
		signUp("ann@example.com");
		// The server is stopped before the startup screen is built, so the startup screen's first
		// server call fails.
		server.stop();
		OUYAStartupActivity a = Robolectric.buildActivity(OUYAStartupActivity.class).setup().get();
		awaitTrue("offline dialog", () -> a.getSupportFragmentManager().findFragmentByTag(OfflineDialogFragment.TAG) != null);
		ShadowDialog.getLatestDialog().findViewById(ViewIds.dialog_positive_button).performClick();
		assertTrue(a.isFinishing());
		// A new server replaces the stopped one in the shared field.
		server = StubServer.start(0);
	}

	@Test
	public void offlinePlayerDialogGoesAwayWhenTheServerIsBack() throws Exception {
		OUYAPlayerActivity player = player("ann@example.com");
		int port = Integer.parseInt(server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1));
		server.stop();
		// Volume up needs the server, which is now down, so the key press brings up the offline
		// dialog.
		key(player, KeyEvent.KEYCODE_DPAD_UP);
		awaitTrue("offline dialog", () -> player.getSupportFragmentManager().findFragmentByTag(OfflineAutoDismissDialogFragment.TAG) != null);
		assertEquals(player.getString(StringResources.no_internet_connection), title(ShadowDialog.getLatestDialog()));
		server = StubServer.start(port);
		awaitTrue("dialog dismissed", () -> player.getSupportFragmentManager().findFragmentByTag(OfflineAutoDismissDialogFragment.TAG) == null);
	}

	@Test
	public void serverErrorDialogRetries() throws Exception {
		signUp("ann@example.com");
		// the server answers the login with something else than a login
		System.setProperty("com.drarara.server", server.baseUrl() + "/broken");
		OUYAStartupActivity a = Robolectric.buildActivity(OUYAStartupActivity.class).setup().get();
		awaitTrue("server error dialog", () -> ShadowDialog.getLatestDialog() != null
				&& a.getString(StringResources.server_error_dlg_title).equals(title(ShadowDialog.getLatestDialog())));
		server.pointClientHere();
		ShadowDialog.getLatestDialog().findViewById(ViewIds.dialog_positive_button).performClick();
		next(a, OUYAPlayerActivity.class);
	}
}
