/*
 * Orders songs by play time, treating a null item or a null time as 0, and multiplies the result
 * by the direction, so 1 keeps ascending order and -1 reverses it.
 */
package com.drarara.session;

import com.drarara.messaging.model.SongMsg;
import com.drarara.messaging.model.SongOrAlbumMsg;

import java.util.Comparator;

final class TimeComparator implements Comparator {

    final LibraryHelper library;
    final int sortDirection;

    TimeComparator(LibraryHelper library, int sort) {
        this.library = library;
        this.sortDirection = sort;
    }

    @Override
    public final int compare(Object rawLeft, Object rawRight) {
        SongOrAlbumMsg left = (SongOrAlbumMsg) rawLeft;
        SongOrAlbumMsg right = (SongOrAlbumMsg) rawRight;
        // Each non-null item is cast to SongMsg, which getAlbums ensures by flattening albums
        // first.
        Integer leftEffective = Integer.valueOf(left != null && ((SongMsg)left).time != null ? ((SongMsg) left).time.intValue() : 0);
        Integer rightEffective = Integer.valueOf(right != null && ((SongMsg)right).time != null ? ((SongMsg) right).time.intValue() : 0);
        return leftEffective.compareTo(rightEffective) * sortDirection;
    }
}
