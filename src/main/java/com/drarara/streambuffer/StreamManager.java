/*
 * Drives one stream session's outputs: local renderers, push receivers such as the relay channel,
 * and synchronous groups. applyConfig reconciles these lists with the destination ids in an
 * SHConfig by stopping outputs that are no longer listed, keeping live ones, and opening new ones
 * found through the device finder. notifyNewSong sends each song to all current outputs, and
 * setPaused forwards pause state to them. Public state-changing entry points are synchronized on
 * the manager, and the relay receiver also lives in pushReceivers.
 */
package com.drarara.streambuffer;

import com.drarara.Device;
import com.drarara.ClientHandlers;
import com.drarara.Lease;
import com.drarara.StateToggle;
import com.drarara.StreamChannel;
import com.drarara.StreamSource;
import com.drarara.messaging.control.SHConfig;
import com.drarara.messaging.model.SongMsg;
import com.drarara.playback.StreamSession;
import com.drarara.playback.TrackSource;
import com.drarara.streamUtils.NextSongMarker;
import com.drarara.streamingClient.DebugPrinter;
import com.drarara.streamingClient.ReachableDeviceManager;
import com.drarara.streamingClient.discovery.LocalPlayerController;
import com.drarara.util.ApiUtils;
import com.drarara.util.NetworkHelper;
import com.drarara.util.OnAirUrlBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Manages the distribution of a stream to renderers and push receivers and offers an API to start the
 * distribution, pause/resume it and shut it down.
 */
public class StreamManager {
	protected static final HashMap<String,StreamingNode> sessionsByKey = new HashMap<String,StreamingNode>();
	protected StreamingNode registry;
	protected ReachableDeviceManager deviceFinder = null;
	protected Long selfId;
	protected int sessionId;
	protected Collection<StreamSession> renderers = new ArrayList<StreamSession>(); // used to notify about new songs and dispatch the stream
	protected Collection<Lease> pushReceivers = new ArrayList<Lease>(); // used to notify about new songs
	/**
	 * Maps a group key to the TrackSource that feeds the whole group. A group is dropped as a unit
	 * as soon as any member id leaves the destinations.
	 */
	protected Map<Integer,TrackSource> groups = new HashMap<Integer,TrackSource>();
	static final Logger log = Logger.getLogger(StreamManager.class.getName());
	private RelayConnection currentConnection;
	protected StateToggle listener;
	protected String name;
	private boolean paused;
	/**
	 * Counts the requested destinations including the relay placeholder. The listener is active
	 * only while this is above zero and playback is not paused.
	 */
	private int destinationCount;
	protected SHConfig config;
	protected ClientHandlers songProvider;
	protected RelayChannel relayReceiver;
	/**
	 * Zero means the code has not been computed yet.
	 */
	private static int cachedCode;
	private NextSongMarker lastMarker;

	/**
	 * Each manager built here gets its own new StreamingNode.
	 */
	public StreamManager(final Long selfId, final ReachableDeviceManager deviceFinder, final String streamId, final int sessionId, final ClientHandlers songProvider) {
		this(new StreamingNode(), selfId, deviceFinder, streamId, sessionId, songProvider);
	}


	private StreamManager(final StreamingNode registry, final Long selfId, final ReachableDeviceManager deviceFinder, final String streamId, final int sessionId, final ClientHandlers songProvider) {
		this.name = streamId;
		// A default config exists from the start, so clearRelay can clear relayServerUrl before
		// any config has been applied.
		config = new SHConfig();
		this.selfId = selfId;
		this.deviceFinder = deviceFinder;
		this.sessionId = sessionId;
		this.songProvider = songProvider;
		registry.initialize(sessionId, this, streamId);
	}

