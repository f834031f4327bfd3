/*
 * Carries a batch of changed songs and artist updates, flagged for whole-library scope and
 * incompleteness.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;

import java.util.Collection;

public class LibUpdateMsg {

    @Expose
    public Boolean wholeLibrary;
    @Expose
    public Boolean incompleteUpdate;

    @Expose
    public Collection<SongMsg> changedSongs;

    @Expose
    public Collection<ArtistMsg> artistUpdates;

}
