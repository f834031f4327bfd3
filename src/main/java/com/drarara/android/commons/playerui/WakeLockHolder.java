package com.drarara.android.commons.playerui;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.drarara.GateListener;

/**
 * Utility class that can be used to wrap a {@link GateListener}, holding or releasing a partial
 * {@link WakeLock} depending on the state of the gate. 
 */
public final class WakeLockHolder implements GateListener {

	private WakeLock wakeLock;

	/**
	 * Creates a new wake lock holder.
	 * @param context Context to get the power service from.
	 * @param name String to identify the wake lock.
	 */
	public WakeLockHolder(Context context, String name) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name); 
	}

	@Override
	public final void onEnter() {
		// Wake locks are reference-counted by default. Checking isHeld keeps repeated onEnter
		// calls from stacking acquires that a single onExit would not release.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	@Override
	public final void onExit() {
		// Releasing a lock that is not held throws, so this check makes extra onExit calls
		// harmless.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

}
