package com.drarara.streamUtils;

import com.drarara.messaging.control.SHConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NextSongMarker extends InStreamPayload {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * This is the id of the song this marker will separate from the next one
	 */
	public long songId;
	
	/**
	 * A content md5 hash
	 */
	public String contentMD5Hash;
	
	public long totalBytes;
	public int bytesPerSecond;
	
	public boolean userTriggered;
	
	public long songPlayId;

	public Map<Long,SHConfig> shConfigs;
	
	public boolean shutdownChain;
	
	// signals ready to synced devices
	public SyncRequest sync;

	/**
	 * contains the hops during the transmission of the marker (if set)
	 */
	public List<Long> seenDevices = new LinkedList<Long>();

	{
		// always start with four empty hop slots
		int maxHops = 4;
		for (int i=0;i<maxHops;i++)
			seenDevices.add(Long.valueOf(0));
	}
	
	public String fileType;
	
	public NextSongMarker() {
	}

	/**
	 * Null arguments become 0 or false instead of failing on unboxing.
	 */
	public NextSongMarker(Long songId, Long playId, Integer bytesPerSecond, 
			Boolean userTriggered) {
		this();
		this.songId = songId==null?0:songId;
		this.songPlayId = playId==null?0:playId;
		this.bytesPerSecond = bytesPerSecond==null?0:bytesPerSecond;
		this.userTriggered = userTriggered==null?false:userTriggered;
	}
	
	public NextSongMarker(Long songId, Long playId, Integer bytesPerSecond, Long totalBytes, 
			Boolean userTriggered) {
		this(songId, playId, bytesPerSecond,userTriggered);
		this.totalBytes = totalBytes==null?0:totalBytes;
	}

	public NextSongMarker songId(long songId) {
		this.songId = songId;
		return this;
	}
	
	public NextSongMarker bytesPerSecond(int bytesPerSecond) {
		this.bytesPerSecond = bytesPerSecond;
		return this;
	}

	public NextSongMarker totalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
		return this;
	}

	public NextSongMarker userTriggered() {
		this.userTriggered = true;
		return this;
	}

	public NextSongMarker songPlayId(Long playId) {
		this.songPlayId = playId==null?0:playId;
		return this;
	}
	
	public NextSongMarker shutdownChain() {
		this.shutdownChain = true;
		return this;
	}
	
	/**
	 * The copy gets its own hop list and its own SyncRequest, so changing them does not touch this
	 * marker.
	 */
	public NextSongMarker copy() {
		NextSongMarker copy = new NextSongMarker(songId, songPlayId, 
				bytesPerSecond, totalBytes, userTriggered);
		copy.seenDevices = new ArrayList<Long>();
		copy.seenDevices.addAll(this.seenDevices);
		copy.fileType = this.fileType;
		copy.shConfigs = this.shConfigs;
		copy.contentMD5Hash = this.contentMD5Hash;
		copy.shutdownChain = this.shutdownChain;
		if (this.sync != null) {
			copy.sync = this.sync.copy();
		}
		return copy;
	}
	
	public NextSongMarker syncRequest(SyncRequest sync) {
		this.sync = sync;		
		return this;
	}

	/**
	 * Prepends, so the most recent hop is first.
	 */
	public void markSeenBy(Long id) {
		this.seenDevices.add(0, id);
	}

	public boolean hasSeenDevice(Long id) {
		return seenDevices.contains(id);
	}

	/**
	 * The hop list is replaced before serializing. Its size and order stay the same, and a null
	 * list is left as is.
	 */
	@Override
	public byte[] encode() {
		// copy the hop list into an ArrayList before encoding
		trimSeenDevices();
		return super.encode();
	}
	
	private void trimSeenDevices() {
		if (seenDevices != null) {
			List<Long> l = new ArrayList<Long>(seenDevices.size());
			l.addAll(seenDevices);
			this.seenDevices = l;
		}
	}

	/**
	 * return true if the other marker belongs to the same play event of a song,
	 * i.e. it has the same songId and songPlayId
	 */
	public boolean sameSongPlayEvent(final NextSongMarker other) {
		return other!=null && other.songId == songId && other.songPlayId==songPlayId;
	}
	
	/**
	 * WARNING: seenDevices will be ignored in the comparison
	 */
	@Override
	public boolean equals(Object obj) {
		// songPlayId is ignored, so two plays of the same song compare equal. Use
		// sameSongPlayEvent to tell plays apart.
		if (obj instanceof NextSongMarker) {
			NextSongMarker marker = (NextSongMarker) obj;
			return songId==marker.songId 
					&& bytesPerSecond == marker.bytesPerSecond
					&& totalBytes == marker.totalBytes
					&& userTriggered == marker.userTriggered;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "{song="+songId+"|playId="+songPlayId+"|bytesPerSecond="+bytesPerSecond 
				+"|userTriggered="+userTriggered+"|totalBytes="+totalBytes
				+"|hops="+seenDevices.toString()
				+",shconfig="+"}";
	}

	/**
	 * return null in case no sh config was set for this device
	 */
	public SHConfig getSHConfig(long deviceId) {
		// Boxing to Long is needed for the lookup to match the map's Long keys.
		if (shConfigs == null) return null;
		return shConfigs.get(Long.valueOf(deviceId));
	}
}
