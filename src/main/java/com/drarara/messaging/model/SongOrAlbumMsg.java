/*
 * Shared base for song and album messages. Gson fills the @Expose fields from server JSON, and the
 * transient fields hold lowercase copies, cached sort keys and a search match index. The sort keys
 * and matchesSearch both read the lowercase fields, which nothing here sets, so those fields must
 * be filled before either is used.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;
import com.drarara.util.StringDeduplicator;

import java.io.Serializable;

abstract public class SongOrAlbumMsg implements Serializable {

    // server/member vars - these must conform to the json structure produced by server API responses

    private static final long serialVersionUID = 1L;

    @Expose
    public Long imageId;

    @Expose
    public String album;


    @Expose
    public Integer year;

    @Expose
    public Long id;

    @Expose
    public String artist;

    @Expose
    public String imageUrl;

    /**
     * Transient, so neither Gson nor Java serialization carries it.
     */
    public transient String album_lc;

    public transient String artist_lc;

    @Expose
    public Boolean like;

    @Expose
    public Boolean isCompilation;

    protected transient String albumCompString;

    private transient String artistCompString;

    public transient int queryMatchIndex;

    public boolean getLike() {
        return like != null && like;
    }

    public String getId() {
        return id == null ? null : Long.toString(id);
    }

    public abstract boolean isAlbum();

    /**
     * Blank or whitespace-only names fall back to a placeholder, whereas hasArtist counts a
     * whitespace-only name as present.
     */
    public String getArtist() {
        return (artist == null || artist.trim().length() == 0) ? "Unknown Artist" : artist;
    }

    public String getAlbum() {
        return (album == null || album.trim().length() == 0) ? "Unknown Album" : album;
    }

    public Integer getYear() {
        return year;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAlbumComparatorString() {
        // Computed once and cached, so later changes to album_lc are not reflected.
        if (albumCompString == null) {
            albumCompString = StringDeduplicator.intern(compStringLettersFirst(album_lc));
        }
        return albumCompString;
    }

    public void setQueryMatchIndex(int index) {
        queryMatchIndex = index;
    }

    // Inverts the match index so that better matches sort first
    public final String getQueryMatchIndexSortString() {
        // Example: index 0 gives "999" and index 5 gives "994", so ascending order puts index 5
        // first.
        return Integer.toString(1000 - 1 - queryMatchIndex);
    }

    public String getArtistComparatorString() {
        if (artistCompString == null) {
            // The album key is appended so that entries with the same artist order by album.
            artistCompString = StringDeduplicator.intern(compStringLettersFirst(artist_lc) + getAlbumComparatorString());
        }
        return artistCompString;
    }

    public boolean isCompilation() {
        return isCompilation != null && isCompilation.booleanValue();
    }

    protected final String compStringLettersFirst(String s) {
        // Null or empty input becomes a run of z's, and a name that does not start with a letter
        // gets z's prefixed, e.g. "1999" becomes "zzzzzzzz1999", which pushes both toward the end
        // of an ascending sort.
        return s == null || s.length() == 0 ? "zzzzzzzzz" : (Character.isLetter(s.charAt(0)) ? s : "zzzzzzzz" + s);
    }

    public void dedupStrings() {
        // Each string field, including both cached sort keys, is replaced by whatever
        // StringDeduplicator.intern returns.
        albumCompString = StringDeduplicator.intern(albumCompString);
        artistCompString = StringDeduplicator.intern(artistCompString);
        album = StringDeduplicator.intern(album);
        album_lc = StringDeduplicator.intern(album_lc);
        artist = StringDeduplicator.intern(artist);
        artist_lc = StringDeduplicator.intern(artist_lc);
        imageUrl = StringDeduplicator.intern(imageUrl);
        internalSearchOptimizerString = StringDeduplicator.intern(internalSearchOptimizerString);
    }

    public boolean hasArtist() {
        return artist != null && artist.length() > 0;
    }

    public boolean hasAlbum() {
        return album != null && album.length() > 0;
    }

    public transient String internalSearchOptimizerString;

    public int matchesSearch(String query) {
        // Adds the query length once for each lowercase field that contains it, e.g. "ab" found in
        // both artist and album scores 4. The query itself is not lowercased here, and an empty
        // query scores 0.
        int matches = 0;
        if (artist_lc != null && artist_lc.contains(query)) {
            matches += query.length();
        }
        if (album_lc != null && album_lc.contains(query)) {
            matches += query.length();
        }
        return matches;
    }

}
