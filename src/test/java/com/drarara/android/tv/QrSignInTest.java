package com.drarara.android.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarara.android.commons.QRAuthActivity;
import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.ViewIds;
import com.drarara.android.tv.ouya.OUYAPlayerActivity;
import com.drarara.android.tv.ouya.OUYAStartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The welcome screen shows the QR code of the sign-in URL; approved on a signed-in device, the TV signs in. */
@RunWith(RobolectricTestRunner.class)
public class QrSignInTest extends TVHarness {

	@Test
	public void approvedQrCodeSignsTheTvIn() throws Exception {
		OUYAStartupActivity tv = welcome();
		tv.findViewById(Ids.next_btn).performClick();
		tv.findViewById(Ids.next_btn).performClick();
		ImageView qr = (ImageView) tv.findViewById(Ids.qr_code_img);
		awaitTrue("QR code", () -> qr.getVisibility() == View.VISIBLE);
		assertNotNull(qr.getDrawable());
		String url = System.getProperty("test.scannedQrCode");
		assertTrue(url, url.startsWith(server.baseUrl() + "/user/auth_qr?device_id=QR_"));

		// The phone's part runs in this same app: its device signs in and opens the scanned URL.
		signUp("ann@example.com");
		logIn();
		QRAuthActivity phone = Robolectric.buildActivity(QRAuthActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
		awaitTrue("approval", phone::isFinishing);

		next(tv, OUYAPlayerActivity.class);
		assertTrue(tv.isFinishing());
		assertEquals("ann@example.com", service.getDeviceData().userEmail);
	}

	private static void assertFailureDialogCloses(QRAuthActivity phone, int title) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(phone.getString(title), ((TextView) d.findViewById(ViewIds.dialog_title)).getText().toString());
		d.findViewById(ViewIds.dialog_negative_button).performClick();
		assertTrue(phone.isFinishing());
	}

	@Test
	public void phoneWithoutUrlOrSessionCannotApprove() throws Exception {
		// a phone that read no URL, or one off this app's server, or that is not signed in, cannot approve
		assertFailureDialogCloses(Robolectric.buildActivity(QRAuthActivity.class).setup().get(), StringResources.dlg_qr_code_read_failed_title);
		assertFailureDialogCloses(Robolectric.buildActivity(QRAuthActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/user/auth_qr?device_id=QR_1"))).setup().get(), StringResources.dlg_qr_code_read_failed_title);
		assertFailureDialogCloses(Robolectric.buildActivity(QRAuthActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + "/user/auth_qr?device_id=QR_1"))).setup().get(), StringResources.dlg_remote_login_fail_title);
	}
}
