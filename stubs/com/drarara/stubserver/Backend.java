// Stand-in for the device, player and library service of the app's server (part of StubServer).
package com.drarara.stubserver;

import com.drarara.DeviceType;
import com.drarara.messaging.control.ControllerMessage;
import com.drarara.messaging.control.MediaProviderMessage;
import com.drarara.messaging.control.OnAirMessage;
import com.drarara.messaging.control.SHConfig;
import com.drarara.messaging.control.StreamingClientMessage;
import com.drarara.messaging.control.StreamingHubMessage;
import com.drarara.messaging.model.CoverArtMsg;
import com.drarara.messaging.model.DeviceMsg;
import com.drarara.messaging.model.LibUpdateMsg;
import com.drarara.messaging.model.LibUpdateResponseMsg;
import com.drarara.messaging.model.LoginResponseMsg;
import com.drarara.messaging.model.MessageServersMsg;
import com.drarara.messaging.model.PlaySongPayload;
import com.drarara.messaging.model.PlayerQueue;
import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.messaging.model.PlayerStateMsg;
import com.drarara.messaging.model.PlaylistMsg;
import com.drarara.messaging.model.ServerStateUpdateMsg;
import com.drarara.messaging.model.SongLikeMsg;
import com.drarara.messaging.model.SongMsg;
import com.drarara.util.ApiUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the device, player and library service of the app's server (part of StubServer).
 * Per user it holds the devices that logged in (ids are assigned here), the player state (the
 * client's own PlayerStateMsg, changed by the client's own deltas), the songs the user's devices
 * uploaded and their cover art. Changes reach the user's devices through the Hub as `ui` deltas or
 * `c` state updates; playing a song sends the media provider, stream hub and streaming clients the
 * `m`, `s` and `sc` messages that make them stream it. Replies are built from the client's message
 * classes and written with the client's Gson.
 */
final class Backend {

	/** The port StreamingNode tries first for a device's HTTP stream server. */
	static final int STREAM_PORT = 9885;

	static final class Device {
		final DeviceMsg msg;
		final String user;
		String localId;
		String token;
		String pushRegId;
		String pushType;
		DeviceMsg stats;
		/** For a renderer found by a device on its network: that device. */
		Long reportedBy;
		final Set<Long> reachable = new HashSet<Long>();

		Device(long id, String user) {
			this.msg = new DeviceMsg(Long.valueOf(id), new ArrayList<DeviceType>());
			this.user = user;
		}
	}

	static final class User {
		final String email;
		final PlayerStateMsg state = new PlayerStateMsg().initDefaultValues();
		final Map<Long, SongMsg> songs = new LinkedHashMap<Long, SongMsg>();
		final Map<Long, PlaylistMsg> playlists = new LinkedHashMap<Long, PlaylistMsg>();
		final Map<Long, Set<Long>> wholeUploads = new HashMap<Long, Set<Long>>();
		long playId;
		/** The media provider streaming the current song. */
		Long playingOn;

		User(String email) {
			this.email = email;
			state.userId = email;
		}
	}

	/** Messages of one request, per device; the requester's go into the reply, the rest to the hub. */
	static final class Outbox {
		final Map<Long, List<OnAirMessage>> msgs = new LinkedHashMap<Long, List<OnAirMessage>>();
		final Map<Long, OnAirMessage> stream = new HashMap<Long, OnAirMessage>();

		List<OnAirMessage> of(Long id) {
			List<OnAirMessage> l = msgs.get(id);
			if (l == null) {
				l = new ArrayList<OnAirMessage>();
				msgs.put(id, l);
			}
			return l;
		}

		void add(Long id, OnAirMessage m) {
			of(id).add(m);
		}

		/** The one message that carries the m, s and sc parts for a device. */
		OnAirMessage stream(Long id) {
			OnAirMessage m = stream.get(id);
			if (m == null) {
				m = new OnAirMessage();
				stream.put(id, m);
				of(id).add(m);
			}
			return m;
		}
	}

	private final Gson gson = ApiUtils.createGson();
	private final Hub hub;
	private final Accounts accounts;
	private final String baseUrl;
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<Long, Device> devices = new LinkedHashMap<Long, Device>();
	private final Map<Long, byte[]> covers = new HashMap<Long, byte[]>();
	private final Random random = new Random();
	private long nextDeviceId = 1001;
	private long nextSongId = 1;
	private long nextCoverId = 1;

	Backend(Hub hub, Accounts accounts, String baseUrl) {
		this.hub = hub;
		this.accounts = accounts;
		this.baseUrl = baseUrl;
	}

	// ---- devices ----

