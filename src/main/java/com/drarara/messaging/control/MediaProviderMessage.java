/*
 * Holds instructions for a media provider: a list of commands plus the arguments they use, such as
 * song and play ids, a target second, follow-up songs and sync data. Builder methods return this
 * so calls can chain. addCommand creates the command list on first use. The getters treat unset
 * fields as false or zero.
 */
package com.drarara.messaging.control;

import com.google.gson.annotations.Expose;
import com.drarara.messaging.model.PlayerStateMsg.PlaybackState;
import com.drarara.streamUtils.SyncRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MediaProviderMessage implements IControlMessage {
	@Expose
	public Collection<Command> commands;
	@Expose
	public PlaybackState newPlaybackState;
	@Expose
	public Long songId;
	@Expose
	public Long songPlayId;
	@Expose
	public List<Long> nextSongs;
	@Expose
	public String relayUrl;
	@Expose
	public Integer second;
	@Expose
	public SyncRequest sync;
	@Expose
	public Map<Long, SHConfig> newSHConfig;
	@Expose
	public Boolean userTriggered;
	
	public MediaProviderMessage(){}
	
	/**
	 * Copies the varargs into a new ArrayList so later addCommand calls can append; with no
	 * arguments the list is empty, not null.
	 */
	public MediaProviderMessage(Command... commands){
		this.commands = new ArrayList<Command>();
		for(Command c: commands){
			this.commands.add(c);
		}
	}
	
	public MediaProviderMessage playSong(long id, long playId){
		addCommand(Command.playSong);
		this.songId = id;
		this.songPlayId = playId;
		return this;
	}
	
	public MediaProviderMessage jumpToSecond(int second){
		addCommand(Command.jump_to_second);
		this.second = second;
		return this;
	}
	
	public MediaProviderMessage addNextSong(long nextSongId){
		if(nextSongs==null)
			nextSongs = new ArrayList<Long>();
		nextSongs.add(nextSongId);
		return this;
	}
	
	public MediaProviderMessage userTriggered(boolean val){
		this.userTriggered = val;
		return this;
	}
	
	public MediaProviderMessage syncRequest(SyncRequest sync){
		this.sync = sync;
		return this;
	}
	
	/**
	 * Repeats are kept, so calling playSong twice lists playSong twice.
	 */
	public void addCommand(Command c){
		if(commands==null)
			commands = new ArrayList<Command>();
		commands.add(c);
	}
	
	public boolean containsCommand(Command c){
		return commands!=null && commands.contains(c);
	}
	
	public boolean isUserTriggered(){
		return userTriggered!=null && userTriggered.booleanValue();
	}
	
	/**
	 * An unset play id reads as 0.
	 */
	public long getSongPlayId(){
		return songPlayId==null ? 0 : songPlayId.longValue();
	}

	public enum Command{
		rebuildLibrary, refreshLibrary, playSong, jump_to_second, shutDown, changePlaybackState
	}
}
