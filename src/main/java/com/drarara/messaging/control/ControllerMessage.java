/*
 * Carries one controller instruction: a Command plus optional payloads for a state update, a
 * station queue, a new shout, a remote-logout flag and a relay token, all marked @Expose for Gson.
 */
package com.drarara.messaging.control;

import com.google.gson.annotations.Expose;
import com.drarara.messaging.model.ServerStateUpdateMsg;
import com.drarara.messaging.model.ShoutMsg;
import com.drarara.messaging.model.SongMsg;

import java.util.List;

public class ControllerMessage implements IControlMessage {
	@Expose
	public Command command;
	@Expose
	public ServerStateUpdateMsg stateUpdate;
	@Expose
	public List<SongMsg> stationQueueUpdate;
	@Expose
	public ShoutMsg newShout;
	@Expose
	public Boolean logoutTriggeredRemotely;
	@Expose
	public String msgRelayToken;
	
	public ControllerMessage(){
		
	}
	
	public ControllerMessage(Command c){
		this.command = c;
	}

	/**
	 * Shrinks the state update in place before sending, and does nothing when there is no state
	 * update.
	 */
	public void checkSize(){
		if(stateUpdate!=null){
			stateUpdate.optimizeSize();
		}
	}
	
	public enum Command{
		deactivate,
		station_update,
		state_update,
		use_browser_msg_relay,
		logoutDevice
	}
}
