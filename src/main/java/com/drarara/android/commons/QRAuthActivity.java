package com.drarara.android.commons;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.drarara.android.commons.backend.BackendService;
import com.drarara.android.commons.ui.dialogs.HoloDialog;
import com.drarara.util.OnAirUrlBuilder;

import java.util.logging.Logger;

public class QRAuthActivity extends FragmentActivity {

  static final Logger LOGGER = Logger.getLogger(QRAuthActivity.class.getName());

  boolean bound;
  String qrToken;

  private ServiceConnection serviceConnection = new QRAuthServiceConnection(this);

  static boolean markBound(final QRAuthActivity activity) {
    activity.bound = true;
    return true;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.splash_screen);

    // bound stays false when no URI was supplied, since nothing is bound then.
    this.bound = false;

    final Uri data = this.getIntent().getData();
    // Without a URI on this app's server only a non-cancelable dialog is shown and the service is
    // never bound, so the signed-in PUT goes to no other address.
    if (data == null || !data.toString().startsWith(OnAirUrlBuilder.serverBase() + "/")) {
      final HoloDialog dialog =
          HoloDialog.newNotCancelableInstance(QRAuthActivity.this,
              StringResources.dlg_qr_code_read_failed_title,
              StringResources.dlg_qr_code_read_failed_msg);
      dialog.setNegativeButton(StringResources.close,
          new QRAuthCloseListener(this));
      dialog.show();
    } else {
      // The full URI string is kept as the token.
      this.qrToken = data.toString();
      this.bound = bindService(new Intent(this, BackendService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unbinds only if a bind to the service is held.
    if (bound) {
      unbindService(serviceConnection);
      bound = false;
    }
  }

  protected static Class getDefaultClass() {
    // Always returns null here.
    return null;
  }
}