	/** GET devices/login: the device gets its id, the hub address and the user's whole state. */
	synchronized LoginResponseMsg login(Accounts.Account a, String token, Map<String, String> p) {
		User u = user(a.email);
		Device d = own(u, parseLong(p.get("device_id")));
		String localId = p.get("local_id");
		if (d == null && localId != null) {
			for (Device x : devices.values()) {
				if (x.user.equals(u.email) && x.reportedBy == null && localId.equals(x.localId)) {
					d = x;
				}
			}
		}
		boolean isNew = d == null;
		if (isNew) {
			d = new Device(nextDeviceId++, u.email);
			devices.put(d.msg.id, d);
		}
		d.localId = localId;
		d.token = token;
		DeviceMsg m = d.msg;
		m.name = p.get("device_name");
		m.internalName = localId;
		m.ip = p.get("ip");
		m.isOnline = Boolean.TRUE;
		if (m.isStreamingTo == null) {
			m.isStreamingTo = Boolean.FALSE;
		}
		Integer ddPort = parseInt(p.get("dd_port"));
		if (ddPort != null) {
			m.deviceDiscoveryPort = ddPort;
		}
		m.roles = new ArrayList<DeviceType>();
		if (p.get("types") != null) {
			for (String t : p.get("types").split(",")) {
				try {
					m.roles.add(DeviceType.valueOf(t.trim()));
				} catch (IllegalArgumentException e) {
					// a role this server does not know
				}
			}
		}
		// What waited for the device's last session is covered by the state it gets now.
		hub.drop(channel(d.msg.id));
		Outbox out = new Outbox();
		tell(u, new PlayerStateDeltaMsg().devicesUpdate(Arrays.asList(copy(m))), out);
		deliver(out, d.msg.id);

		LoginResponseMsg r = new LoginResponseMsg();
		r.deviceId = m.id.longValue();
		r.userId = u.email;
		r.setIsTempUser(Boolean.FALSE);
		r.setFirstStart(Boolean.valueOf(isNew));
		r.messageServers = new MessageServersMsg(Collections.singletonList(baseUrl));
		r.stateUpdate = fullState(u, allTypes());
		return r;
	}

	/**
	 * devices/device_offline: the device (and the renderers it found) leave the user's online devices.
	 * A logout asked by another device (`by`) is also sent to the device, which then logs itself out.
	 */
	synchronized boolean deviceOffline(Accounts.Account a, String userParam, Long deviceId, boolean logout, Long by) {
		User u = a != null ? user(a.email) : (userParam == null || accounts.get(userParam) == null ? null : user(accounts.get(userParam).email));
		Device d = u == null ? null : own(u, deviceId);
		if (d == null) {
			return false;
		}
		Outbox out = new Outbox();
		goOffline(u, d, out);
		if (logout) {
			accounts.revoke(u.email, d.token);
			d.token = null;
			if (by != null && !by.equals(deviceId)) {
				hub.send(channel(d.msg.id), new OnAirMessage(new ControllerMessage(ControllerMessage.Command.logoutDevice)).toMessage());
			} else {
				hub.close(channel(d.msg.id));
			}
		}
		deliver(out, null);
		return true;
	}

	private void goOffline(User u, Device d, Outbox out) {
		List<Long> gone = new ArrayList<Long>();
		for (Device x : devices.values()) {
			if ((x == d || d.msg.id.equals(x.reportedBy)) && x.msg.isOnline()) {
				x.msg.isOnline = Boolean.FALSE;
				gone.add(x.msg.id);
			}
		}
		if (gone.isEmpty()) {
			return;
		}
		PlayerStateDeltaMsg delta = new PlayerStateDeltaMsg();
		for (Long id : gone) {
			delta.deviceOffline(id);
		}
		if (u.playingOn != null && gone.contains(u.playingOn)) {
			u.playingOn = null;
			delta.songStopped();
		}
		tell(u, delta, out);
	}

	/** POST devices/set_reachable_devices: ids for the renderers a device found; the device's reach. */
	synchronized String setReachableDevices(Accounts.Account a, Long deviceId, String ip, String body) {
		User u = user(a.email);
		Device rep = own(u, deviceId);
		if (rep == null) {
			throw new IllegalArgumentException("unknown device " + deviceId);
		}
		if (ip != null) {
			rep.msg.ip = ip;
		}
		Collection<DeviceMsg> found = DeviceMsg.decodeDevices(body);
		List<DeviceMsg> reply = new ArrayList<DeviceMsg>();
		List<DeviceMsg> changed = new ArrayList<DeviceMsg>();
		Set<Long> reach = new HashSet<Long>();
		if (found != null) {
			for (DeviceMsg f : found) {
				Device d = own(u, f.id);
				if (d == null && f.internalName != null) {
					for (Device x : devices.values()) {
						if (rep.msg.id.equals(x.reportedBy) && f.internalName.equals(x.msg.internalName)) {
							d = x;
						}
					}
				}
				if (d == null) {
					d = new Device(nextDeviceId++, u.email);
					d.reportedBy = rep.msg.id;
					devices.put(d.msg.id, d);
				}
				if (d.reportedBy != null) {
					f.id = d.msg.id;
					d.msg.updateFrom(f);
					if (d.msg.roles == null || d.msg.roles.isEmpty()) {
						d.msg.roles = new ArrayList<DeviceType>(Arrays.asList(DeviceType.SC));
					}
					if (!d.msg.isOnline()) {
						d.msg.isOnline = Boolean.TRUE;
						if (d.msg.isStreamingTo == null) {
							d.msg.isStreamingTo = Boolean.FALSE;
						}
						changed.add(copy(d.msg));
					}
				}
				reach.add(d.msg.id);
				reply.add(copy(d.msg));
			}
		}
		rep.reachable.clear();
		rep.reachable.addAll(reach);
		PlayerStateDeltaMsg delta = new PlayerStateDeltaMsg();
		for (Device x : devices.values()) {
			if (rep.msg.id.equals(x.reportedBy) && x.msg.isOnline() && !reach.contains(x.msg.id)) {
				x.msg.isOnline = Boolean.FALSE;
				delta.deviceOffline(x.msg.id);
			}
		}
		if (!changed.isEmpty()) {
			delta.devicesUpdate(changed);
		}
		Outbox out = new Outbox();
		if (!delta.isEmpty()) {
			tell(u, delta, out);
			// The stored device list of every device changes as well.
			ControllerMessage c = new ControllerMessage(ControllerMessage.Command.state_update);
			c.stateUpdate = new ServerStateUpdateMsg();
			c.stateUpdate.deviceUpdates = deviceCopies(u);
			for (Device x : onlineDevices(u)) {
				out.add(x.msg.id, new OnAirMessage(c));
			}
		}
		deliver(out, null);
		return DeviceMsg.encodeDevices(reply);
	}

