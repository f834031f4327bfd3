/*
 * Thread that keeps handing its receiver, wrapped, to a StreamSink through send() until it is
 * interrupted or a send fails. It always removes the wrapper from the sink on exit. shutdown()
 * cuts the wrapper off from the receiver and points the thread at StreamBuffer.devNullBuffer, so
 * the final remove goes there.
 */
package com.drarara.streambuffer;

import com.drarara.StreamSink;
import com.drarara.logging.LogFormatter;

import java.io.IOException;

public final class ReceiverThread extends Thread {
	protected ReceiverWrapper wrapper;
	StreamSink listener;

    public ReceiverThread(StreamSink listener, Receiver owner) {
		super(owner.name + " ReceiverThread");
		this.listener = listener;
		this.wrapper = new ReceiverWrapper(owner);
	}

	@Override
	public final void run() {
		try {
			while (!interrupted()) {
				try {
					listener.send(wrapper);
				} catch (IOException e) {
					// An IOException ends the loop as a normal disconnect, logged at info level
					// only.
					Receiver.LOG.info("listener dropped off: " + e.getMessage());
					break;
				} catch (Exception e) {
					// an interrupt ends the loop quietly
					if (e instanceof InterruptedException) {
						break;
					}
					LogFormatter.logSevere(Receiver.LOG, e, "unexpected error in ReceiverThread! ");
					break;
				}
			}
		} finally {
			listener.remove(wrapper);
		}
	}

	public final void shutdown() {
		// Detaching first makes writes through this wrapper throw IOException, even if send is
		// still running.
		wrapper.detach();
		listener.remove(wrapper);
		// The finally block in run reads listener, so after shutdown its remove call goes to
		// devNullBuffer.
		listener = StreamBuffer.devNullBuffer;

		if (isAlive()) {
		    interrupt();
		}
	}
}
