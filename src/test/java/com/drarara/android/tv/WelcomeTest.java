package com.drarara.android.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drarara.android.tv.fragments.LoginFragment;
import com.drarara.android.tv.ouya.OUYAStartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The welcome pages, paged by the OUYA keys and the buttons; the last page leads to the e-mail login. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends TVHarness {

	@Test
	public void keysAndButtonsPageThroughToTheLogin() throws Exception {
		OUYAStartupActivity a = welcome();
		assertPage(a, 1);
		assertEquals(View.INVISIBLE, a.findViewById(Ids.back_btn).getVisibility());
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertPage(a, 2);
		key(a, KeyEvent.KEYCODE_BUTTON_A);
		assertPage(a, 3);
		assertEquals(a.getString(ResourceIds.normal_login_btn), ((TextView) a.findViewById(Ids.next_btn)).getText().toString());
		key(a, KeyEvent.KEYCODE_DPAD_LEFT);
		assertPage(a, 2);
		a.findViewById(Ids.back_btn).performClick();
		assertPage(a, 1);
		a.findViewById(Ids.next_btn).performClick();
		a.findViewById(Ids.next_btn).performClick();
		assertPage(a, 3);
		key(a, KeyEvent.KEYCODE_BUTTON_A);
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG));
	}

	private static void assertPage(OUYAStartupActivity a, int page) {
		int main = page == 1 ? ResourceIds.welcome_screen_1_main_txt : page == 2 ? ResourceIds.welcome_screen_2_main_txt : ResourceIds.welcome_screen_3_main_txt;
		assertEquals(a.getString(main), ((TextView) a.findViewById(Ids.main_text)).getText().toString());
	}
}
