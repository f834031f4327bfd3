package com.drarara.streambuffer;

import com.drarara.StreamChannel;
import com.drarara.StreamInfo;
import com.drarara.StreamSource;
import com.drarara.messaging.control.SHConfig;
import com.drarara.playback.StreamSession;
import com.drarara.streamUtils.NextSongMarker;
import com.drarara.util.ApiUtils;
import com.drarara.util.NetworkHelper;
import com.drarara.util.OnAirUrlBuilder;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.logging.Logger;

/**
 * forwards audio stream to other connectors on request
 */
public class StreamingNode {
	
	static Logger LOG = Logger.getLogger(StreamingNode.class.getName());
	protected long nodeIdLong;
	protected int nodeId;
	protected String nodeName;
	protected  RelayHttpServer streamServer;
	protected StreamBuffer channel;
	protected ProviderReader provider;
	protected StreamManager sender;
	protected StreamHub server;

	protected Long lastSongId;
	protected Long lastSongPlayId;
	
	protected Queue<String> songHistory = new LinkedList<String>();
	protected Map<String, Collection<StreamChannel>> waitingReceivers = new HashMap<String, Collection<StreamChannel>>();
	
	
	protected boolean singleConnect;
	protected StreamInfo currentSong;

	
	protected StreamingNode(){
		
	}

	
	/**
	 * Runs once per channel: a second call throws once channel is set. With connectorId 0 no
	 * buffer or listener is created, channel stays null, and a later call is still accepted.
	 */
	public final void initialize(int connectorId, StreamManager s, String nameForReceivers){
		if(this.channel != null){
			throw new IllegalStateException("StreamingNode initialized twice!");
		}
		
		this.nodeName = nameForReceivers;
		this.sender = s;
		// s may be null. nodeIdLong then stays 0, and sendConfig applies nothing.
		if(s != null){
			this.sender.registry = this;
			nodeIdLong = sender.selfId;
		}

		if(connectorId != 0){
			this.nodeId = connectorId;
			channel = StreamBuffer.create(connectorId, this.nodeName);
			
			// The history holds five keys from the start, so each add and poll in onNewSong keeps
			// it at five. A placeholder is songKey(0, 0), which is "0|0".
			for(int i = 0; i < 5; i++){ //write empty entries first
				songHistory.add(songKey(0L, 0L));
			}
			
			this.startListener();
		}
	}
	
	/**
	 * Any running listener is stopped before a new one is created, so reset() always ends with a
	 * fresh server.
	 */
	private void startListener(){
		if(this.streamServer != null){
			streamServer.stop();
		}
		int port = NetworkHelper.findFreePort(9885);
		this.streamServer = new RelayHttpServer(NetworkHelper.getServerSocket(port), this);
		streamServer.start();
	}
	
	/**
	 * starts the stream hub on a server socket unless it is already running
	 */
	public final void startServerSocket(){
		if((this.server == null) || !this.server.isRunning()){
			int port = StreamManager.getCode();
			ServerSocket socket = NetworkHelper.getServerSocket(port);
			// Checked again after the socket is opened, so a hub that started in the meantime is
			// not replaced.
			if( (this.server == null) || !this.server.isRunning()){
				this.server = new StreamHub(this, socket);
			}
		}
	}
	
	
	
	/**
	 * start reading from this provider, after the current one is stopped.
	 * returns false and ignores the provider if it refers to the song or URL that is already being read
	 */
	public final boolean setProvider(StreamSource provider){
		boolean oh = false;
		StreamInfo ci = this.currentSong;
		// A duplicate is either the same media and play id, or a link without ids that has the
		// current URL. With no current song carrying both ids, every provider is accepted.
		if( (ci != null) && (ci.mediaId != null) && (ci.playId != null)){
			StreamInfo l = provider.getLink();
			if (l != null) {
				if (ci.mediaId.equals(l.mediaId) && ci.playId.equals(l.playId)) {
					oh = true;
				} else if ((l.mediaId == null) && (l.playId == null) && (l.url != null)) {
					if ((ci.url != null) && ci.url.equals(l.url)) {
						// we both seem to be referring to the same URL
						oh = true;
					}
				}
			}
		}

		if (oh) {
			LOG.warning("Ignoring new StreamProvider " + provider.toString() + ".");
			return false;
		}

		switchProvider(provider);
		return true;
	}

