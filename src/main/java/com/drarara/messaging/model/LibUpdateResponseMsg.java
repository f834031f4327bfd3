/*
 * Replies to a library update with artist updates, songs lacking cover art, artists lacking
 * images, and a two-row table pairing datastore ids with internal ids.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;

import java.util.Collection;

public class LibUpdateResponseMsg {

    @Expose
    public Collection<ArtistMsg> artistUpdates;

    @Expose
    public Collection<SongMsg> songsWithoutCoverArt;

    @Expose
    public Collection<String> artistsWithoutImage;

    @Expose
    long[][] datastoreIdToInternalId;

    private transient int position = 0;

    public void initIdMapping(int size) {
        // Must run before addIdMapping: row 0 holds datastore ids and row 1 internal ids, both
        // sized to size, and the write position resets to 0.
        datastoreIdToInternalId = new long[2][size];
        position = 0;
    }

    public void addIdMapping(long datastoreId, long internalId) {
        // Writes one pair into column position and advances it; more than size calls throw
        // ArrayIndexOutOfBoundsException.
        datastoreIdToInternalId[0][position] = datastoreId;
        datastoreIdToInternalId[1][position++] = internalId;
    }

    public long[][] getMappedIDs() {
        return datastoreIdToInternalId;
    }
}
