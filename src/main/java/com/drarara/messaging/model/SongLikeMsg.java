/*
 * Extends a shout with the song it refers to and adds no other state.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SongLikeMsg extends ShoutMsg implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Expose
	public SongMsg song;
}
