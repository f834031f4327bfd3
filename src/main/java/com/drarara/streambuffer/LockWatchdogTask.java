/*
 * Timer task that logs a severe message whenever the owner's createdTime is positive and over one
 * second old.
 */
package com.drarara.streambuffer;

import java.util.TimerTask;

final class LockWatchdogTask extends TimerTask {
	final StreamBuffer owner;

	LockWatchdogTask(StreamBuffer owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// For example, a createdTime set 1500 ms ago logs "Locked since 1500ms!".
		if ((owner.createdTime > 0) && ((System.currentTimeMillis() - owner.createdTime) > 1000)) {
			StreamBuffer.log.severe("Locked since "+(System.currentTimeMillis() - owner.createdTime) + "ms!");
		}
	}

}