	/** POST devices/update: the activity figures a device reports. */
	synchronized void updateStats(Accounts.Account a, Long deviceId, String body) {
		Device d = own(user(a.email), deviceId);
		if (d != null && body != null && body.length() > 0) {
			d.stats = gson.fromJson(body, DeviceMsg.class);
		}
	}

	/** PUT devices/set_gcm_info and set_adm_info: the push registration is kept with the device. */
	synchronized boolean setPushInfo(Accounts.Account a, Long deviceId, String type, String regId) {
		Device d = own(user(a.email), deviceId);
		if (d == null || regId == null) {
			return false;
		}
		d.pushType = type;
		d.pushRegId = regId;
		return true;
	}

	/** PUT devices/sync: applies the device's delta, tells the other devices, answers the asked parts. */
	synchronized ServerStateUpdateMsg sync(Accounts.Account a, Long requester, Collection<ServerStateUpdateMsg.UpdateType> types, String body) {
		User u = user(a.email);
		Outbox out = new Outbox();
		if (body != null && body.trim().length() > 0) {
			PlayerStateDeltaMsg delta = gson.fromJson(body, PlayerStateDeltaMsg.class);
			if (delta != null && !delta.isEmpty()) {
				fromClient(u, delta, out);
			}
		}
		deliver(out, requester);
		return fullState(u, types);
	}

	/** A delta a device sent: kept devices and playlists take its changes, then the state does. */
	private void fromClient(User u, PlayerStateDeltaMsg delta, Outbox out) {
		if (delta.containsChange(PlayerStateDeltaMsg.ChangeType.PLAYLIST) && delta.changedPlaylists != null) {
			for (PlaylistMsg pl : delta.changedPlaylists) {
				if (pl.id == null) {
					pl.id = Long.valueOf(nextSongId++);
				}
				if (pl.deleted != null && pl.deleted) {
					u.playlists.remove(pl.id);
				} else {
					u.playlists.put(pl.id, pl);
				}
			}
		}
		if (delta.containsChange(PlayerStateDeltaMsg.ChangeType.DEVICES) && delta.devicesDelta != null) {
			for (DeviceMsg dm : delta.devicesDelta) {
				Device d = own(u, dm.id);
				if (d != null) {
					d.msg.updateFrom(dm);
				}
			}
		}
		tell(u, delta, out);
	}

	// ---- player control ----

	/** POST backend/play_song. */
	synchronized List<String> playSong(Accounts.Account a, Long requester, Long songId, String body) {
		User u = user(a.email);
		Outbox out = new Outbox();
		if (body != null && body.trim().length() > 0) {
			PlaySongPayload payload = gson.fromJson(body, PlaySongPayload.class);
			if (payload != null && payload.playerStateUpdate != null && !payload.playerStateUpdate.isEmpty()) {
				fromClient(u, payload.playerStateUpdate, out);
			}
			if (payload != null && payload.shadowQueue != null) {
				tell(u, new PlayerStateDeltaMsg().shadowQueue(payload.shadowQueue), out);
			}
		}
		SongMsg song = songId == null ? null : u.songs.get(songId);
		if (song == null) {
			tellOne(requester, new PlayerStateDeltaMsg().userMessage("This song is not in your library."), out);
		} else {
			PlayerStateDeltaMsg delta = new PlayerStateDeltaMsg();
			int inQueue = queueIndexOf(u, song.id);
			if (inQueue >= 0) {
				delta.queue(new PlayerQueue.PlayerQueueDelta(Integer.valueOf(inQueue)));
			}
			startSong(u, song, delta, requester, true, out);
		}
		return deliver(out, requester);
	}

	/** POST player_ctrl/skip_next: the next song of queue, shadow queue, shuffle or library. */
	synchronized List<String> skipNext(Accounts.Account a, Long requester, boolean afterEnd, Long seamlessNext) {
		User u = user(a.email);
		Outbox out = new Outbox();
		PlayerStateDeltaMsg delta = new PlayerStateDeltaMsg();
		SongMsg next;
		if (seamlessNext != null && u.songs.containsKey(seamlessNext)) {
			next = u.songs.get(seamlessNext);
			int inQueue = queueIndexOf(u, next.id);
			if (inQueue >= 0) {
				delta.queue(new PlayerQueue.PlayerQueueDelta(Integer.valueOf(inQueue)));
			}
			// The media provider already streams it; only the state moves on.
			u.playId++;
			tell(u, delta.newSong(next.copy(true), Integer.valueOf(0)), out);
		} else {
			next = pick(u, 1, delta);
			if (next == null) {
				stop(u, delta, out);
			} else {
				startSong(u, next, delta, requester, !afterEnd, out);
			}
		}
		return deliver(out, requester);
	}

