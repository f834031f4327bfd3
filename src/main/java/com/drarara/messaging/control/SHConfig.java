package com.drarara.messaging.control;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The settings for a streaming hub. These can be transferred back and forth to a streaming hub.
 */
public class SHConfig implements Serializable {
	/**
	 * Kept fixed so copies serialised earlier still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	@Expose
	public List<Long> destinationIds; 
	@Expose
	/**
	 * Ids of further streaming hubs used as streaming destinations.
	 */
	public List<Long> destinationSHs;
	@Expose
	public String relayServerUrl;
	@Expose
	public String inputUrl;
	@Expose
	public String syncUrl;
	/**
	 * Null means not set, and StreamingHubMessage.isDirectInput treats it as false.
	 */
	@Expose
	public Boolean listenForDirectInput;
	@Expose
	public Long forSongId;
	@Expose
	public Long forSongPlayId;
}