	/**
	 * Synchronized so two switches cannot both stop the old reader and start new ones.
	 */
	private synchronized Thread switchProvider(final StreamSource provider){
		touchActivity();

		// Compares by identity. A stopped reader reports NullStreamProvider, so it never matches.
		if(this.provider != null && this.provider.getProvider() == provider){
			LOG.info("input provider "+provider+" already active");
			return this.provider;
		}

		// stopReading points the old reader at an idle node, so bytes it still reads go to the
		// dev-null buffer, not to this channel.
		if(this.provider != null){	
			LOG.info("stopping old provider before switching to new one: "+this.provider.getProvider());
			this.provider.stopReading();
		}
		this.provider  = new ProviderReader(provider, this);
		
		// May be null for a source without a link, such as NullStreamProvider.
		currentSong = provider.getLink();
		
		this.provider.start();
		return this.provider;
	}
	
	
	/**
	 * Each receiver is checked against already attached receivers before it is added. notifyAll
	 * wakes threads waiting on this node.
	 */
	public final void addReceivers(Collection<StreamChannel> clients) {
		for (StreamChannel receiver : clients) {
			disconnectDuplicates(receiver, false, true, false);
			receiver.addListener( this.channel );
		}
		synchronized(this){
			this.notifyAll();
		}
	}
	
	/**
	 * Receivers with equal getLength() count as duplicates, and a negative length on c skips the
	 * check. A duplicate is stopped when forcefully is set or both are closed; otherwise it is
	 * only logged.
	 */
	private void disconnectDuplicates(final StreamChannel c, final boolean forcefully, final boolean considerExisting, final boolean considerWaiting) {
		if (c != null && c.getLength() >= 0) {
			Collection<StreamChannel> toConsider;

			if (considerExisting) {
				toConsider = channel.getReceivers();
			} else {
				toConsider = new ArrayList<StreamChannel>();
			}
			if (considerWaiting) {
				for (Collection<StreamChannel> rs : waitingReceivers.values()) {
					toConsider.addAll(rs);
				}
			}

			for (StreamChannel sc : toConsider) {
				if (sc != null && sc.getLength() == c.getLength()) {
					if (forcefully || (c.isClosed() && sc.isClosed())) {
						LOG.warning("stopping receiver " + sc.toString()
								+ " due to double connect!");
						sc.stop();
					} else {
						LOG.warning("double connect of receiver "
								+ sc.toString()
								+ ". Not stopping existing receiver because not singleConnect!");
					}
				}
			}
		}
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("StreamConnetor(").append("name=").append(", ").append("clients =");
		for(StreamChannel rec : this.getReceivers()){
			sb.append(rec.toString()).append("|");
		}
		sb.append(")");
		return sb.toString();
	}
	

	public final List<StreamChannel> getReceivers(){
		List<StreamChannel> r = channel.getReceivers();
		for (Collection<StreamChannel> rWaiting : waitingReceivers.values()) {
			r.addAll(rWaiting);
		}
		return r;
	}

	
	/**
	 * The reader is stopped first so nothing more is written. Then all receivers, including
	 * waiting ones, are stopped before the buffer and listener restart.
	 */
	public final void reset(){
		LOG.info("reset of StreamingNode "+this.nodeIdLong+" to inital state");

		if (provider != null) {
			provider.stopReading();
		}
		provider = null;
		for(StreamChannel c : this.getReceivers()){
			c.stop();
		}
		channel.restart();
		
		currentSong = null;
		
		if(streamServer != null){
			streamServer.stop();
		}
		this.startListener();
	}
			
	public final void shutdown(){
		LOG.warning("shutting down complete "+StreamingNode.class.getSimpleName());

		// Waiting receivers are cleared first, so the loop below reaches only attached ones.
		removeWaitingReceivers();

		if(provider != null){
			provider.stopReading();
		}
		provider = null;
		for(StreamChannel c : this.getReceivers()){
			c.stop();
		}
		// channel is null afterwards, so initialize may be called again.
		channel.reset();
		channel = null;
		
		if (streamServer != null) {
			streamServer.stop();
		}
		streamServer = null;
		if (server != null) {
			server.stop();
		}
		server = null;
	}
	