	/** POST backend/skip_to_previous: the song before, or the current one again after 5 s of it. */
	synchronized List<String> skipToPrevious(Accounts.Account a, Long requester) {
		User u = user(a.email);
		Outbox out = new Outbox();
		PlayerStateDeltaMsg delta = new PlayerStateDeltaMsg();
		SongMsg current = current(u);
		u.state.calculateSecondsElapsed();
		Integer elapsed = u.state.playbackSecondsElapsed;
		SongMsg prev = current != null && elapsed != null && elapsed.intValue() > 5 ? null : pick(u, -1, delta);
		if (prev == null) {
			prev = current;
		}
		if (prev == null) {
			tellOne(requester, new PlayerStateDeltaMsg().userMessage("Nothing to play."), out);
		} else {
			startSong(u, prev, delta, requester, true, out);
		}
		return deliver(out, requester);
	}

	/** POST backend/toggle_pause; without `paused` the state flips. */
	synchronized List<String> togglePause(Accounts.Account a, Long requester, Boolean paused) {
		User u = user(a.email);
		Outbox out = new Outbox();
		boolean pause = paused != null ? paused.booleanValue() : u.state.isPlaying();
		SongMsg current = current(u);
		if (current == null || u.playingOn == null) {
			if (!pause) {
				PlayerStateDeltaMsg delta = new PlayerStateDeltaMsg();
				SongMsg next = current != null && playable(u, current) ? current : pick(u, 1, delta);
				if (next != null) {
					startSong(u, next, delta, requester, true, out);
				} else {
					tellOne(requester, new PlayerStateDeltaMsg().userMessage("Nothing to play."), out);
				}
			} else {
				tell(u, new PlayerStateDeltaMsg().songPaused(true), out);
			}
			return deliver(out, requester);
		}
		tell(u, new PlayerStateDeltaMsg().songPaused(pause), out);
		Device mp = devices.get(u.playingOn);
		MediaProviderMessage m = new MediaProviderMessage(MediaProviderMessage.Command.changePlaybackState);
		m.newPlaybackState = pause ? PlayerStateMsg.PlaybackState.PAUSED : PlayerStateMsg.PlaybackState.PLAYING;
		OnAirMessage toMp = out.stream(mp.msg.id);
		toMp.m = m;
		toMp.s = new StreamingHubMessage().setPaused(Boolean.valueOf(pause)).setForSong(current.id, Long.valueOf(u.playId));
		for (Device t : streamTargets(u)) {
			if (!hubServes(mp, t)) {
				StreamingClientMessage sc = new StreamingClientMessage(StreamingClientMessage.Command.pause);
				sc.paused = Boolean.valueOf(pause);
				out.stream(t.msg.id).sc = sc;
			}
		}
		return deliver(out, requester);
	}

	/** PUT backend/set_volume for one device. */
	synchronized List<String> setVolume(Accounts.Account a, Long requester, Byte volume, Long deviceId) {
		User u = user(a.email);
		Outbox out = new Outbox();
		Device d = own(u, deviceId != null ? deviceId : requester);
		if (d == null || volume == null) {
			throw new IllegalArgumentException("unknown device or no volume");
		}
		d.msg.volume = Byte.valueOf(ApiUtils.clampPercent(volume));
		tell(u, new PlayerStateDeltaMsg().devicesUpdate(Arrays.asList(copy(d.msg))), out);
		Device mp = u.playingOn == null ? null : devices.get(u.playingOn);
		if (mp != null && hubServes(mp, d)) {
			StreamingHubMessage s = new StreamingHubMessage(StreamingHubMessage.Command.setVolume);
			s.volumeByDevice = new HashMap<Long, Byte>();
			s.volumeByDevice.put(d.msg.id, d.msg.volume);
			out.stream(mp.msg.id).s = s;
		} else if (d.reportedBy == null) {
			StreamingClientMessage sc = new StreamingClientMessage(StreamingClientMessage.Command.setVolume);
			sc.volume = d.msg.volume;
			out.stream(d.msg.id).sc = sc;
		}
		return deliver(out, requester);
	}

