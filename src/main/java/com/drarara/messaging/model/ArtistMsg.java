/*
 * Holds one artist's library summary for JSON transfer of the fields marked with Expose and for
 * Java serialization, with identity by name ignoring case. The nested extractor groups songs by
 * their exact artist string and gathers each artist's non-empty album names. A caller feeds songs
 * through addSong first, then reads back artists, songs and albums. The song list and the
 * lowercased name are transient, so neither survives Java serialization.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;
import com.drarara.util.StringDeduplicator;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArtistMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    public String artistName;

    @Expose
    public Boolean like;

    @Expose
    public Integer songCount;

    @Expose
    public Integer albumCount;

    public transient List<SongOrAlbumMsg> songsAndAlbums;

    @Expose
    public Long imageId;

    @Expose
    public String imageUrl;

    public transient String artistName_lc;

    @Override
    public int hashCode() {
        // Each code point is folded through upper and then lower case before it is mixed in, so
        // names that equalsIgnoreCase treats as equal also hash alike; "ABBA" and "abba" give the
        // same h.
        if (artistName != null) {
            int h = 0;
            for (int i = 0; i < artistName.length(); ) {
                int cp = artistName.codePointAt(i);
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
                i += Character.charCount(cp);
            }
            return h;
        }
        // A null name falls back to the identity hash from Object.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ArtistMsg)) return false;
        ArtistMsg msg = (ArtistMsg) obj;
        // When both names are present they are compared ignoring case; otherwise the next line
        // matches only when both names are null.
        if (msg.artistName != null && artistName != null) {
            return artistName.equalsIgnoreCase(msg.artistName);
        }
        if (artistName == msg.artistName) return true;
        return false;
    }

    public Boolean getLike() {
        return like;
    }

    public String getName() {
        return artistName;
    }

    public int getAlbumCount() {
        // A missing album count reads as 0, while getSongCount can return null.
        if (albumCount != null) return albumCount.intValue();
        return 0;
    }

    public Integer getSongCount() {
        return songCount;
    }

    public List<SongOrAlbumMsg> getSongsAndAlbums() {
        return songsAndAlbums;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void dedupStrings() {
        // Each string is replaced by the instance StringDeduplicator hands back, so equal strings
        // from many messages can share storage.
        artistName = StringDeduplicator.intern(artistName);
        artistName_lc = StringDeduplicator.intern(artistName_lc);
        imageUrl = StringDeduplicator.intern(imageUrl);

    }

    @Override
    public String toString() {
        return artistName;
    }

    public static class ArtistExtractor {

        /**
         * Keys are the exact artist strings, so "Abba" and "ABBA" form separate entries, unlike
         * ArtistMsg equality.
         */
        private Map<String, Set<SongMsg>> songsByArtist = new HashMap<String, Set<SongMsg>>();

        private Map<String, Set<String>> albumsByArtist = new HashMap<String, Set<String>>();

        public void addSong(SongMsg song) {
            // Songs with a null or empty artist are dropped and never show up in any lookup.
            if (song.artist == null || song.artist.equals("")) return;
            Set<SongMsg> songs = songsByArtist.get(song.artist);
            Set<String> albums = albumsByArtist.get(song.artist);
            if (songs == null) {
                songs = new HashSet<SongMsg>();
                songsByArtist.put(song.artist, songs);
            }
            if (albums == null) {
                albums = new HashSet<String>();
                albumsByArtist.put(song.artist, albums);
            }

            songs.add(song);
            // The artist entry exists even when no album is added, so an artist can map to an
            // empty album set.
            if (song.album != null && !song.album.equals("")) {
                albums.add(song.album);
            }
        }

        public Collection<String> getAllArtists() {
            // Returns the live key view, which grows as more songs are added afterwards.
            return songsByArtist.keySet();
        }

        public Collection<SongMsg> getArtistSongIds(String artistName) {
            // Returns null for an artist that was never added.
            return songsByArtist.get(artistName);
        }

        public Collection<String> getArtistAlbumNames(String artistName) {
            return albumsByArtist.get(artistName);
        }
    }

}
