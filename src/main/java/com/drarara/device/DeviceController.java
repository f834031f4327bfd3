/*
 * Bridges hub control messages and local player reports to one StreamManager built per device. The
 * constructor registers the controller with the client handlers, onHubMessage turns each message's
 * commands into session calls in a fixed order, and onPlayerState copies the local playing state
 * into the session's pause flag. disconnect shuts the session down.
 */
package com.drarara.device;

import com.drarara.ClientHandlers;
import com.drarara.StateToggle;
import com.drarara.StreamSource;
import com.drarara.StreamingHubListener;
import com.drarara.streambuffer.StreamManager;
import com.drarara.messaging.control.StreamingHubMessage;
import com.drarara.messaging.control.StreamingHubMessage.Command;
import com.drarara.messaging.model.PlayerStateMsg;
import com.drarara.messaging.model.PlayerStateMsg.PlaybackState;
import com.drarara.streamUtils.NextSongMarker;
import com.drarara.streamingClient.ReachableDeviceManager;
import com.drarara.util.ApiUtils;

import java.util.Map;
import java.util.logging.Logger;

/** Takes care of handling the back end messages and generating local player messages. */
public class DeviceController implements StreamingHubListener {
	private static final Logger LOG = Logger.getLogger(DeviceController.class.getName());

	protected ClientHandlers playerState;
	protected StreamManager session;

	public DeviceController(Long deviceId, ReachableDeviceManager devices,
			ClientHandlers handlers) {
		this.playerState = handlers;
		if (playerState != null) {
			// Registering here is what routes hub messages from the handlers into onHubMessage.
			playerState.setHubListener(this);
		}
		// getBufferSize is called from the constructor, so an override runs before the subclass's
		// own fields are set.
		session = new StreamManager(deviceId, devices, "device " + deviceId, getBufferSize(), handlers);
	}

	@Override
	public final void onHubMessage(StreamingHubMessage parse) {
		if (parse == null || parse.commands == null || parse.commands.length == 0) {
			LOG.severe("invalid message received! " + ApiUtils.createGson().toJson(parse));
			return;
		}
		if (parse.containsCommand(Command.setVolume) && parse.volumeByDevice != null) {
			for (Map.Entry<Long, Byte> entry : parse.volumeByDevice.entrySet()) {
				session.setVolume(entry.getKey(), entry.getValue());
			}
		}
		if (parse.containsCommand(Command.pause)) {
			// A pause command without a paused value is treated as a pause.
			boolean pause = parse.paused == null ? true : parse.paused;
			NextSongMarker marker = null;
			// A marker is built only when resuming with both song ids present, and its other two
			// fields stay null.
			if (parse.forSongId != null && parse.forSongPlayId != null && !pause) {
				marker = new NextSongMarker(parse.forSongId, parse.forSongPlayId, null, null);
			}
			session.setPaused(pause, true, marker);
		}
		// When a message carries both newStreamingDestinations and switchOnRelay, only the new
		// configuration is applied.
		if (parse.containsCommand(Command.newStreamingDestinations)) {
			session.applyConfig(parse.getSHConfig(), parse.volumeByDevice, true);
		} else if (parse.containsCommand(Command.switchOnRelay)) {
			session.startRelay(parse.getRelayServerUrl());
		}
		// This runs after the relay start, so a message with both relay commands ends with the
		// relay cleared.
		if (parse.containsCommand(Command.switchOffRelay)) {
			session.clearRelay();
		}
		// Every message without shutDown, volume-only or pause-only ones included, switches the
		// server to the message's input URL.
		if (parse.containsCommand(Command.shutDown)) {
			session.stopPlayback();
		} else {
			session.switchServer(parse.getInputUrl(), parse.isDirectInput());
		}
	}

	protected int getBufferSize()
	{
		// 20 * 1024 * 1024 = 20971520 bytes, so 20 MiB.
		return 20971520;
	}

	@Override
	public final void onSource(StreamSource source) {
		this.session.setCallback(source);

	}

	public final void onPlayerState(PlayerStateMsg parse) {
		if (parse != null && parse.playbackState != null) {
			// Any state other than PLAYING counts as paused; unlike the hub path, this passes
			// false and no marker.
			session.setPaused(
					!parse.playbackState.equals(PlaybackState.PLAYING), false, null);
		}
	}

	public final void disconnect() {
		session.shutdown();
		playerState = null;
	}

	public final void setStatusListener(StateToggle listener) {
		session.setListener(listener);
	}
}