	/** POST backend/set_streaming_clients: the devices that play what the user plays. */
	synchronized List<String> setStreamingClients(Accounts.Account a, Long requester, Collection<Long> ids) {
		User u = user(a.email);
		Outbox out = new Outbox();
		List<Device> before = streamTargets(u);
		List<DeviceMsg> changed = new ArrayList<DeviceMsg>();
		for (Device d : onlineDevices(u)) {
			if (d.msg.hasRole(DeviceType.SC)) {
				boolean on = ids.contains(d.msg.id);
				if (d.msg.isStreamingTo() != on) {
					d.msg.isStreamingTo = Boolean.valueOf(on);
					changed.add(copy(d.msg));
				}
			}
		}
		if (!changed.isEmpty()) {
			tell(u, new PlayerStateDeltaMsg().devicesUpdate(changed), out);
		}
		SongMsg current = current(u);
		Device mp = u.playingOn == null ? null : devices.get(u.playingOn);
		if (mp != null && current != null) {
			List<Device> now = streamTargets(u);
			StreamingHubMessage s = new StreamingHubMessage();
			s.setSHConfig(hubConfig(mp, now, current.id, u.playId));
			s.setForSong(current.id, Long.valueOf(u.playId));
			out.stream(mp.msg.id).s = s;
			for (Device t : now) {
				if (!before.contains(t) && !hubServes(mp, t)) {
					out.stream(t.msg.id).sc = playUrl(mp, current.id, u.playId, t);
				}
			}
			for (Device t : before) {
				if (!now.contains(t) && !hubServes(mp, t) && t.reportedBy == null) {
					out.stream(t.msg.id).sc = new StreamingClientMessage(StreamingClientMessage.Command.stop);
				}
			}
		}
		return deliver(out, requester);
	}

	/** Makes the song the current one and has its media provider stream it to the targets. */
	private void startSong(User u, SongMsg song, PlayerStateDeltaMsg delta, Long requester, boolean userTriggered, Outbox out) {
		Device mp = mediaProvider(u, song);
		if (mp == null) {
			tellOne(requester, new PlayerStateDeltaMsg().userMessage("Device that contains the song is offline."), out);
			return;
		}
		long playId = ++u.playId;
		// another device's song stops the provider of the song before, and its end-of-song timer
		Device before = u.playingOn == null ? null : devices.get(u.playingOn);
		if (before != null && before != mp) {
			out.stream(before.msg.id).m = new MediaProviderMessage(MediaProviderMessage.Command.shutDown);
		}
		u.playingOn = mp.msg.id;
		List<Device> targets = streamTargets(u);
		if (targets.isEmpty()) {
			Device pick = requester != null && own(u, requester) != null && own(u, requester).msg.hasRole(DeviceType.SC) ? own(u, requester)
					: (mp.msg.hasRole(DeviceType.SC) ? mp : null);
			if (pick != null) {
				pick.msg.isStreamingTo = Boolean.TRUE;
				delta.devicesUpdate(Arrays.asList(copy(pick.msg)));
				targets.add(pick);
			}
		}
		tell(u, delta.newSong(song.copy(true), Integer.valueOf(0)), out);

		SHConfig cfg = hubConfig(mp, targets, song.id, playId);
		MediaProviderMessage m = new MediaProviderMessage().playSong(song.id.longValue(), playId).userTriggered(userTriggered);
		m.newSHConfig = new HashMap<Long, SHConfig>();
		m.newSHConfig.put(mp.msg.id, cfg);
		PlayerStateDeltaMsg probe = new PlayerStateDeltaMsg();
		SongMsg after = pickFrom(u, song, 1, probe);
		if (after != null) {
			m.addNextSong(after.id.longValue());
		}
		StreamingHubMessage s = new StreamingHubMessage();
		s.setSHConfig(cfg);
		s.setForSong(song.id, Long.valueOf(playId));
		// the started song plays, also where the hub was paused before
		s.setPaused(Boolean.FALSE);
		s.volumeByDevice = volumes(targets);
		OnAirMessage toMp = out.stream(mp.msg.id);
		toMp.m = m;
		toMp.s = s;
		for (Device t : targets) {
			if (!hubServes(mp, t)) {
				out.stream(t.msg.id).sc = playUrl(mp, song.id, playId, t);
			}
		}
	}

	private void stop(User u, PlayerStateDeltaMsg delta, Outbox out) {
		Device mp = u.playingOn == null ? null : devices.get(u.playingOn);
		u.playingOn = null;
		tell(u, delta.songStopped(), out);
		if (mp != null) {
			out.stream(mp.msg.id).m = new MediaProviderMessage(MediaProviderMessage.Command.shutDown);
		}
	}

	/** The hub of the media provider serves itself and the devices it reported reachable. */
	private static boolean hubServes(Device mp, Device t) {
		return t.msg.id.equals(mp.msg.id) || mp.reachable.contains(t.msg.id);
	}

	private static SHConfig hubConfig(Device mp, List<Device> targets, Long songId, long playId) {
		SHConfig cfg = new SHConfig();
		cfg.destinationIds = new ArrayList<Long>();
		for (Device t : targets) {
			if (hubServes(mp, t)) {
				cfg.destinationIds.add(t.msg.id);
			}
		}
		cfg.forSongId = songId;
		cfg.forSongPlayId = Long.valueOf(playId);
		return cfg;
	}

	/** A client the hub cannot reach pulls the stream from the provider's HTTP stream server. */
	private static StreamingClientMessage playUrl(Device mp, Long songId, long playId, Device t) {
		StreamingClientMessage sc = new StreamingClientMessage(StreamingClientMessage.Command.playUrl);
		sc.serverUrl = "http://" + (mp.msg.ip == null ? "127.0.0.1" : mp.msg.ip) + ":" + STREAM_PORT + "/DraraRa?media_id=" + songId
				+ "&play_id=" + playId + "&device_id=" + t.msg.id;
		sc.volume = t.msg.volume;
		return sc;
	}

