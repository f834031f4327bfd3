/*
 * Envelope for server state changes: it carries either inline updates (player state, devices, song
 * likes, library, playlists) or a list of update types that the receiver should fetch instead.
 * optimizeSize serializes the message and, past a size limit, swaps every inline part for a
 * matching fetch hint. fromJson never throws and returns an empty message when parsing fails.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;
import com.drarara.util.ApiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Logger;

/**
 * Small wrapper class for server state updates.
 */
public class ServerStateUpdateMsg {

	public static enum UpdateType {
		library, devices, playerState, songLikes, playlist
	};

	private static final Logger logger = Logger.getLogger(ServerStateUpdateMsg.class.getName());

	@Expose
	public PlayerStateMsg playerStateUpdate;

	@Expose
	public Collection<DeviceMsg> deviceUpdates;

	@Expose
	public Collection<SongLikeMsg> songLikeUpdates;

	@Expose
	public LibUpdateMsg libraryUpdates;

	@Expose
	public Collection<PlaylistMsg> playlistUpdates;

	@Expose
	public Collection<UpdateType> getFromServer;

	public ServerStateUpdateMsg() {
	}

	/**
	 * Update hint to fetch the most recent server state.
	 * 
	 * @param updateTypes
	 */
	public ServerStateUpdateMsg(UpdateType... updateTypes) {
		if (updateTypes != null) {
			// Arrays.asList gives a fixed-size list; optimizeSize replaces it with a new list
			// rather than adding to it.
			getFromServer = Arrays.asList(updateTypes);
		}
	}

	public ServerStateUpdateMsg(PlayerStateMsg updateState) {
		this.playerStateUpdate = updateState;
	}

	/**
	 * Predict the message size, and if too large send a hint to fetch instead
	 * (getFromServer).
	 */
	public void optimizeSize() {
		String json = ApiUtils.createGson().toJson(this);
		// The limit counts characters of the JSON string, not encoded bytes.
		if (json.length() > 3072) {
			logger.info("replacing inline message of size " + json.length() + " with 'getFromServer' request.");
			// Any hints already present are discarded; only the parts that were set inline are
			// listed, in this order: library, devices, playerState, playlist, songLikes.
			getFromServer = new ArrayList<>();
			if (libraryUpdates != null) {
				libraryUpdates = null;
				getFromServer.add(UpdateType.library);
			}
			if (deviceUpdates != null) {
				deviceUpdates = null;
				getFromServer.add(UpdateType.devices);
			}
			if (playerStateUpdate != null) {
				playerStateUpdate = null;
				getFromServer.add(UpdateType.playerState);
			}
			if (playlistUpdates != null) {
				playlistUpdates = null;
				getFromServer.add(UpdateType.playlist);
			}
			if (this.songLikeUpdates != null) {
				songLikeUpdates = null;
				getFromServer.add(UpdateType.songLikes);
			}
		}
	}

	public static ServerStateUpdateMsg fromJson(String json) {
		ServerStateUpdateMsg msg = null;
		try {
			msg = ApiUtils.createGson().fromJson(json, ServerStateUpdateMsg.class);
		} catch (Exception ex) {
			// The whole input is logged, and the returned message has every field null.
			logger.severe("server state update error: " + json);
			msg = new ServerStateUpdateMsg();
		}
		return msg;
	}
}