	/**
	 * enable or disable singleConnect
	 */
	public final void setEnabled(boolean enabled){
		// The same flag becomes the buffer's playback state.
		singleConnect = enabled;
		if(channel != null){
			channel.setPlaybackActive(enabled);
		}
	}

	
	/**
	 * saves the song to the history, hands the receivers waiting for it over
	 * and sends the config of this node found in the marker
	 */
	protected void onNewSong(NextSongMarker c){
		// c must not be null: its fields are read before any null check.
		long songId = c.songId;
		long songPlayId = c.songPlayId;
		if (currentSong == null) {
			currentSong = new StreamInfo(songId, songPlayId);
		} else {
			if (c != null) {
				currentSong.mediaId = c.songId;
				currentSong.playId = c.songPlayId;
			}
		}
		
		String newSong = songKey(c.songId, c.songPlayId);
		String current = songKey(lastSongId, lastSongPlayId);
		// A repeated key is only logged; the song is still recorded and handled again.
		if(newSong.equals(current)){
			LOG.warning("same song beginning announced twice!!!?!");
		}
		
		LOG.info("NEW SONG STARTING: "+c+" | Thread:"+Thread.currentThread().getId());
		//add to history, saving all songs that passed by the node
		if(songHistory == null){
			songHistory = new LinkedList<String>();
		}
		// Add then poll keeps the history length fixed; the oldest key drops out.
		songHistory.add(newSong);
		songHistory.poll();

		lastSongId = songId;
		lastSongPlayId = songPlayId;

		// The config comes first, so the renderers it names hear of this song below.
		this.sendConfig(c);
		if((c != null) && (this.sender != null)){
			this.sender.notifyNewSong(c);
		}
		
		//send waiting receivers..
		Collection<StreamChannel> rs = this.waitingReceivers.get(newSong);
		// Receivers that asked for this song before it arrived are attached now.
		if ((rs != null) && !rs.isEmpty()) {
			LOG.info(rs.size()+" WAITING RECEIVERS ADDED");
			this.addReceivers(rs);
		}

		// cleanup..
		Map<String, Collection<StreamChannel>> newMap = new HashMap<String, Collection<StreamChannel>>();
		// The map is copied without this song's entry. The call below stops receivers waiting for
		// any other song, so a receiver can only wait for the very next song.
		newMap.putAll(this.waitingReceivers);
		newMap.remove(newSong);
		this.waitingReceivers = newMap;
		//close receivers still waiting for other songs
		removeWaitingReceivers();
	}

