/*
 * Timer task that runs housekeeping over every registered StreamBuffer while holding the shared
 * instances set. A buffer that cannot take its lock is logged and skipped. A buffer whose
 * housekeeping is interrupted is dropped from the set, and other errors are logged without
 * stopping the pass.
 */
package com.drarara.streambuffer;

import com.drarara.logging.LogFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TimerTask;

final class HousekeepingTask extends TimerTask {
	
	final StreamBuffer buffer;

	HousekeepingTask(final StreamBuffer buffer) {
		super();
		this.buffer = buffer;
	}
	
	@Override
	public final void run() {
		// Holding the set's monitor keeps other threads from adding or removing buffers during the
		// pass, which iterator.remove depends on.
		synchronized (StreamBuffer.instances) {
			final Collection<StreamBuffer> skipped = new ArrayList<StreamBuffer>();
			boolean interrupted = false;

			for (final Iterator<StreamBuffer> iterator = StreamBuffer.instances.iterator(); iterator.hasNext();) {
				try {
					final StreamBuffer BUFFER = iterator.next();
					// A false result means the buffer could not get its lock, so that buffer is
					// left untouched this round.
					if (!BUFFER.housekeep()) {
						skipped.add(BUFFER);
						StreamBuffer.log.warning("skipping housekeeping because unable to obtain lock");
					}
				} catch (final InterruptedException ex) {
					LogFormatter.logSevere(StreamBuffer.log, ex, "Stopping Streambuffer!");
					// An interrupted buffer leaves the set and the flag is restored after the pass.
					// The remaining buffers are still processed.
					iterator.remove();
					interrupted = true;
				} catch (final Throwable t) {
					LogFormatter.logSevere(StreamBuffer.log, t, "Error housekeeping!");
				}
			}
			if (interrupted) {
				// Re-sets the interrupt flag that was swallowed while handling the caught
				// exceptions, so the timer thread can still see it.
				Thread.currentThread().interrupt();
			}
		}
	}
}
