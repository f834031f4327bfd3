/*
 * One user message with author id, display name, picture URL and both absolute and relative
 * timestamps; the song contribution and song like messages extend it.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;

public class ShoutMsg implements Serializable
{
	private static final long serialVersionUID = 1L;
	@Expose
	public String userId;
	@Expose
	public String userDisplayName;
	@Expose
	public String message;
	@Expose
	public Date timestamp;
	@Expose
	public RelativeTimestamp relativeTimestamp;
	@Expose
	public String userImageUrl;

}
