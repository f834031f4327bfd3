package com.drarara.session;

import com.drarara.messaging.model.SongOrAlbumMsg;

import java.util.Comparator;

/**
 * Puts albums ahead of songs. Two items of the same kind compare equal.
 */
final class AlbumFlagComparator
  implements Comparator {
  AlbumFlagComparator(LibraryHelper paramLibraryHelper) {
    this.owner = paramLibraryHelper;
  }

  @Override
  public final int compare(Object paramObject1,
                           Object paramObject2) {
    SongOrAlbumMsg localSongOrAlbumMsg1 = (SongOrAlbumMsg) paramObject1;
    SongOrAlbumMsg localSongOrAlbumMsg2 = (SongOrAlbumMsg) paramObject2;
    if ((localSongOrAlbumMsg1 != null) && (localSongOrAlbumMsg2 != null)) {
      // true.compareTo(false) is 1, and multiplying by -1 makes albums sort first.
      return Boolean.valueOf(localSongOrAlbumMsg1.isAlbum()).compareTo(Boolean.valueOf(localSongOrAlbumMsg2.isAlbum())) * -1;
    }
    // A null on either side is logged and treated as equal instead of throwing.
    LibraryHelper.LOG.severe("Null elements in song list! Sort error?");
    return 0;
  }

  final LibraryHelper owner;
}
