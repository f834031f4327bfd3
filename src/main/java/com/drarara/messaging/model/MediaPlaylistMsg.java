/*
 * Holds a named playlist whose song objects are loaded on demand, through a SongProvider, from the
 * ids kept by AbstractSongList. Equality and hashing use the name only.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;
import com.drarara.SongProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaPlaylistMsg extends AbstractSongList implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    public Long id;

    @Expose
    public boolean isEditable = true;

    @Expose
    public String name;

    @Expose
    public List<SongMsg> songs;

    public MediaPlaylistMsg() {
    }

    public MediaPlaylistMsg(String name, List<SongMsg> songs) {
        super();
        this.name = name;
        this.songs = songs;
    }

    public List<SongMsg> getResolvedSongs(SongProvider provider) {
        // Null ids give a fresh empty list. Songs are fetched again only when missing or when
        // their count differs from the id count, so changed ids of the same count keep the old
        // list.
        if (ids == null) return new ArrayList<SongMsg>();
        if (songs == null || songs.size() != ids.size()) {
            songs = provider.getSongs(this.ids);
        }
        return songs;
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MediaPlaylistMsg)) return false;
        String otherName = ((MediaPlaylistMsg) obj).name;
        // A null name on the other playlist never matches, so two unnamed playlists are not equal.
        return (otherName == null ? false : otherName.equals(this.name));
    }

    @Override
    public String toString() {
        return "Playlist: " + name;
    }
}
