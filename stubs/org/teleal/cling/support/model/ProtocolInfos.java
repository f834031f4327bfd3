/*
 * Stand-in for cling 1.0.5's org.teleal.cling.support.model.ProtocolInfos: a comma separated list
 * of protocol infos.
 */
package org.teleal.cling.support.model;

import java.util.ArrayList;

public class ProtocolInfos extends ArrayList<ProtocolInfo> {

	public ProtocolInfos(String s) {
		if (s != null) {
			for (String part : s.split(",")) {
				if (part.trim().length() > 0) {
					add(new ProtocolInfo(part));
				}
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (ProtocolInfo p : this) {
			sb.append(sb.length() == 0 ? "" : ",").append(p);
		}
		return sb.toString();
	}
}