	/**
	 * Reconciles outputs with the new destination set. Example: destinationIds [5,7],
	 * destinationSHs [9] and a relay URL give [5,7,9,-1] and destinationCount 4. If a renderer at
	 * 5 exists and one at 3 exists, the one at 3 is reset and removed and liveIds becomes {5}.
	 * Only [7,9] then go to findTargets to be opened.
	 */
	public final synchronized void applyConfig(SHConfig shConfig, final Map<Long, Byte> volumes, final boolean playAgain) {
		log.info("Applying SH Config: " + ApiUtils.createGson().toJson(shConfig));
		final StreamingNode dispatcher = registry;

		NextSongMarker upcomingSong = null;

		// The marker is built only when both the song id and the play id are set. Otherwise new
		// outputs are registered without a song.
		if (shConfig.forSongId != null && shConfig.forSongPlayId != null) {
			upcomingSong = new NextSongMarker(shConfig.forSongId, shConfig.forSongPlayId, null, null);
		}

		// destination update code
		final List<Long> destinationsIds = new ArrayList<Long>();
		final Collection<Long> liveIds = new HashSet<Long>();

		if (shConfig.destinationIds != null) {
			destinationsIds.addAll(shConfig.destinationIds);
		}

		if (shConfig.destinationSHs != null) {
			destinationsIds.addAll(shConfig.destinationSHs);
		}

		// -1 stands for the relay, so the relay counts toward destinationCount and a push receiver
		// at position -1 survives the cleanup below.
		if (shConfig.relayServerUrl != null) {
			// deliver to relay (using ID=-1)
			destinationsIds.add(-1L);
		} else {
			// Without a relay URL, any existing relay receiver is removed from pushReceivers and
			// released.
			clearRelay();
		}

		this.destinationCount = destinationsIds.size();

		if (this.listener != null) {
			this.listener.setActive(this.destinationCount > 0 && !this.paused);
		}

		// clean old renders (stop playback)
		for (final Iterator<StreamSession> iterator = this.renderers.iterator(); iterator
				.hasNext();) {
			final StreamSession renderer = iterator.next();
			if (!destinationsIds.contains(renderer.getPosition())) {
				renderer.reset();
				iterator.remove();
			} else {
				liveIds.add(renderer.getPosition());
			}
		}

		// clean old devices (stop playback)
		for (final Iterator<Lease> iterator = this.pushReceivers.iterator(); iterator.hasNext();) {
			final Lease managedReceiver = iterator.next();
			final long position = managedReceiver.getStartTime();
			if (!destinationsIds.contains(position)) {
				managedReceiver.release();
				iterator.remove();
			} else {
				liveIds.add(position);
			}
		}

		// clean old sources (stop playback)
		for (final Iterator<Map.Entry<Integer, TrackSource>> iterator = this.groups.entrySet().iterator(); iterator.hasNext();) {
			final Map.Entry<Integer, TrackSource> entry = iterator.next();
			final TrackSource sender = entry.getValue();
			boolean remove = false;

			// if one is not there anymore, remove the whole synchronous group!
			for (final long id: sender.getOffsets()) {
				if (!destinationsIds.contains(id)) {
					remove = true;
					break;
				}
			}

			if (remove) {
				sender.finish();
				iterator.remove();
			} else {
				for (final long position: sender.getOffsets()) {
					liveIds.add(position);
				}
			}
		}

		// delete connections who are already open (to not receive songs again)
		destinationsIds.removeAll(liveIds);

		// The cast boxes -1 to a Long, so List.remove(Object) removes the relay placeholder value
		// rather than treating -1 as an index.
		destinationsIds.remove((long)-1);

		final List<Device> activePlayers = findTargets(destinationsIds);

		// peers per synchronous group; no group membership is evaluated, so this stays empty
		final Map<Integer,Collection<Device>> newPlayers = new HashMap<Integer,Collection<Device>>();

		for (final Device deviceDescriptor: activePlayers) {
		}

		for (final Device deviceDescriptor: activePlayers) {

			// A device with a connection state is handled as a renderer. A device without one is
			// expected to supply a queued push receiver instead.
			final StreamSession player = deviceDescriptor.getConnectionState();

			if (player != null) {
				// The renderer is flushed before any stream is opened on it.
				player.flush();

				// push new connections and add them to device list

				if (playAgain) {
					final OnAirUrlBuilder request = dispatcher.buildRequest(null, player);

					final SongMsg songMsg = buildSongMsg(upcomingSong);

					// The stream is opened with play set to the opposite of paused, so new
					// renderers join a paused session without starting playback.
					final StreamChannel dataOutput = player.openStream(request, !this.paused, songMsg);

					if (dataOutput != null) {
						BaseReceiver.sendSong(dispatcher, dataOutput, upcomingSong);
					}
				}

				this.renderers.add(player);
				// A volume is applied only when the map has an entry for this renderer's position.
				if (volumes != null && volumes.containsKey(player.getPosition())) {
					player.writeByte(volumes.get(player.getPosition()));
				}
			} else {

				// device descriptor does not contain peer information
				// anymore .. maybe there's just an outputcandidate??
				final Lease managedRecceiver = deviceDescriptor.getQueueState();

				if (managedRecceiver != null) {
					this.pushReceivers.add(managedRecceiver);

					// a newly created receiver becomes active and is sent the song
					if (managedRecceiver.isActive()) {
						// By BaseReceiver.isActive, a true result means the receiver's owner was
						// rebuilt and can be handed the upcoming song.
						BaseReceiver.sendSong(dispatcher, managedRecceiver.getOwner(), upcomingSong);
					} else log.severe("newly created receiver already active? something's wrong...");

				} else {
					log.severe("Unable to add device " + deviceDescriptor + ". DeviceDescriptor must either return a RendererController OR a ManagedReceiver. Both returned null. Ignoring device.");
				}
			}
		}

		// do group membership work
		// 1. create sender data structures
		for (final Map.Entry<Integer,Collection<Device>> entry: newPlayers.entrySet()) {

			final Collection<Device> members = new HashSet<Device>();
			members.addAll(entry.getValue());

			// An existing group under the same key is merged in and finished, so each key keeps
			// one sender.
			if (this.groups.containsKey(entry.getKey())) {
				final TrackSource sender = this.groups.get(entry.getKey());
				members.addAll(sender.getSongs());
				sender.finish();
				this.groups.remove(entry.getKey());
			}

			// The first member's connection state becomes the group's sender and is synced from
			// the current request.
			final TrackSource sender = (TrackSource) members.iterator().next().getConnectionState();
			sender.flush();
			sender.sendSync(dispatcher.buildRequest(null, sender), null, null);
			this.groups.put(entry.getKey(), sender);

		}

		// The relay is connected after device handling, reusing the same upcoming song marker.
		if (shConfig.relayServerUrl != null) {
			connectRelay(shConfig.relayServerUrl, upcomingSong);
		}

		// The new config replaces the old one only at the end, so the earlier clearRelay call
		// changes the previous config object.
		this.config = shConfig;
	}

