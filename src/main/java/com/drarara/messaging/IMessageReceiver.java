/*
 * A runnable receive loop that can be stopped and asked whether it is still running.
 */
package com.drarara.messaging;

public interface IMessageReceiver extends Runnable {
	void shutdown();
	boolean isActive();
}
