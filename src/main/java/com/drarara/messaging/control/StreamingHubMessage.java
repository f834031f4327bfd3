/*
 * Builds and reads instructions for a streaming hub: an array of commands plus a hub configuration
 * held in sh_config. Mutators write into that configuration and record the matching command
 * through addCommand, which keeps the array free of repeats. Receivers test commands with
 * containsCommand and read settings through the getters. fromJson rebuilds a message from a reader
 * with the shared Gson setup.
 */
package com.drarara.messaging.control;

import com.google.gson.annotations.Expose;
import com.drarara.util.ApiUtils;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Controls a streaming hub, for instance to update the list of destinations
 * it needs to stream to.
 */
public class StreamingHubMessage implements IControlMessage
{

	@Expose
	public Collection<StreamingClientMessage> connectedClientMessages;
	@Expose
	public Command[] commands;
	/**
	 * Created with the object so builder methods can write into it without a null check;
	 * setSHConfig replaces it as a whole.
	 */
	@Expose
	protected SHConfig sh_config = new SHConfig();
	@Expose
	protected String message;
	@Expose
	public Boolean paused;
	@Expose
	public Map<Long, Byte> volumeByDevice;
	@Expose
	public Long forSongId;
	@Expose
	public Long forSongPlayId;
	
	public StreamingHubMessage(){}

	public StreamingHubMessage(Command... commands){
		this.commands = commands;
	}
	
	/**
	 * sh must not be null. This method always flags new destinations, and it also requests the
	 * relay when the config names a relay server.
	 */
	public void setSHConfig(SHConfig sh){
		this.sh_config = sh;
		this.addCommand(Command.newStreamingDestinations);
		if(sh.relayServerUrl != null)
			this.addCommand(Command.switchOnRelay);
	}
	
	public static StreamingHubMessage fromJson(Reader r){
		return ApiUtils.createGson().fromJson(r, StreamingHubMessage.class);
	}

	public StreamingHubMessage setPaused(Boolean paused){
		this.addCommand(Command.pause);
		this.paused = paused;
		return this;
	}
	
	public StreamingHubMessage newStreamingDestinations(List<Long> ids){
		addCommand(Command.newStreamingDestinations);
		sh_config.destinationIds = ids;
		return this;
	}

	public StreamingHubMessage newRemoteHubDestinations(List<Long> remoteHubs){
		addCommand(Command.newStreamingDestinations);
		sh_config.destinationSHs = remoteHubs;
		return this;
	}

	public StreamingHubMessage switchOnRelay(String url){
		addCommand(Command.switchOnRelay);
		sh_config.relayServerUrl = url;
		return this;
	}

	/**
	 * Sets only the song fields and adds no command.
	 */
	public StreamingHubMessage setForSong(Long songId, Long songPlayId){
		this.forSongId = songId;
		this.forSongPlayId = songPlayId;
		return this;
	}
	
	/**
	 * Works like an insertion-ordered set: adding pause to [newStreamingDestinations] gives
	 * [newStreamingDestinations, pause], and adding pause again changes nothing.
	 */
	private void addCommand(Command c){
		if(commands == null)
		{
			commands = new Command[]{ c };
			return;
		}
		for (Command cm : commands) {
			if(cm.equals(c)){
				return;
			}
		}
		Command[] newCommands = new Command[commands.length+1];
		// Copies the old length (the new length minus one) and leaves the last slot for c.
		System.arraycopy(commands, 0, newCommands, 0, newCommands.length-1);
		commands = newCommands;
		commands[commands.length-1] = c;
	}
	
	public List<Long> getDestinationIds() {
		return sh_config.destinationIds;
	}
	
	public Collection<Long> getDestinationHubs(){
		return sh_config.destinationSHs;
	}

	public void setInputUrl(String inputUrl){
		sh_config.inputUrl = inputUrl;
	}

	public void activateDirectInput(){
		sh_config.listenForDirectInput = true;
	}
	
	public boolean containsCommand(Command c){
		boolean cmdIncluded = false;
		if(commands == null)
			return cmdIncluded;
		for (Command possibleC : commands) {
			if(possibleC.equals(c)){
				cmdIncluded = true;
				break;
			}
		}
		return cmdIncluded;
	}

	public String getRelayServerUrl(){
		return sh_config.relayServerUrl;
	}
	
	public String getInputUrl(){
		return sh_config.inputUrl;
	}

	public boolean isDirectInput(){
		return sh_config.listenForDirectInput != null && sh_config.listenForDirectInput;
	}

	/**
	 * Appends to any existing ids, while newStreamingDestinations replaces the whole list.
	 */
	public void setDestinationIds(Long... ids) {
		if(sh_config.destinationIds==null)
			sh_config.destinationIds = new ArrayList<Long>();
		this.addCommand(Command.newStreamingDestinations);
		for (Long id : ids) {
			sh_config.destinationIds.add(id);
		}
	}
	
	public SHConfig getSHConfig(){
		return this.sh_config;
	}

	public enum Command{
		newStreamingDestinations, switchOnRelay, switchOffRelay, shutDown, newInput, pause, setVolume
	}
}
