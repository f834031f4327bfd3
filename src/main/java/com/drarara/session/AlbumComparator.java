package com.drarara.session;

import com.drarara.messaging.model.SongOrAlbumMsg;

import java.util.Comparator;

/**
 * Sorts by getAlbumComparatorString, with a null element treated as "". A negative direction
 * reverses the order.
 */
final class AlbumComparator
  implements Comparator {
  AlbumComparator(LibraryHelper paramLibraryHelper,
                  boolean paramBoolean,
                  int paramInt) {
    this.owner = paramLibraryHelper;
    this.direction = paramInt;
    this.useQueryIndex = paramBoolean;
  }

  @Override
  public final int compare(Object paramObject1,
                           Object paramObject2) {
    SongOrAlbumMsg localSongOrAlbumMsg1 = (SongOrAlbumMsg) paramObject1;
    SongOrAlbumMsg localSongOrAlbumMsg2 = (SongOrAlbumMsg) paramObject2;
    String str1 = localSongOrAlbumMsg1 == null ? "" : localSongOrAlbumMsg1.getAlbumComparatorString();
    String str2 = localSongOrAlbumMsg2 == null ? "" : localSongOrAlbumMsg2.getAlbumComparatorString();
    // Elements must be non-null here. The query match prefix outranks the album string, which only
    // breaks ties.
    if (this.useQueryIndex) {
      str1 = localSongOrAlbumMsg1.getQueryMatchIndexSortString() + str1;
      str2 = localSongOrAlbumMsg2.getQueryMatchIndexSortString() + str2;
    }
    // Example: "x" against "y" is negative, and direction -1 makes it positive.
    return str1.compareTo(str2) * this.direction;
  }

  final LibraryHelper owner;
  final boolean useQueryIndex;
  final int direction;
}
