/*
 * Drives the shared startup screens through a small AbsStartupActivity subclass under Robolectric:
 * the welcome pager shown with its data warning, the login, forgot-password and sign-up dialogs, a
 * recreation while the reset dialog is open, and the connection speed dialog. Helpers find a
 * dialog's views by fragment tag, type into fields and click buttons, and idle the main looper
 * after a dialog click so that posted work runs before the next assertion. Accounts, the service
 * and awaitTrue come from TVHarness, and awaitTrue is used for every condition that settles only
 * after background or server work.
 */
package com.drarara.android.commons.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarara.android.commons.AbsStartupActivity;
import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.ViewIds;
import com.drarara.android.commons.dialogs.ConnectionSpeedDialogFragment;
import com.drarara.android.commons.dialogs.DataWarningDialogFragment;
import com.drarara.android.commons.dialogs.ForgotPwdDialogFragment;
import com.drarara.android.commons.dialogs.LoginDialogFragment;
import com.drarara.android.commons.dialogs.SignUpDialogFragment;
import com.drarara.android.commons.fragments.WelcomeFragment;
import com.drarara.android.tv.TVHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The commons screens another app gets by extending AbsStartupActivity: the data warning, the
 * phone welcome pager, the login, forgot password and sign-up dialogs, the connection speed test.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonsScreensTest extends TVHarness {

	/** A phone app's startup screen: the welcome pager first; signed in, it is done. */
	public static class PhoneStartup extends AbsStartupActivity {
		/**
		 * Set by onStartupFinished; tests wait for it together with isFinishing to know that
		 * sign-in or sign-up completed.
		 */
		boolean started;

		@Override
		protected void onStartupFinished() {
			started = true;
		}

		@Override
		protected Fragment createInitialFragment() {
			// Added under WelcomeFragment.TAG, so tests can reach the pager fragment and, through
			// its child fragment manager, the login and sign-up dialogs it opens.
			return new WelcomeFragment();
		}

		@Override
		protected String getInitialFragmentTag() {
			return WelcomeFragment.TAG;
		}
	}

	/**
	 * Builds the activity through resume, then waits until both the welcome fragment and the data
	 * warning dialog are attached; callers accept or decline the warning next.
	 */
	private static PhoneStartup welcomeAfterDataWarning() throws Exception {
		PhoneStartup a = Robolectric.buildActivity(PhoneStartup.class).setup().get();
		awaitTrue("welcome and data warning", () -> a.getSupportFragmentManager().findFragmentByTag(WelcomeFragment.TAG) != null
				&& a.getSupportFragmentManager().findFragmentByTag(DataWarningDialogFragment.TAG) != null);
		return a;
	}

	/**
	 * Returns the dialog window's decor view so findViewById reaches the dialog's own fields; the
	 * fragment must already be added and showing, or the cast or getDialog fails.
	 */
	private static View dialogView(FragmentManager fm, String tag) {
		return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
	}

	private static void type(View root, int field, String text) {
		((EditText) root.findViewById(field)).setText(text);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Idling the main looper runs whatever the click posted, such as a dismissal or a fragment
	 * transaction, before the caller asserts.
	 */
	private static void click(Dialog d, int button) {
		d.findViewById(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void welcomePagerLoginAndForgotPassword() throws Exception {
		// The account must exist on the server for the later password login to succeed.
		accountOnServer("ann@example.com");
		PhoneStartup a = welcomeAfterDataWarning();
		// Accepting the data warning records the data_warning flag in the device data, which the
		// next line waits for.
		click(ShadowDialog.getLatestDialog(), ViewIds.dialog_positive_button);
		awaitTrue("data warning accepted", () -> service.getDeviceData().isFlagSet("data_warning"));

		ViewPager pager = (ViewPager) a.findViewById(ViewIds.view_pager);
		// The welcome pager has three pages; page 0 is the one whose text and buttons are checked
		// below.
		assertEquals(3, pager.getAdapter().getCount());
		View page = pager.getChildAt(0);
		assertEquals(a.getString(StringResources.welcome_text_01), text(page, ViewIds.text));
		// The sign-up-why button opens a plain dialog that its positive button dismisses.
		page.findViewById(ViewIds.bt_sign_up_why).performClick();
		Dialog why = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(StringResources.sign_up_why), text(why.getWindow().getDecorView(), ViewIds.dialog_title));
		click(why, ViewIds.dialog_positive_button);
		assertFalse(why.isShowing());

		page.findViewById(ViewIds.bt_login).performClick();
		// The login dialog lives in the welcome fragment's child manager, so that manager's
		// pending transactions must run before the dialog can be found.
		FragmentManager child = a.getSupportFragmentManager().findFragmentByTag(WelcomeFragment.TAG).getChildFragmentManager();
		child.executePendingTransactions();
		View login = dialogView(child, LoginDialogFragment.TAG);
		type(login, ViewIds.email, "ann@example.com");
		// With only the e-mail typed, the authorize button stays disabled.
		assertFalse(login.findViewById(ViewIds.authorize_bt).isEnabled());
		// The link opens the forgot-password dialog in the activity's manager, prefilled with the
		// typed e-mail and marked valid.
		login.findViewById(ViewIds.forgot_pwd_or_terms_of_usage).performClick();
		a.getSupportFragmentManager().executePendingTransactions();
		View forgot = dialogView(a.getSupportFragmentManager(), ForgotPwdDialogFragment.TAG);
		assertEquals("ann@example.com", text(forgot, ViewIds.forgot_email));
		assertEquals(a.getString(StringResources.email_valid), text(forgot, ViewIds.email_validity));
		forgot.findViewById(ViewIds.bt_send_reset_pwd_email).performClick();
		awaitTrue("reset sent", () -> a.getString(StringResources.reset_password_sent_success).equals(ShadowToast.getTextOfLatestToast()));

		// the login dialog comes back with the e-mail
		a.getSupportFragmentManager().executePendingTransactions();
		// After the reset is sent, the login dialog is looked up in the activity's manager rather
		// than the child manager, with the typed e-mail kept.
		login = dialogView(a.getSupportFragmentManager(), LoginDialogFragment.TAG);
		assertEquals("ann@example.com", text(login, ViewIds.email));
		type(login, ViewIds.password, PASSWORD);
		// E-mail and password both filled enable the authorize button.
		assertTrue(login.findViewById(ViewIds.authorize_bt).isEnabled());
		login.findViewById(ViewIds.authorize_bt).performClick();
		awaitTrue("signed in", () -> a.started && a.isFinishing());
		// A finished sign-in leaves no login dialog behind.
		assertNull(a.getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.TAG));
	}

	@Test
	public void resetDialogKeptOverRecreationOpensNoLoginDialog() throws Exception {
		// setup runs create, start and resume, so the dialog below is shown on a live activity.
		ActivityController<PhoneStartup> c = Robolectric.buildActivity(PhoneStartup.class).setup();
		ForgotPwdDialogFragment.newInstance("ann@example.com").show(c.get().getSupportFragmentManager(), ForgotPwdDialogFragment.TAG);
		c.get().getSupportFragmentManager().executePendingTransactions();
		// Recreation destroys and rebuilds the activity; the reset dialog must be restored from
		// saved state, and startup must not add a login dialog on top of it.
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(c.get().getSupportFragmentManager().findFragmentByTag(ForgotPwdDialogFragment.TAG));
		assertNull(c.get().getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.TAG));
	}

	/**
	 * The phone-sized portrait screen and native graphics give real text measurement, so the line
	 * counts and widths checked below reflect an actual layout.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void signUpChecksEmailAndPasswordQualityAndMatch() throws Exception {
		PhoneStartup a = welcomeAfterDataWarning();
		click(ShadowDialog.getLatestDialog(), ViewIds.dialog_positive_button);
		((ViewPager) a.findViewById(ViewIds.view_pager)).getChildAt(0).findViewById(ViewIds.bt_sign_up).performClick();
		FragmentManager child = a.getSupportFragmentManager().findFragmentByTag(WelcomeFragment.TAG).getChildFragmentManager();
		child.executePendingTransactions();
		View s = dialogView(child, SignUpDialogFragment.TAG);
		// on a phone the fields show an e-mail address and a password, the buttons their names on one line
		type(s, ViewIds.email, "ann.smith@example.com");
		type(s, ViewIds.password, "Abc123xyZ9q");
		// Idling lets layout run, so getLayout and getWidth are set before measuring.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Each field or button must fit on one line, and that line must be no wider than the view
		// minus its left and right padding.
		for (int field : new int[] { ViewIds.email, ViewIds.password, ViewIds.bt_sign_up_fb, ViewIds.bt_sign_up_ggl }) {
			TextView v = (TextView) s.findViewById(field);
			assertTrue(v.getText() + " shown whole", v.getLineCount() == 1
					&& v.getLayout().getLineWidth(0) <= v.getWidth() - v.getTotalPaddingLeft() - v.getTotalPaddingRight());
		}
		// An address without a top-level domain is marked invalid; adding one makes it valid.
		type(s, ViewIds.email, "ann@example");
		assertEquals(a.getString(StringResources.email_invalid), text(s, ViewIds.email_validity));
		type(s, ViewIds.email, "ann@example.com");
		assertEquals(a.getString(StringResources.email_valid), text(s, ViewIds.email_validity));
		type(s, ViewIds.name, "Ann");
		// Expected quality per password, looked up by string name: six lowercase letters and
		// digits are weak, eight mixed-case characters okay, eleven strong.
		String[][] quality = { { "abc123", "pwd_weak" }, { "Abc123xy", "pwd_okay" }, { "Abc123xyZ9q", "pwd_strong" } };
		for (String[] q : quality) {
			type(s, ViewIds.password, q[0]);
			// The password itself is the assertion message, so a failure names the input that was
			// rated wrongly.
			assertEquals(q[0], a.getString(a.getResources().getIdentifier(q[1], "string", a.getPackageName())), text(s, ViewIds.pwd_quality));
		}
		// The confirmation differs by its last character: not matched, and the authorize button
		// stays disabled.
		type(s, ViewIds.password_confirm, "Abc123xyZ9");
		assertEquals(a.getString(StringResources.pwd_not_matched), text(s, ViewIds.pwd_match));
		assertFalse(s.findViewById(ViewIds.authorize_bt).isEnabled());
		type(s, ViewIds.password_confirm, "Abc123xyZ9q");
		assertEquals(a.getString(StringResources.pwd_matched), text(s, ViewIds.pwd_match));

		// The terms link starts an activity for the site home URL, captured by the shadow instead
		// of being launched.
		s.findViewById(ViewIds.forgot_pwd_or_terms_of_usage).performClick();
		Intent terms = shadowOf(a).getNextStartedActivity();
		assertEquals(a.getString(StringResources.onair_site_home), terms.getDataString());

		// Signing up stores the typed e-mail in the device data once the activity has finished.
		s.findViewById(ViewIds.authorize_bt).performClick();
		awaitTrue("signed up", () -> a.started && a.isFinishing());
		assertEquals("ann@example.com", service.getDeviceData().userEmail);
	}

	@Test
	public void declinedDataWarningClosesAndSpeedTestEnds() throws Exception {
		PhoneStartup a = welcomeAfterDataWarning();
		// The speed dialog is shown over the welcome screen while the data warning is still open.
		new ConnectionSpeedDialogFragment().show(a.getSupportFragmentManager(), ConnectionSpeedDialogFragment.TAG);
		a.getSupportFragmentManager().executePendingTransactions();
		assertEquals(a.getString(StringResources.conn_speed_dlg_title), text(dialogView(a.getSupportFragmentManager(), ConnectionSpeedDialogFragment.TAG), ViewIds.dialog_title));
		// the test file comes fast from this machine: the dialog closes without a slow-connection message
		awaitTrue("speed test", () -> a.getSupportFragmentManager().findFragmentByTag(ConnectionSpeedDialogFragment.TAG) == null);
		// A fast download shows no toast.
		assertNull(ShadowToast.getTextOfLatestToast());

		// Declining the data warning finishes the startup activity.
		click(((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(DataWarningDialogFragment.TAG)).getDialog(), ViewIds.dialog_negative_button);
		assertTrue(a.isFinishing());
	}
}
