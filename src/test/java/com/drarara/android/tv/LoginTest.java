/*
 * Exercises the TV login flow of OUYAStartupActivity: three A presses from the welcome screen
 * reach the login fragment. From there, tests sign in by e-mail through its empty-field and
 * wrong-password toasts, send a reset from the forgot-password fragment, and sign in through
 * Facebook. Google sign-in is tried with zero, one and two device accounts. Each success is
 * checked by the harness's next moving on to OUYAPlayerActivity, then by what the harness
 * service's device data holds.
 */
package com.drarara.android.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.drarara.android.tv.fragments.ForgotPasswordFragment;
import com.drarara.android.tv.fragments.LoginFragment;
import com.drarara.android.tv.ouya.OUYAPlayerActivity;
import com.drarara.android.tv.ouya.OUYAStartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The TV login screen: e-mail and password, forgot password, Facebook, Google over the device's accounts. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TVHarness {

	private OUYAStartupActivity loginScreen() throws Exception {
		OUYAStartupActivity a = welcome();
		// Three A presses move from the welcome screen to the login fragment, which is asserted
		// right after.
		for (int i = 0; i < 3; i++) {
			key(a, KeyEvent.KEYCODE_BUTTON_A);
		}
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG));
		return a;
	}

	private static void type(OUYAStartupActivity a, int field, String text) {
		((EditText) a.findViewById(field)).setText(text);
	}

	/**
	 * Waits until the latest toast's text equals the given string resource, since the toast may
	 * only follow background work.
	 */
	private static void awaitToast(OUYAStartupActivity a, int message) throws Exception {
		awaitTrue("toast " + a.getString(message), () -> a.getString(message).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emailSignInWithItsErrors() throws Exception {
		accountOnServer("ann@example.com");
		OUYAStartupActivity a = loginScreen();
		type(a, Ids.email, "ann@example.com");
		a.findViewById(Ids.authorize_bt).performClick();
		// With the password left empty, the empty-field error comes before any credential check.
		awaitToast(a, ResourceIds.error_empty_field);
		type(a, Ids.password, "wrong");
		a.findViewById(Ids.authorize_bt).performClick();
		// A wrong password gets past the empty check and is rejected as wrong credentials.
		awaitToast(a, ResourceIds.error_wrong_credentials);
		type(a, Ids.password, PASSWORD);
		a.findViewById(Ids.authorize_bt).performClick();
		next(a, OUYAPlayerActivity.class);
		assertEquals("ann@example.com", service.getDeviceData().userEmail);
	}

	@Test
	public void forgotPasswordSendsTheResetAndGoesBack() throws Exception {
		accountOnServer("ann@example.com");
		OUYAStartupActivity a = loginScreen();
		type(a, Ids.email, "ann@example.com");
		// The forgot-password fragment opens prefilled with the e-mail typed on the login screen.
		a.findViewById(Ids.forgot_password).performClick();
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag(ForgotPasswordFragment.TAG));
		assertEquals("ann@example.com", ((EditText) a.findViewById(Ids.forgot_email)).getText().toString());
		a.findViewById(Ids.forgot_send_request).performClick();
		awaitToast(a, ResourceIds.reset_password_sent_success);
		// After the reset is sent, the forgot-password fragment is removed again.
		assertTrue(a.getSupportFragmentManager().findFragmentByTag(ForgotPasswordFragment.TAG) == null);
	}

	@Test
	public void facebookSignIn() throws Exception {
		OUYAStartupActivity a = loginScreen();
		a.findViewById(Ids.facebook_bt).performClick();
		next(a, OUYAPlayerActivity.class);
		assertTrue(service.getDeviceData().deviceLoggedIn());
	}

	/**
	 * Registers each name as a com.google account on the shadow AccountManager, with an auth token
	 * of type ah set for it.
	 */
	private static void googleAccounts(AccountManager am, String... names) {
		for (String name : names) {
			Account account = new Account(name, "com.google");
			shadowOf(am).addAccount(account);
			am.setAuthToken(account, "ah", "token-of-" + name);
		}
	}

	@Test
	public void googleSignInWithNoneThenOneAccount() throws Exception {
		OUYAStartupActivity a = loginScreen();
		// the button is hidden on the OUYA, yet works
		a.findViewById(Ids.google_bt).performClick();
		// With no Google account on the device, the button only shows the not-supported error.
		awaitToast(a, com.drarara.android.commons.StringResources.error_google_auth_not_supported);
		googleAccounts(AccountManager.get(a), "ann@gmail.com");
		a.findViewById(Ids.google_bt).performClick();
		next(a, OUYAPlayerActivity.class);
		// Only the ending of the stored e-mail is checked, not equality.
		assertTrue(service.getDeviceData().userEmail.endsWith("ann@gmail.com"));
	}

	@Test
	public void googleSignInPicksOneOfSeveralAccounts() throws Exception {
		OUYAStartupActivity a = loginScreen();
		googleAccounts(AccountManager.get(a), "ann@gmail.com", "bob@gmail.com");
		a.findViewById(Ids.google_bt).performClick();
		// With two accounts a chooser dialog lists both; clicking position 1 picks the second one
		// added.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(com.drarara.android.commons.ViewIds.dialog_list);
		assertEquals(2, list.getCount());
		shadowOf(list).performItemClick(1);
		next(a, OUYAPlayerActivity.class);
		assertTrue(service.getDeviceData().userEmail.endsWith("bob@gmail.com"));
	}
}