	public final void setListener(final StateToggle listener) {
		this.listener = listener;
	}

	public final void clearRelay() {
		if (this.relayReceiver != null) {
			// The relay is taken out of pushReceivers before release, so later song notifications
			// skip it.
			this.pushReceivers.remove(this.relayReceiver);
			this.relayReceiver.release();
			this.relayReceiver = null;
		}

		this.config.relayServerUrl = null;
	}

	public final void startRelay(final String relayServer) {
		final StreamingNode dispatcher = registry;
		// No marker is passed, so a newly created relay channel is registered without a current
		// song.
		connectRelay(relayServer, null);
	}

	/**
	 * Creates the relay receiver once and later only updates its URL. The contains check keeps
	 * repeated calls from adding it to pushReceivers twice.
	 */
	private void connectRelay(final String relayServer, final NextSongMarker upcomingSong) {
		if (this.listener != null) {
			this.listener.onActiveChanged(!this.paused);
		}

		// create the relay receiver if none exists yet
		if (this.relayReceiver == null) {
			this.relayReceiver = new RelayChannel(relayServer, this.selfId);
			// a newly created receiver becomes active and is sent the song
			if (this.relayReceiver.isActive()) {
				BaseReceiver.sendSong(this.registry, this.relayReceiver.getOwner(), upcomingSong);
			}
		} else {
			// push new relay server URL to the existing relay receiver
			this.relayReceiver.setUrl(relayServer);
		}

		if (!this.pushReceivers.contains(this.relayReceiver)) {
			this.pushReceivers.add(this.relayReceiver);
		}
	}

