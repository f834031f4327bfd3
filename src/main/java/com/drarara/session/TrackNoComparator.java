/*
 * Orders an album's songs by track number ascending, a missing number counting as
 * Integer.MAX_VALUE so untracked songs sort last; for example tracks 3, null, 1 sort as 1, 3,
 * null.
 */
package com.drarara.session;

import com.drarara.messaging.model.SongMsg;

import java.util.Comparator;

final class TrackNoComparator implements Comparator {

    final LibraryHelper library;

    TrackNoComparator(LibraryHelper library) {
        this.library = library;
    }

    @Override
    public final int compare(Object rawLeft, Object rawRight) {
        SongMsg left = (SongMsg) rawLeft;
        SongMsg right = (SongMsg) rawRight;
        return (left.trackNo==null ? new Integer(Integer.MAX_VALUE) : left.trackNo).compareTo(right.trackNo==null ? new Integer(Integer.MAX_VALUE) : right.trackNo);
    }
}
