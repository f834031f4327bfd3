/*
 * Lists the kinds of list a QueryKey can be keyed by, plus an initial value.
 */
package com.drarara.session;

enum ListType {
    getSongs, getAlbums, getArtists, initial;
}
