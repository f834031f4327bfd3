/*
 * Request for an album cover or an artist image, with Gson-exposed fields. Its identity comes
 * entirely from toString, so hashCode and equals always agree with it. affectedSongIds plays no
 * part in identity.
 */
package com.drarara;

import java.util.Collection;

public class ImageDownloadRequest {

    @com.google.gson.annotations.Expose
    public String artistName;

    @com.google.gson.annotations.Expose
    public String albumName;

    @com.google.gson.annotations.Expose
    public boolean isAlbumResolver; // otherwise: isArtistResolver

    @com.google.gson.annotations.Expose
    public String localCoverArtHash;

    @com.google.gson.annotations.Expose
    public Collection<Long> affectedSongIds;

    @Override
    public String toString() {
        // A non-null hash wins, so two requests with the same localCoverArtHash are equal whatever
        // their names or resolver kind.
        if (localCoverArtHash != null) {
            return localCoverArtHash;
        }
        if (isAlbumResolver) {
            return "AlbumArt(" + artistName + " - " + albumName + ")";
        } else {
            return "ArtistImage(" + artistName + ")";
        }
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares rendered text only, so any object whose toString matches counts as equal,
        // whatever its class.
        return obj == null ? false : toString().equals(obj.toString());
    }
}
