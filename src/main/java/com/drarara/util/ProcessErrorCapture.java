package com.drarara.util;

import com.drarara.ResultCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Logger;

/**
 * Separate thread that consumes the subprocess error output and, if set, sends it to a {@link ResultCallback}.
 */
final class ProcessErrorCapture extends Thread {
	/**
	 * Drains the process's error stream; an unread pipe can fill up and block the subprocess.
	 */
	final Logger logger;
	final Process process;
	final ResultCallback listener;
	final String processName;

	/**
	 * Creates a new <code>ProcessErrorCapture</code> thread instance with the provided
	 * name.
	 * 
	 * @param threadName
	 *            The thread name which will be set prior to execution.
	 * @param process
	 *            The process whose error output is captured.
	 * @param processName
	 *            The process's informal name
	 * @param parentLogger
	 *            The logger to write to
	 * @param listener
	 *            The result listener to parse events in the process's output.
	 */
	ProcessErrorCapture(String threadName, Process process,
			String processName, Logger parentLogger, ResultCallback listener) {
		super(threadName);

		this.process = process;
		this.processName = processName;
		this.logger = parentLogger;
		this.listener = listener;
	}

	/** Entry point to execute the thread as specified by
	 * {@link java.lang.Thread#run()}. Continuously reads the process's error
	 * stream, writes any lines returned to the logger's SEVERE level, and passes
	 * them to the listener. The capture ends when the stream is closed or
	 * reaches end-of-stream. */
	@Override
	public final void run() {
		// Decodes with the platform default charset.
		BufferedReader output = new BufferedReader(new InputStreamReader(
				process.getErrorStream()));

		try {
			String line;
			// The loop ends at end-of-stream, which follows when the process closes its error
			// output.
			while ((line = output.readLine()) != null) {
				String msg = "process " + processName + " error: " + line;
				// The log gets the raw line, while the listener gets it prefixed with the process
				// name.
				logger.severe(line);

				if (listener != null)
					listener.handleResult(msg);
			}
		} catch (IOException e) {
			// nothing to do here... process possibly dead
		} finally {
			// Logged however the loop ended, including after an IOException.
			logger.warning("End process output capture for " + processName);
		}
	}
}
