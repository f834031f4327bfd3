package com.drarara.util;

import com.drarara.ResultCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Logger;

/**
 * Separate thread that consumes the subprocess output and, if set, sends it to a {@link ResultCallback}.
 */
final class ProcessOutputCapture extends Thread {
	/**
	 * Runs until the stream it reads reaches end-of-stream or fails.
	 */
	final Process process;
	final String processName;
	final Logger logger;
	final ResultCallback listener;

	/**
	 * Creates a new <code>ProcessOutputCapture</code> thread instance with the
	 * provided name.
	 * 
	 * @param threadName
	 *            The thread name which will be set prior to execution.
	 * @param process
	 *            The process whose output is captured.
	 * @param processName
	 *            The process' informal name
	 * @param parentLogger
	 *            The logger to write to
	 * @param listener
	 *            The result listener to parse events in the process's output.
	 */
	ProcessOutputCapture(String threadName, Process process,
			String processName, Logger parentLogger, ResultCallback listener) {
		super(threadName);

		this.process = process;
		this.processName = processName;
		this.logger = parentLogger;
		this.listener = listener;
	}

	/** Entry point to execute the thread as specified by
	 * {@link java.lang.Thread#run()}. Continuously reads the process's standard
	 * output stream, writes any lines returned to the logger's INFO level, and passes
	 * them to the listener. The capture ends when the stream is closed or
	 * reaches end-of-stream. */
	@Override
	public final void run() {
		// Reads the standard output with the platform default charset.
		BufferedReader output = new BufferedReader(new InputStreamReader(
				process.getInputStream()));

		try {
			String line;
			while ((line = output.readLine()) != null) {
				String msg = "process " + processName + " says: " + line;
				// The logger and the listener both receive the same prefixed message.
				logger.info(msg);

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