	private static Map<Long, Byte> volumes(List<Device> targets) {
		Map<Long, Byte> v = new HashMap<Long, Byte>();
		for (Device t : targets) {
			if (t.msg.volume != null) {
				v.put(t.msg.id, t.msg.volume);
			}
		}
		return v.isEmpty() ? null : v;
	}

	private List<Device> streamTargets(User u) {
		List<Device> l = new ArrayList<Device>();
		for (Device d : onlineDevices(u)) {
			if (d.msg.hasRole(DeviceType.SC) && d.msg.isStreamingTo()) {
				l.add(d);
			}
		}
		return l;
	}

	/** An online media provider among the song's libraries. */
	private Device mediaProvider(User u, SongMsg song) {
		for (Long lib : ApiUtils.parseLongArray(song.libIds)) {
			Device d = own(u, lib);
			if (d != null && d.msg.isOnline() && d.msg.hasRole(DeviceType.MP)) {
				return d;
			}
		}
		return null;
	}

	private boolean playable(User u, SongMsg s) {
		return mediaProvider(u, s) != null;
	}

	private SongMsg current(User u) {
		SongMsg c = u.state.currentlyPlayingSong;
		return c == null || c.id == null ? null : u.songs.get(c.id);
	}

	private int queueIndexOf(User u, Long songId) {
		List<Long> ids = u.state.getPlayerQueue().ids;
		if (ids == null) {
			return -1;
		}
		int pos = u.state.getPlayerQueue().getPosition();
		for (int i = Math.max(0, pos); i < ids.size(); i++) {
			if (songId.equals(ids.get(i))) {
				return i;
			}
		}
		return ids.indexOf(songId);
	}

	private SongMsg pick(User u, int step, PlayerStateDeltaMsg delta) {
		return pickFrom(u, current(u), step, delta);
	}

	/** The song before or after `from`: in the queue, else the shadow queue, else at random with shuffle, else in library order. */
	private SongMsg pickFrom(User u, SongMsg from, int step, PlayerStateDeltaMsg delta) {
		PlayerQueue q = u.state.getPlayerQueue();
		if (q.ids != null && !q.ids.isEmpty()) {
			int pos = from != null && q.getPosition() >= 0 && q.getPosition() < q.ids.size() && from.id.equals(q.ids.get(q.getPosition())) ? q.getPosition()
					: (from == null ? -1 : q.ids.indexOf(from.id));
			if (pos >= 0 || from == null) {
				for (int i = pos + step; i >= 0 && i < q.ids.size(); i += step) {
					SongMsg s = u.songs.get(q.ids.get(i));
					if (s != null && playable(u, s)) {
						delta.queue(new PlayerQueue.PlayerQueueDelta(Integer.valueOf(i)));
						return s;
					}
				}
			}
		}
		List<Long> shadow = u.state.shadowQueue;
		if (shadow != null && from != null && shadow.contains(from.id)) {
			for (int i = shadow.indexOf(from.id) + step; i >= 0 && i < shadow.size(); i += step) {
				SongMsg s = u.songs.get(shadow.get(i));
				if (s != null && playable(u, s)) {
					return s;
				}
			}
		}
		List<SongMsg> all = new ArrayList<SongMsg>();
		for (SongMsg s : u.songs.values()) {
			if (playable(u, s) && (from == null || !s.id.equals(from.id))) {
				all.add(s);
			}
		}
		if (all.isEmpty()) {
			return null;
		}
		if (u.state.isShuffle() && step > 0) {
			return all.get(random.nextInt(all.size()));
		}
		if (from != null) {
			all.add(from);
		}
		Collections.sort(all, LIBRARY_ORDER);
		int at = from == null ? -1 : all.indexOf(from);
		if (from == null && step < 0) {
			return null;
		}
		int i = at + step;
		return i >= 0 && i < all.size() && (from == null || !all.get(i).id.equals(from.id)) ? all.get(i) : null;
	}

	private static final Comparator<SongMsg> LIBRARY_ORDER = new Comparator<SongMsg>() {
		@Override
		public int compare(SongMsg a, SongMsg b) {
			int c = a.getArtist().compareToIgnoreCase(b.getArtist());
			if (c == 0) c = a.getAlbum().compareToIgnoreCase(b.getAlbum());
			if (c == 0) c = num(a.discNo) - num(b.discNo);
			if (c == 0) c = num(a.trackNo) - num(b.trackNo);
			if (c == 0) c = String.valueOf(a.title).compareToIgnoreCase(String.valueOf(b.title));
			if (c == 0) c = a.id.compareTo(b.id);
			return c;
		}

		private int num(Integer i) {
			return i == null ? 0 : i.intValue();
		}
	};

	// ---- library ----

