/*
 * Song query built by chained setters and serialised as JSON through ApiUtils' Gson. equals and
 * hashCode cover the same nine fields; random, sortByAlbumsThenSongs and lastResult are left out
 * of both. The offset is kept as text, and getOffsetString can rewrite it in place.
 */
package com.drarara;

import com.drarara.util.ApiUtils;

import java.io.Serializable;

public class SongFilterRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    @com.google.gson.annotations.Expose
    public String artist;

    @com.google.gson.annotations.Expose
    public String album;

    @com.google.gson.annotations.Expose
    public boolean likedOnly;

    @com.google.gson.annotations.Expose
    public String query;

    @com.google.gson.annotations.Expose
    public Sorting_Order sortingOrder;

    @com.google.gson.annotations.Expose
    public Sorting_Column sortingColumn;

    @com.google.gson.annotations.Expose
    public boolean groupSongsByAlbum;

    /** Kept as a string; an offset of "0" is turned into null by {@link #getOffsetString()}. */
    @com.google.gson.annotations.Expose
    public String offset;

    @com.google.gson.annotations.Expose
    public int amount;

    @com.google.gson.annotations.Expose
    public boolean random;

    @com.google.gson.annotations.Expose
    public boolean sortByAlbumsThenSongs;

    /**
     * Boxed, so it stays null rather than false until lastChunk sets it.
     */
    @com.google.gson.annotations.Expose
    public Boolean lastResult;

    public enum Sorting_Order {
        ASC,
        DESC,
    }

    public enum Sorting_Column {
        STANDARD, ARTIST, ALBUM, TITLE, LIKE, TIME,
    }

    public SongFilterRequest artist(String artist) {
        this.artist = artist == null ? null : artist;
        return this;
    }

    public SongFilterRequest likedOnly() {
        this.likedOnly = true;
        return this;
    }

    public SongFilterRequest album(String album) {
        this.album = album == null ? null : album;
        return this;
    }

    /**
     * @param query a search string; an empty one is stored as null.
     */
    public SongFilterRequest query(String query) {
        // query("") stores null, so an empty search and no search compare and hash alike.
        this.query = query == null || query.length() <= 0 ? null : query;
        return this;
    }

    public SongFilterRequest offset(int offset) {
        // Stored as decimal text: offset(0) stores "0", which getOffsetString later turns into
        // null.
        this.offset = Integer.toString(offset);
        return this;
    }

    public SongFilterRequest amount(int amount) {
        this.amount = amount;
        return this;
    }

    public SongFilterRequest groupSongsByAlbum(boolean _groupSongsByAlbum) {
        this.groupSongsByAlbum = _groupSongsByAlbum;
        return this;
    }

    public SongFilterRequest random() {
        this.random = true;
        return this;
    }

    public SongFilterRequest sortByGroupedAlbumsFirst(boolean _sortByAlbumsThenSongs) {
        this.sortByAlbumsThenSongs = _sortByAlbumsThenSongs;
        return this;
    }

    /**
     * Sets column and order together; either may be null.
     */
    public SongFilterRequest sorting(Sorting_Column _sortingColumn, Sorting_Order _sortingOrder) {
        this.sortingColumn = _sortingColumn;
        this.sortingOrder = _sortingOrder;
        return this;
    }

    public SongFilterRequest lastChunk() {
        this.lastResult = true;
        return this;
    }

    public int getOffsetInt() {
        // null gives 0. A non-numeric string assigned directly or read by Gson makes parseInt
        // throw NumberFormatException.
        return offset == null ? 0 : Integer.parseInt(offset);
    }

    public String getOffsetString() {
        // an offset of "0" is treated as no offset
        if (offset != null && offset.equals("0")) {
            // This call writes to the field. After offset(0) and getOffsetString(), offset is
            // null, so the request no longer equals one still holding "0", and its hash changes.
            offset = null;
        }
        return offset;
    }

    @Override
    public int hashCode() {
        // Must list the same fields that equals compares, or equal requests could hash
        // differently.
        return hashCode(artist, album, likedOnly, query, sortingOrder, sortingColumn, offset, amount, groupSongsByAlbum);
    }

    private int hashCode(Object... things) {
        // Plain addition, so field order does not matter and null entries add 0. Sums wrap
        // silently past the int range.
        int hashCode = 0;
        for (Object thing : things) {
            if (thing != null) {
                hashCode += thing.hashCode();
            }
        }
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        boolean eq = false;
        if (obj != null && obj instanceof SongFilterRequest) {
            SongFilterRequest pf = (SongFilterRequest) obj;
            if (eq(artist, pf.artist) && eq(album, pf.album) && eq(likedOnly, pf.likedOnly)
                    && eq(query, pf.query) && eq(sortingOrder, pf.sortingOrder)
                    && eq(sortingColumn, pf.sortingColumn) && eq(offset, pf.offset)
                    && eq(amount, pf.amount) && eq(groupSongsByAlbum, pf.groupSongsByAlbum)) {
                eq = true;
            }
        }
        return eq;
    }

    private static final boolean eq(Object a, Object b) {
        // Two nulls are equal, and exactly one null is not. Booleans and ints reach this method
        // boxed.
        return a == null && b == null ? true : a != null && b != null ? a.equals(b) : false;
    }

    @Override
    public String toString() {
        // The JSON output follows whatever settings the Gson returned by createGson has.
        return ApiUtils.createGson().toJson(this);
    }
}