	/**
	 * Stops renderers and groups and resets the registry, but leaves push receivers, the relay and
	 * the device finder running.
	 */
	public final void stopPlayback() {
		if (this.listener != null) {
			this.listener.setActive(false);
		}
		clearDevices();

		this.registry.reset();
	}

	/**
	 * Like stopPlayback, but also shuts the registry down and stops every device search.
	 */
	public final void shutdown() {
		if (this.listener != null) {
			this.listener.setActive(false);
		}
		clearDevices();

		this.registry.shutdown();

		this.deviceFinder.stopAll();
	}

	/**
	 * Resets every renderer and finishes every group sender, then empties both collections.
	 * pushReceivers is left as it is.
	 */
	private void clearDevices() {

		for (final StreamSession player: this.renderers) {
			player.reset();
		}

		this.renderers.clear();

		for (final TrackSource sender: this.groups.values()) {
			sender.finish();
		}

		this.groups.clear();
	}

	public final void setCallback(final StreamSource callback) {
		this.registry.setProvider(callback);
	}

	/**
	 * A non-null URL builds a new HTTP relay connection whose ReconnectTask runs when the
	 * connection drops, and it is kept only if the registry accepts it as provider. A null URL
	 * with fallback stops the current connection and opens a server socket. A null URL without
	 * fallback does nothing.
	 */
	public final void switchServer(final String newUrl, final boolean useBackupFallback) {
		final StreamingNode dispatcher = registry;
		
		if (newUrl != null) {
			final Runnable runAfterReconnect = new ReconnectTask(this, newUrl, useBackupFallback);
			
			final RelayConnection conn = new HttpRelayConnection(newUrl, runAfterReconnect);
			if (dispatcher.setProvider(conn)) {
				this.currentConnection = conn;
			}
		} else if (useBackupFallback) {
			if (this.currentConnection != null) {
				this.currentConnection.stop();
			}
			dispatcher.startServerSocket();
		}
	}

	/**
	 * The value from NetworkHelper.findFreePort(9886) is cached in a static field and shared by
	 * all managers. A result of 0 would trigger a new lookup on the next call.
	 */
	public static int getCode() {
		if (cachedCode == 0) {
			cachedCode = NetworkHelper.findFreePort(9886);
		}
		return cachedCode;
	}

	/**
	 * The registry always gets the flag. Renderers and groups get it only when the song has not
	 * changed since the last notification.
	 */
	public final synchronized void setPaused(final boolean val, final boolean updateDevices, final NextSongMarker currentSong) {

		this.paused = val;

		if (this.listener != null) {
			this.listener.setActive(this.destinationCount > 0 && !val);
		}

		this.registry.setEnabled(val);

		// only do if no new song is set since last set&unset actions, compared to old nextSongmarker
		if (updateDevices && (currentSong == null || this.lastMarker == null || currentSong.sameSongPlayEvent(this.lastMarker))) {
			for (final StreamSession player: this.renderers) {
				player.setEnabled(val);
			}

			for (final TrackSource dataSource: this.groups.values()) {
				dataSource.setEnabled(val);
			}
		}
	}

