package com.drarara.android.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.drarara.android.commons.QRAuthActivity;
import com.drarara.android.tv.ouya.OUYAPlayerActivity;
import com.drarara.android.tv.ouya.OUYAStartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the welcome screen shows the QR code of the sign-in URL; approved on a signed-in device, the TV signs in. */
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
}
