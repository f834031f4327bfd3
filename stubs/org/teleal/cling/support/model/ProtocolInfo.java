/*
 * Stand-in for cling 1.0.5's org.teleal.cling.support.model.ProtocolInfo: a DLNA protocol info
 * string "protocol:network:contentFormat:additionalInfo".
 */
package org.teleal.cling.support.model;

public class ProtocolInfo {
	private final String protocol;
	private final String network;
	private final String contentFormat;
	private final String additionalInfo;

	public ProtocolInfo(String s) {
		String[] p = s.trim().split(":", 4);
		if (p.length != 4) {
			throw new IllegalArgumentException("Can't parse ProtocolInfo string: " + s);
		}
		protocol = p[0];
		network = p[1];
		contentFormat = p[2];
		additionalInfo = p[3];
	}

	@Override
	public String toString() {
		return protocol + ":" + network + ":" + contentFormat + ":" + additionalInfo;
	}
}
