package com.drarara.device;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PortFinder {
	private static final Logger logger = Logger.getLogger(PortFinder.class.getName());

	/**
	 * Ports handed out are remembered for the life of the class and never returned again.
	 */
	private static Collection<Integer> usedPorts = new ArrayList();
	public static int findFreePort() {
		int randomPort = -1;
		for (int attemptNo = 0; attemptNo < 50000; attemptNo++) {
			randomPort = 1024 + (int) (Math.random() * 60000.0);
			// skip ports up to 1024
			try {
				if (!usedPorts.contains(randomPort) && randomPort >= 1024 + 1) {
					// test connecting to the port. if no exception, something is
					// listening already
					new Socket("127.0.0.1", randomPort).close();
				}
			}
			// a refused connection means the port is free
			catch (ConnectException ce) {
				if (logger.isLoggable(Level.FINER)) {
					logger.finer("checked " + attemptNo + "ports to find a free one:" + randomPort);
				}
				usedPorts.add(randomPort);
				return randomPort;
			}
			// other IOExceptions also count as a free port when they report a refused connection
			catch (IOException io) {
				// Matches on the exception text, which must contain "refused".
				if (io.getMessage().contains("refused")) {
					if (logger.isLoggable(Level.FINER)) {
						logger.finer("checked " + attemptNo + "ports to find a free one:" + randomPort);
					}
					usedPorts.add(randomPort);
					return randomPort;
				}
			}
		}
		// All attempts used up; callers get an unchecked exception.
		logger.severe("scanned 60000 ports and was unable to find free one");
		throw new RuntimeException("scanned 60000 ports and was unable to find free one");
	}
}
