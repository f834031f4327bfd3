/*
 * Stand-in for cling 1.0.5's org.teleal.cling.support.model.item.MusicTrack: a DIDL-Lite music
 * track item, with album and artist.
 */
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.Res;

public class MusicTrack extends Item {
	private final String album;
	private final String artist;

	public MusicTrack(String id, String parentID, String title, String creator, String album, String artist,
			Res... resources) {
		super(id, parentID, title, creator, "object.item.audioItem.musicTrack", resources);
		this.album = album;
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}
}
