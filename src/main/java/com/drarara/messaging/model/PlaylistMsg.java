/*
 * Serializable playlist model whose identity is its id alone: equals requires the other playlist's
 * id to be non-null and equal, and hashCode uses only the id. Both constructors guarantee that
 * songs is never null.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlaylistMsg implements Serializable{

	private static final long serialVersionUID = 1L;

	@Expose
	public Long id;

	@Expose
	public String name;

	@Expose
	public Boolean deleted;

	@Expose
	public List<SongMsg> songs;

	@Expose
	public Date creationDate;
	
	@Expose
	public boolean isEditable = true; 
	
	public PlaylistMsg() {
		songs = new ArrayList<SongMsg>();
	}

	public PlaylistMsg(Long id, String name, List<SongMsg> songs, Date creationDate) {
		super();
		this.id = id;
		this.name = name;
		this.songs = songs == null ? new ArrayList<SongMsg>() : songs;
		this.creationDate = creationDate;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PlaylistMsg) {
			Long oId = ((PlaylistMsg) obj).id;
			if (oId != null)
				return oId.equals(this.id);
		}
		return false;
	}

	@Override
	public String toString() {
		return "Playlist:" + name;
	}
}
