/*
 * While the dialog is resumed, a background thread calls checkSpeed, which downloads a test file
 * byte by byte, computes bytes per second and, below 30720, posts UiPostRunnable to the UI thread.
 * The dialog is then dismissed unless the thread was interrupted. onResume starts a new thread
 * each time and onPause interrupts the current one, so a check restarts from scratch after every
 * pause.
 */
package com.drarara.android.commons.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.ui.dialogs.HoloDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

/**
 * Checks the connection speed while a dialog is shown, and reacts on the UI thread when the connection is slow.
 */
public class ConnectionSpeedDialogFragment extends DialogFragment {

    /** TAG. */
    public static final String TAG = ConnectionSpeedDialogFragment.class.getName();

    /**
     * Shared by checkSpeed and logFailure, both of which run on the background thread.
     */
    static final Logger LOG = Logger.getLogger(TAG);

    /**
     * Replaced by a new thread on every onResume and interrupted in onPause.
     */
    private Thread speedThread;

    /** constructor. */
    public ConnectionSpeedDialogFragment() {
        // required
    }

    /**
     * Downloads a test file, measures the speed and dismisses the dialog.
     * @param fragment dialog fragment
     */
    static void checkSpeed(final ConnectionSpeedDialogFragment fragment) {
        int bytesRead = 0;
        LOG.info("Connection speed check started...");
        InputStream stream = null;
        try {
            // The host comes from the system property com.drarara.filesHost, falling back to the
            // default URL when that property is unset.
            final URLConnection connection = new URL(System.getProperty("com.drarara.filesHost", "https://files.example") + "/speed_test_dummy.txt")
                    .openConnection();
            // Turns off caching so the bytes counted come from the network and not from a cached
            // copy.
            connection.setUseCaches(false);
            stream = connection.getInputStream();
            // The clock starts after the stream opens, so connection setup is excluded and only
            // the body transfer is timed.
            final long start = System.currentTimeMillis();
            while (!Thread.currentThread().isInterrupted() && stream.read() != -1) {
                bytesRead++;
            }
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            final long elapsed = System.currentTimeMillis() - start;
            // bytes per second
            final long speed = bytesRead * 1000L / (elapsed == 0L ? 1L : elapsed);
            final Activity activity = fragment.getActivity();
            // below 30 KB/s
            if (activity != null && speed < 30720L) {
                activity.runOnUiThread(new UiPostRunnable(fragment, activity));
            }
            LOG.info("Connection speed check ended successfully...");
        } catch (MalformedURLException cause) {
            logFailure(cause);
        } catch (IOException cause) {
            logFailure(cause);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    // ignore
                }
            }
            // Dismisses after success and after failure alike, unless the check was interrupted.
            if (!Thread.currentThread().isInterrupted()) {
                fragment.dismiss();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return HoloDialog.newInstance(getActivity(), StringResources.conn_speed_dlg_title, StringResources.conn_speed_dlg_msg);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Always set by the onResume that precedes this pause.
        speedThread.interrupt();
    }

    @Override public void onResume() {
        super.onResume();

        speedThread = new Thread(new SpeedTestRunnable(this));
        speedThread.start();
    }

    /**
     * Logs a warning and prints the stack trace; the caller still dismisses the dialog in its
     * finally block.
     */
    static void logFailure(final Exception cause) {
        LOG.warning("Connection speed check failed...");
        cause.printStackTrace();
    }
}
