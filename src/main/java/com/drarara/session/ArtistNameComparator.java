/*
 * Orders artists by name ignoring case, with a null name sorting before any named artist; a null
 * artist, or two null names, compares as equal, and rebuildIndex uses this to sort the artist
 * list.
 */
package com.drarara.session;

import com.drarara.messaging.model.ArtistMsg;

import java.util.Comparator;

final class ArtistNameComparator implements Comparator {

    final LibraryHelper library;

    ArtistNameComparator(LibraryHelper library) {
        this.library = library;
    }

    @Override
    public final int compare(Object rawLeft, Object rawRight) {
        ArtistMsg left = (ArtistMsg) rawLeft;
        ArtistMsg right = (ArtistMsg) rawRight;
        if (left==null || right==null || (left.artistName==null && right.artistName == null)) {
            return 0;
        } else {
            if (left.artistName != null) {
                return right.artistName == null ? 1 : left.artistName.compareToIgnoreCase(right.artistName);
            } else {
                return -1;
            }
        }
    }
}