	/** PUT lib/update: the uploaded songs become (or leave) the user's library. */
	synchronized LibUpdateResponseMsg libUpdate(Accounts.Account a, Long libId, String body) {
		User u = user(a.email);
		Device lib = own(u, libId);
		if (lib == null) {
			throw new IllegalArgumentException("unknown library " + libId);
		}
		LibUpdateMsg msg = gson.fromJson(body, LibUpdateMsg.class);
		boolean whole = msg.wholeLibrary != null && msg.wholeLibrary;
		boolean incomplete = msg.incompleteUpdate != null && msg.incompleteUpdate;
		Set<Long> seen = null;
		if (whole) {
			seen = u.wholeUploads.get(libId);
			if (seen == null) {
				seen = new HashSet<Long>();
				u.wholeUploads.put(libId, seen);
			}
		}
		List<long[]> mapping = new ArrayList<long[]>();
		List<SongMsg> changed = new ArrayList<SongMsg>();
		List<SongMsg> noCover = new ArrayList<SongMsg>();
		if (msg.changedSongs != null) {
			for (SongMsg s : msg.changedSongs) {
				if (s.isDeleted()) {
					SongMsg old = s.id != null ? u.songs.get(s.id) : same(u, s);
					if (old != null) {
						changed.add(removeLibrary(u, old, libId));
					}
					continue;
				}
				SongMsg song = same(u, s);
				if (song == null) {
					song = gson.fromJson(gson.toJson(s), SongMsg.class);
					song.id = Long.valueOf(nextSongId++);
					song.temporaryInternalId = null;
					song.libIds = null;
					u.songs.put(song.id, song);
				}
				Set<Long> libs = new java.util.LinkedHashSet<Long>(Arrays.asList(ApiUtils.parseLongArray(song.libIds)));
				libs.add(libId);
				song.libIds = ApiUtils.joinStrings(libs, ";");
				if (s.temporaryInternalId != null) {
					mapping.add(new long[] { song.id.longValue(), s.temporaryInternalId.longValue() });
				}
				if (seen != null) {
					seen.add(song.id);
				}
				if (song.imageUrl == null) {
					// the client finds its local art by the hash it sent
					SongMsg c = song.copy(true);
					c.localCoverArtHash = s.localCoverArtHash;
					noCover.add(c);
				}
				changed.add(song.copy(true));
			}
		}
		if (whole && !incomplete) {
			for (SongMsg s : new ArrayList<SongMsg>(u.songs.values())) {
				if (!seen.contains(s.id) && Arrays.asList(ApiUtils.parseLongArray(s.libIds)).contains(libId)) {
					changed.add(removeLibrary(u, s, libId));
				}
			}
			u.wholeUploads.remove(libId);
		}
		LibUpdateResponseMsg r = new LibUpdateResponseMsg();
		r.initIdMapping(mapping.size());
		for (long[] m : mapping) {
			r.addIdMapping(m[0], m[1]);
		}
		r.songsWithoutCoverArt = noCover;
		Outbox out = new Outbox();
		tell(u, new PlayerStateDeltaMsg().libraryChange(changed).deviceLibUpdating(copy(lib.msg), Boolean.valueOf(!incomplete)), out);
		deliver(out, null);
		return r;
	}

	/** The library leaves the song; a song left in no library is deleted. */
	private SongMsg removeLibrary(User u, SongMsg song, Long libId) {
		List<Long> libs = new ArrayList<Long>(Arrays.asList(ApiUtils.parseLongArray(song.libIds)));
		libs.remove(libId);
		song.libIds = ApiUtils.joinStrings(libs, ";");
		SongMsg c = song.copy(true);
		if (libs.isEmpty()) {
			u.songs.remove(song.id);
			c.deleted = Boolean.TRUE;
		}
		return c;
	}

