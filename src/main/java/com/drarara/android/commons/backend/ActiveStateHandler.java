/*
 * Turns the service's active flag into side effects. Becoming active puts the service in the
 * foreground, marks it running, takes the wake lock and starts background tracking on the stream
 * log. Becoming inactive undoes each of these steps.
 */
package com.drarara.android.commons.backend;

import android.os.PowerManager;

import com.drarara.StateToggle;

final class ActiveStateHandler extends StateToggle {

    final BackendService service;
    final PowerManager.WakeLock wakeLock;

    ActiveStateHandler(BackendService service, PowerManager.WakeLock wakeLock) {
        this.service = service;
        this.wakeLock = wakeLock;
    }

    @Override
    public final void onActiveChanged(boolean active) {
        BackendService.logger.info("BackendService is now " + (active ? "ACTIVE" : "INACTIVE"));

        BackendService.setForeground(service, active);
        service.running = active;
        if (active) {
            wakeLock.acquire();

            // A missing tracker is skipped in both states.
            if (service.streamLog != null) {
                service.streamLog.beginBackground();
            }

        } else {
            // Releasing a wake lock that is not held throws. The check means an inactive call
            // without an earlier active call leaves the lock alone.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }

            if (service.streamLog != null) {
                service.streamLog.endBackground();
            }
        }
    }
}
