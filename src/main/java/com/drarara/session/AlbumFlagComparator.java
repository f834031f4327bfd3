/*
 * Sorts albums ahead of songs by comparing each item's album flag, so items of the same kind
 * compare equal.
 */
package com.drarara.session;

import com.drarara.messaging.model.SongOrAlbumMsg;

import java.util.Comparator;

final class AlbumFlagComparator
  implements Comparator {
  AlbumFlagComparator(LibraryHelper owner) {
    this.owner = owner;
  }

  @Override
  public final int compare(Object o1,
                           Object o2) {
    SongOrAlbumMsg item1 = (SongOrAlbumMsg) o1;
    SongOrAlbumMsg item2 = (SongOrAlbumMsg) o2;
    if ((item1 != null) && (item2 != null)) {
      // Boolean order puts false before true, so negating it places albums (true) before songs
      // (false).
      return Boolean.valueOf(item1.isAlbum()).compareTo(Boolean.valueOf(item2.isAlbum())) * -1;
    }
    LibraryHelper.LOG.severe("Null elements in song list! Sort error?");
    return 0;
  }

  final LibraryHelper owner;
}
