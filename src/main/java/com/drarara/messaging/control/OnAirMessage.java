package com.drarara.messaging.control;

import com.google.gson.annotations.Expose;
import com.drarara.messaging.model.MessageServersMsg;
import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.util.ApiUtils;

/**
 * Container for messages, which allows a generic and type safe means of message transportation.
 * The short field names are the keys used in the JSON form.
 */
public class OnAirMessage {
	@Expose
	public ControllerMessage c;
	@Expose
	public MediaProviderMessage m;
	@Expose
	public StreamingHubMessage s;
	@Expose
	public StreamingClientMessage sc;
	@Expose
	public PlayerStateDeltaMsg ui;
	@Expose
	public MessageServersMsg newMessageServerUrls;
	@Expose
	public Boolean sendCrashReport;
	@Expose
	public String id;
	

	/**
	 * Replaces any earlier id with a fresh random one from ApiUtils.randomId(2).
	 */
	public void assignId(){
		this.id = ApiUtils.randomId(2);
	}
	
	public OnAirMessage(){}
	// Autowraps
	public OnAirMessage(IControlMessage message){
		wrap(message); 
	}
	
	/**
	 * Sets only the field matching the runtime type. Other types, and null, leave the container
	 * unchanged. Wrapping messages of different types fills several fields.
	 */
	public void wrap(IControlMessage message){
		if(message instanceof ControllerMessage){
			c = (ControllerMessage)message;
		}else if(message instanceof MediaProviderMessage){
			m = (MediaProviderMessage)message;
		}else if(message instanceof StreamingHubMessage){
			s = (StreamingHubMessage)message;
		}else if(message instanceof StreamingClientMessage){
			sc = (StreamingClientMessage)message;
		}else if(message instanceof PlayerStateDeltaMsg){
			ui = (PlayerStateDeltaMsg)message;
		}
	}
	
	/**
	 * Each message ends with CRLF so a receiver can split the stream into lines. checkSize runs
	 * first because it can shrink the controller payload that is serialised.
	 */
	public String toMessage(){
		// Ensure the packet size does not get too large..!
		if(c!=null)
			c.checkSize();
		return ApiUtils.createGson().toJson(this)+"\r\n";
	}
	
	@Override
	public String toString(){
		return ApiUtils.createGson().toJson(this);
	}
}