	/**
	 * Returns the devices to open for the given ids: discovered devices whose id was requested,
	 * plus the debug printer for id -42, plus the local player controller for our own id.
	 */
	private List<Device> findTargets(final List<Long> destinationsIds) {
		final List<Device> activePlayers = new ArrayList<Device>(destinationsIds.size());

		// Check active devices from 'devices'
		for (final Device discoveredDevice : this.deviceFinder.collectDevices()) {
			if (destinationsIds != null && destinationsIds.contains(discoveredDevice.getDeviceId())) {
				activePlayers.add(discoveredDevice);
			}
		}

		// debug renderer..
		if (destinationsIds.contains((long) -42)) {
			activePlayers.add(DebugPrinter.stopDataSensing());
		}

		// add ourself as renderer
		if (destinationsIds.contains(this.selfId)) {

			// A discovered device carrying our own id is replaced by the local controller, so we
			// are never added twice.
			for (final Iterator<Device> iterator = activePlayers.iterator(); iterator.hasNext();) {
				final Device deviceDescriptor = iterator.next();
				if (deviceDescriptor.getDeviceId().equals(this.selfId)) {
					iterator.remove();
					log.severe("Added ourselves already? Maybe finding self using UPnP?");
				}
			}

			activePlayers.add(LocalPlayerController.getInstance());
		}

		// some requested devices could not be found
		if (activePlayers.size() != destinationsIds.size()) {
			// sth went wrong - tell server we lost connection

			final Collection<Long> availableSDs = new ArrayList<Long>();

			for (final Device d: activePlayers) {
				availableSDs.add(d.getDeviceId());
			}

			log.warning("Lost connection to some active streaming clients? Telling the server. AvailableSDs = " + ApiUtils.createGson().toJson(availableSDs) + ". Requested SDs = " + ApiUtils.createGson().toJson(destinationsIds));

			this.deviceFinder.markDevicesChanged();
		}
		return activePlayers;
	}

	/**
	 * Iterates over snapshots of renderers and pushReceivers. Each renderer is first connected
	 * with the file type and the current player session and gets a request built for this marker.
	 * While paused a stream is opened but not started; otherwise sendSync is used for
	 * user-triggered changes and receiveSync for automatic ones.
	 */
	protected final synchronized void notifyNewSong(final NextSongMarker songMarker) {
		final StreamingNode dispatcher = registry;

		final Collection<StreamSession> tmpClientRef = new ArrayList<StreamSession>();
		tmpClientRef.addAll(this.renderers);

		final SongMsg songMsg = buildSongMsg(songMarker);

		for (final StreamSession player: tmpClientRef) {

			player.connect(songMarker.fileType,(songProvider.getPlayerListener() == null
							? null : songProvider.getPlayerListener().getSession()));

			final OnAirUrlBuilder request = dispatcher.buildRequest(songMarker, player);

			if (this.paused) {
				player.openStream(request, false, songMsg);
			} else {
				if (songMarker.userTriggered) {
					player.sendSync(request, songMarker.sync, songMsg);
				} else {
					player.receiveSync(request, songMarker.sync, songMsg);
				}
			}
		}

		// update receivers too..
		final Collection<Lease> tmpLplayerReceiverRef = new ArrayList<Lease>();
		tmpLplayerReceiverRef.addAll(this.pushReceivers);

		for (final Lease managedReceiver: tmpLplayerReceiverRef) {
			// Only push receivers whose isActive returns true are sent the song.
			if (managedReceiver.isActive()) {
				BaseReceiver.sendSong(this.registry, managedReceiver.getOwner(), songMarker);
			}
		}

		// setPaused compares against this marker to tell whether a newer song has started.
		this.lastMarker = songMarker;

		log.info("Notified " + tmpClientRef.size() + " renderers and " + tmpLplayerReceiverRef.size() + " push receivers about new song. paused = " + this.paused + ", userTriggered = " + songMarker.userTriggered);
	}

	private SongMsg buildSongMsg(final NextSongMarker songMarker) {

		// Returns null when there is no provider, no player listener or no marker, so callers pass
		// a null message on.
		if (songProvider != null && songProvider.getPlayerListener() != null && songMarker != null) {
			return songProvider.getPlayerListener().getSongById(songMarker.songId);
		}

		return null;
	}


	/**
	 * Only the first renderer whose position matches gets the volume byte.
	 */
	public final void setVolume(final Long deviceId, final Byte value) {
		for (final StreamSession connection: this.renderers) {
			if (connection.getPosition() == deviceId) {
				connection.writeByte(value);
				break;
			}
		}
	}
}
