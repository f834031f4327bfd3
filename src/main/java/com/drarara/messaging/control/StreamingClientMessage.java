/*
 * Tells a streaming client what to do: a Command plus the URL, sync URL, volume or pause flag that
 * command needs.
 */
package com.drarara.messaging.control;

import com.google.gson.annotations.Expose;

public class StreamingClientMessage implements IControlMessage {
	@Expose
	public Command command;
	@Expose
	public String serverUrl;
	@Expose
	public String syncUrl;
	@Expose
	public Byte volume;
	@Expose
	public Boolean paused;
	
	public StreamingClientMessage(){
		
	}
	
	public StreamingClientMessage(Command c){
		this.command = c;
	}
	
	public enum Command{
		playUrl, setVolume, stop, pause
	}
}
