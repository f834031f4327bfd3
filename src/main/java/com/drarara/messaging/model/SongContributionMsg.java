/*
 * Extends a shout with a song, its own numeric id and an accepted flag that may be null.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SongContributionMsg extends ShoutMsg implements Serializable
{
	private static final long serialVersionUID = 1L;
	@Expose
	public long id;
	@Expose
	public SongMsg song;
	@Expose
	public Boolean accepted;

}