	/**
	 * Stops every waiting receiver and replaces the map with an empty one. Does nothing when the
	 * map is empty.
	 */
	private void removeWaitingReceivers() {
		if (!waitingReceivers.isEmpty()) {
			Iterator<Entry<String, Collection<StreamChannel>>> it = waitingReceivers
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Collection<StreamChannel>> e = it
						.next();
				Collection<StreamChannel> v = e.getValue();
				if (v != null && !v.isEmpty()) {
					LOG.severe("Removing receiver(s) that were waiting for song "
							+ e.getKey() + ": " + ApiUtils.joinStrings(v, ", "));
					for (StreamChannel sc : v) {
						sc.stop();
					}
				}
			}
			waitingReceivers = new HashMap<String, Collection<StreamChannel>>();
		}
	}
	
	
	
	/**
	 * Applies only the config for this node's id. Nothing happens when c, sender or the config is
	 * null. New renderers are only added: notifyNewSong, called right after, starts them.
	 */
	protected void sendConfig(NextSongMarker c){
		
		if (c != null) {
			if (sender != null) {
				SHConfig config = c.getSHConfig(this.nodeIdLong);
				
				if(config != null){
					sender.applyConfig(config, null, false);
				}
			}
		}
		
		
	}
	
	
	/**
	 * Hex media id, "|", hex play id; null counts as 0. Example: mediaId 255 and playId 16 give
	 * "ff|10".
	 */
	private static String songKey(final Long mediaId, final Long playId){
		return Long.toHexString(mediaId == null ? 0 : mediaId) + "|"
				+ Long.toHexString(playId == null ? 0 : playId);
	}
	
	
	/**
	 * Add a receiver to the list.. optionally specify the song, otherwise will add asap.
	 * if the song has already passed, the requesting receiver is closed;
	 * if the song has not come yet, the receiver waits for it.
	 */
	public void addReceiver(StreamChannel rec, Long mediaId, Long playId, boolean closeDuplicate) {
		// closeDuplicate forcefully stops every same-length receiver, attached or waiting, before
		// this one is placed.
		if(closeDuplicate){
			disconnectDuplicates(rec, true, true, true);
		}
		if (mediaId == null || playId == null) {
			LOG.info("adding receiver immediately (no song specified)");
			this.addReceivers( Arrays.asList(rec) );
			return;
		}

		String song = songKey(mediaId, playId);
		String current = songKey(lastSongId, lastSongPlayId);
		// Three cases: current song (attach now), a song in the history (refuse), anything else
		// (wait).
		if(song.equals(current)){
			//this is already current song, so add receiver immediately:
			touchActivity();
			this.addReceivers(Arrays.asList(rec));
		}else if(songHistory.contains(song)){
			// Only the last five songs are known. An older song is not found and falls through to
			// waiting.
			LOG.warning("LISTENER CAME TOO LATE! (closing and ignoring request)");
			rec.stop();
		}else{ //add receiver to wait.
			LOG.info("RECEIVER EARLY. making it wait..( song="+mediaId+", playId="+playId+", current song ="+lastSongId+" )");

			touchActivity();
			// Only waiting receivers are checked here, forcefully.
			disconnectDuplicates(rec, true, false, true);
			Collection<StreamChannel> waiting = this.waitingReceivers.get(song);
			// A new key goes into a copied map, in the same way onNewSong replaces the map.
			if(waiting == null){
				waiting = new ArrayList<StreamChannel>();
				Map<String, Collection<StreamChannel>> newMap = new HashMap<String, Collection<StreamChannel>>();
				newMap.putAll(this.waitingReceivers);
				newMap.put(song, waiting);
				this.waitingReceivers = newMap;
			}
			if ((waiting != null) && (rec != null)) {
				waiting.add(rec);
			} else {
				LOG.severe("WTF? waiting = " + waiting + ", rec = " + rec);
			}
		}
		
	}
	
	
	/**
	 * @param marker the marker of the song to which this request is meant.
	 * if marker == null, no song ids and no bps are added to the request.
	 * @param remoteRenderer the renderer that is registered at the stream server under its device id
	 */
	public final OnAirUrlBuilder buildRequest(NextSongMarker marker, StreamSession remoteRenderer) {
		// streamServer must be set, which happens only in initialize with a nonzero id.
		OnAirUrlBuilder b;
		String surl = streamServer.getUrl(remoteRenderer.isOpen());
		b = OnAirUrlBuilder.fromUrl(surl);
		String suffix = "DraraRa";
		if ((marker != null) && (marker.fileType != null)) {
			suffix = suffix + "." + marker.fileType;
		}

		b.appendPath(suffix);

		if(marker != null){
			b.addParam("media_id", marker.songId);
			b.addParam("play_id", marker.songPlayId);
		}

		// The position serves as device_id, renderer_id and the key under which the renderer is
		// registered. Example: with marker.fileType "mp3" the path ends in "DraraRa.mp3".
		String deviceId = Long.toString(remoteRenderer.getPosition());

		b.addParam("device_id", remoteRenderer.getPosition());
		b.addParam("renderer_id", deviceId);
		streamServer.registerReceiver(deviceId, remoteRenderer);

		// bps is added only when positive.
		if((marker != null) && (marker.bytesPerSecond > 0)){
			b.addParam("bps", marker.bytesPerSecond);
		}

		return b;
	}
	
	
	/**
	 * Does nothing when channel or its pointers are null, for example before initialize or after
	 * shutdown.
	 */
	private void touchActivity(){
		if ((channel != null) && (channel.pointers != null)) {
			channel.pointers.lastActivity = System.currentTimeMillis();
		}
	}
}
