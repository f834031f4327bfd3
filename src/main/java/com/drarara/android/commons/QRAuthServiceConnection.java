/*
 * Reacts to a bound service connection on behalf of QRAuthActivity. Once connected, it marks the
 * activity bound and asks the backend service whether this device is logged in. If not, it shows a
 * dialog that cannot be cancelled and offers only a close button, which finishes the activity
 * through LoginFailDismissListener. If so, it shows an info message and queues a PUT whose result
 * QRLoginCallback handles. Losing the connection logs a warning and finishes the activity.
 */
package com.drarara.android.commons;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.drarara.android.commons.backend.BackendBinder;
import com.drarara.android.commons.playerui.MessageHelper;
import com.drarara.android.commons.ui.dialogs.HoloDialog;
import com.drarara.util.HttpRequestQueue;

final class QRAuthServiceConnection
implements ServiceConnection {
    final QRAuthActivity activity;

    QRAuthServiceConnection(QRAuthActivity qRAuthActivity) {
        this.activity = qRAuthActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        HoloDialog holoDialog;
        // Marked bound before either branch, so onDestroy unbinds after both outcomes.
        QRAuthActivity.markBound(this.activity);
        // A remote login can only be confirmed from a device that is itself logged in.
        if (!((BackendBinder)iBinder).getService().getDeviceData().deviceLoggedIn()) {
            holoDialog = HoloDialog.newNotCancelableInstance(this.activity, StringResources.dlg_remote_login_fail_title, StringResources.dlg_remote_login_fail_msg);
            holoDialog.setNegativeButton(StringResources.close, new LoginFailDismissListener(this));
            QRAuthActivity.getDefaultClass();
            holoDialog.show();
        } else {
            MessageHelper.showInfo(this.activity, StringResources.remote_device_login);
            // The activity is not finished on this branch; QRLoginCallback finishes it once the
            // PUT succeeds or fails, so it stays open until then.
            HttpRequestQueue.getInstance(true).enqueuePutWithBody(this.activity.qrToken, "", new QRLoginCallback(this));
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        QRAuthActivity.LOGGER.warning("Service disconnected when trying to bind to " + QRAuthActivity.class.getSimpleName());
        this.activity.finish();
    }
}
