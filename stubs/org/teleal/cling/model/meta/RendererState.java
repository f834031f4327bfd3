/*
 * Part of the cling stand-in (no counterpart in cling 1.0.5): the state of a stand-in media
 * renderer. It carries out the AVTransport, RenderingControl and ConnectionManager actions the
 * project sends, keeps what it was told (URI, metadata, transport state, volume, connections) and
 * the names of the actions in the order they arrived.
 */
package org.teleal.cling.model.meta;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.action.ActionInvocation;

public class RendererState {
	public static final String SINK_PROTOCOL_INFO = "http-get:*:audio/mpeg:*,http-get:*:audio/L16:*,http-get:*:audio/mp4:*,http-get:*:audio/wav:*";

	private String transportUri;
	private String transportMetadata;
	private String transportState = "NO_MEDIA_PRESENT";
	private long volume = 50;
	private int connections;
	private final List<String> actions = new ArrayList<String>();

	/** Carries the action out, setting its outputs; returns the UPnP error, or null on success. */
	public synchronized ActionFailure invoke(ActionInvocation inv) {
		String name = inv.getActionName();
		actions.add(name);
		notifyAll();
		Object instance = inv.getInput("InstanceID");
		if (instance != null && ((Number) instance).longValue() != 0) {
			return new ActionFailure(718, "Invalid InstanceID");
		}
		if (name.equals("SetAVTransportURI")) {
			String uri = (String) inv.getInput("CurrentURI");
			if (uri == null || uri.length() == 0) {
				return new ActionFailure(716, "Resource not found");
			}
			transportUri = uri;
			transportMetadata = (String) inv.getInput("CurrentURIMetaData");
			if (transportState.equals("NO_MEDIA_PRESENT")) {
				transportState = "STOPPED";
			}
		} else if (name.equals("Play")) {
			if (transportUri == null) {
				return new ActionFailure(701, "Transition not available");
			}
			transportState = "PLAYING";
		} else if (name.equals("Pause")) {
			if (!transportState.equals("PLAYING")) {
				return new ActionFailure(701, "Transition not available");
			}
			transportState = "PAUSED_PLAYBACK";
		} else if (name.equals("Stop")) {
			if (transportUri != null) {
				transportState = "STOPPED";
			}
		} else if (name.equals("GetTransportInfo")) {
			inv.setOutput("CurrentTransportState", transportState);
			inv.setOutput("CurrentTransportStatus", "OK");
			inv.setOutput("CurrentSpeed", "1");
		} else if (name.equals("GetPositionInfo")) {
			inv.setOutput("Track", Long.valueOf(transportUri == null ? 0 : 1));
			inv.setOutput("TrackDuration", "00:00:00");
			inv.setOutput("TrackMetaData", transportMetadata);
			inv.setOutput("TrackURI", transportUri);
			inv.setOutput("RelTime", "00:00:00");
		} else if (name.equals("SetVolume")) {
			long v = ((Number) inv.getInput("DesiredVolume")).longValue();
			if (v < 0 || v > 100) {
				return new ActionFailure(601, "Argument Value Out of Range");
			}
			volume = v;
		} else if (name.equals("GetProtocolInfo")) {
			inv.setOutput("Source", "");
			inv.setOutput("Sink", SINK_PROTOCOL_INFO);
		} else if (name.equals("PrepareForConnection")) {
			connections++;
			inv.setOutput("ConnectionID", Integer.valueOf(connections));
			inv.setOutput("AVTransportID", Integer.valueOf(0));
			inv.setOutput("RcsID", Integer.valueOf(0));
		} else {
			return new ActionFailure(401, "Invalid Action");
		}
		return null;
	}

	public synchronized String getTransportUri() {
		return transportUri;
	}

	public synchronized String getTransportMetadata() {
		return transportMetadata;
	}

	public synchronized String getTransportState() {
		return transportState;
	}

	public synchronized long getVolume() {
		return volume;
	}

	public synchronized List<String> getActions() {
		return new ArrayList<String>(actions);
	}

	/** Waits at most timeoutMillis until count actions have arrived; returns the actions so far. */
	public synchronized List<String> awaitActions(int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		long left;
		while (actions.size() < count && (left = end - System.currentTimeMillis()) > 0) {
			wait(left);
		}
		return getActions();
	}

	public static class ActionFailure extends Exception {
		public final int code;

		public ActionFailure(int code, String description) {
			super(description);
			this.code = code;
		}
	}
}
