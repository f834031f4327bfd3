package com.drarara.streambuffer;

/**
 * Starts the thread of the owning receiver.
 */
final class ThreadStarter implements Runnable {

	/**
	 * A Thread can be started only once, so running this twice throws IllegalThreadStateException.
	 */
	final Receiver owner;

	ThreadStarter(final Receiver owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.thread.start();
	}
}