	/** The stored song with the same artist, album, title and track as s. */
	private SongMsg same(User u, SongMsg s) {
		String key = SongMsg.computeMetadataHash(s.artist, s.album, s.title, s.time);
		for (SongMsg x : u.songs.values()) {
			if (key.equals(SongMsg.computeMetadataHash(x.artist, x.album, x.title, x.time)) && eq(x.trackNo, s.trackNo) && eq(x.discNo, s.discNo)) {
				return x;
			}
		}
		return null;
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/** POST lib/uploaded_cover_art: the image becomes the cover of the album's songs. */
	synchronized CoverArtMsg uploadCoverArt(Accounts.Account a, String mediaIds, String album, String artist, byte[] image) {
		User u = user(a.email);
		if (image == null || image.length == 0) {
			throw new IllegalArgumentException("no image");
		}
		long id = nextCoverId++;
		covers.put(Long.valueOf(id), image);
		String url = baseUrl + "/coverart/" + id;
		Set<Long> affected = new java.util.LinkedHashSet<Long>();
		if (mediaIds != null) {
			for (String m : mediaIds.split(",")) {
				Long sid = parseLong(m.trim());
				if (sid != null && u.songs.containsKey(sid)) {
					affected.add(sid);
				}
			}
		}
		for (SongMsg s : u.songs.values()) {
			if (album != null && artist != null && album.equalsIgnoreCase(s.album) && artist.equalsIgnoreCase(s.artist)) {
				affected.add(s.id);
			}
		}
		for (Long sid : affected) {
			u.songs.get(sid).imageUrl = url;
			u.songs.get(sid).imageId = Long.valueOf(id);
		}
		Outbox out = new Outbox();
		PlayerStateDeltaMsg delta = new PlayerStateDeltaMsg();
		delta.coverArtUpdate(url, new ArrayList<Long>(affected), album, artist);
		tell(u, delta, out);
		deliver(out, null);
		CoverArtMsg c = new CoverArtMsg(image.length);
		c.id = Long.valueOf(id);
		c.downloadUrl = url;
		return c;
	}

	synchronized byte[] coverArt(long id) {
		return covers.get(Long.valueOf(id));
	}

	// ---- QR sign-in ----

	/** user/auth_qr: the waiting device gets a temp token for the approving user through the hub. */
	void approveQr(Accounts.Account a, String qrDeviceId) {
		com.drarara.messaging.model.SignInResponseMsg r = new com.drarara.messaging.model.SignInResponseMsg();
		r.token = accounts.issueTempToken(a);
		r.userId = a.email;
		hub.send(qrDeviceId, gson.toJson(r));
	}

	boolean ownsDevice(String user, Long deviceId) {
		synchronized (this) {
			Device d = deviceId == null ? null : devices.get(deviceId);
			return d != null && user != null && d.user.equalsIgnoreCase(user.trim()) && d.reportedBy == null;
		}
	}

	// ---- state and delivery ----

	private ServerStateUpdateMsg fullState(User u, Collection<ServerStateUpdateMsg.UpdateType> types) {
		ServerStateUpdateMsg r = new ServerStateUpdateMsg();
		if (types == null) {
			return r;
		}
		if (types.contains(ServerStateUpdateMsg.UpdateType.playerState)) {
			u.state.calculateSecondsElapsed();
			r.playerStateUpdate = gson.fromJson(gson.toJson(u.state), PlayerStateMsg.class);
		}
		if (types.contains(ServerStateUpdateMsg.UpdateType.devices)) {
			r.deviceUpdates = deviceCopies(u);
		}
		if (types.contains(ServerStateUpdateMsg.UpdateType.library)) {
			r.libraryUpdates = new LibUpdateMsg();
			r.libraryUpdates.wholeLibrary = Boolean.TRUE;
			r.libraryUpdates.incompleteUpdate = Boolean.FALSE;
			r.libraryUpdates.changedSongs = new ArrayList<SongMsg>();
			for (SongMsg s : u.songs.values()) {
				r.libraryUpdates.changedSongs.add(s.copy(true));
			}
		}
		if (types.contains(ServerStateUpdateMsg.UpdateType.playlist)) {
			r.playlistUpdates = new ArrayList<PlaylistMsg>(u.playlists.values());
		}
		if (types.contains(ServerStateUpdateMsg.UpdateType.songLikes)) {
			r.songLikeUpdates = new ArrayList<SongLikeMsg>();
		}
		return r;
	}

	private static Collection<ServerStateUpdateMsg.UpdateType> allTypes() {
		return Arrays.asList(ServerStateUpdateMsg.UpdateType.values());
	}

	private List<DeviceMsg> deviceCopies(User u) {
		List<DeviceMsg> l = new ArrayList<DeviceMsg>();
		for (Device d : devices.values()) {
			if (d.user.equals(u.email)) {
				l.add(copy(d.msg));
			}
		}
		return l;
	}

	/** Applies the delta to the user's state and queues it as `ui` for each online device. */
	private void tell(User u, PlayerStateDeltaMsg delta, Outbox out) {
		u.state.applyDelta(gson.fromJson(gson.toJson(delta), PlayerStateDeltaMsg.class));
		for (Device d : onlineDevices(u)) {
			if (d.reportedBy == null) {
				out.add(d.msg.id, new OnAirMessage(delta));
			}
		}
	}

	private static void tellOne(Long requester, PlayerStateDeltaMsg delta, Outbox out) {
		if (requester != null) {
			out.add(requester, new OnAirMessage(delta));
		}
	}

	/** Sends each device its lines through the hub and returns the requester's for the reply. */
	private List<String> deliver(Outbox out, Long requester) {
		List<String> mine = new ArrayList<String>();
		for (Map.Entry<Long, List<OnAirMessage>> e : out.msgs.entrySet()) {
			for (OnAirMessage m : e.getValue()) {
				String line = m.toMessage();
				if (e.getKey().equals(requester)) {
					mine.add(line);
				} else {
					hub.send(channel(e.getKey()), line);
				}
			}
		}
		return mine;
	}

	private List<Device> onlineDevices(User u) {
		List<Device> l = new ArrayList<Device>();
		for (Device d : devices.values()) {
			if (d.user.equals(u.email) && d.msg.isOnline()) {
				l.add(d);
			}
		}
		return l;
	}

	private User user(String email) {
		String key = email.trim().toLowerCase();
		User u = users.get(key);
		if (u == null) {
			u = new User(email);
			users.put(key, u);
		}
		return u;
	}

	private Device own(User u, Long id) {
		Device d = id == null ? null : devices.get(id);
		return d != null && u != null && d.user.equals(u.email) ? d : null;
	}

	static String channel(Long deviceId) {
		return String.valueOf(deviceId);
	}

	static DeviceMsg copy(DeviceMsg d) {
		DeviceMsg c = new DeviceMsg(d.id, null);
		c.updateFrom(d);
		c.roles = d.roles == null ? null : new ArrayList<DeviceType>(d.roles);
		return c;
	}

	static Long parseLong(String s) {
		try {
			return s == null || s.length() == 0 ? null : Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static Integer parseInt(String s) {
		try {
			return s == null || s.length() == 0 ? null : Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
