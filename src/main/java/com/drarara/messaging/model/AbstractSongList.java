/*
 * Serializable holder for a list of song ids, marked @Expose for Gson.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class AbstractSongList implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	public List<Long> ids;
}
