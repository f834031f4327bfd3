package com.drarara.session;

import com.drarara.messaging.model.SongMsg;
import com.drarara.messaging.model.SongOrAlbumMsg;

import java.util.Comparator;

/**
 * Sorts songs by their like flag. A null element or a null like counts as false.
 */
final class LikeComparator
  implements Comparator {
  LikeComparator(LibraryHelper paramLibraryHelper,
                 int paramInt) {
    this.owner = paramLibraryHelper;
    this.direction = paramInt;
  }

  @Override
  public final int compare(Object paramObject1,
                           Object paramObject2) {
    SongOrAlbumMsg localSongOrAlbumMsg1 = (SongOrAlbumMsg) paramObject1;
    SongOrAlbumMsg localSongOrAlbumMsg2 = (SongOrAlbumMsg) paramObject2;
    // Boolean.compareTo puts false before true. The extra -1 flips that, so with direction 1 liked
    // songs come first.
    return Boolean.valueOf((localSongOrAlbumMsg1 != null) && (((SongMsg) localSongOrAlbumMsg1).like != null) ? ((SongMsg) localSongOrAlbumMsg1).like.booleanValue() : false).compareTo(Boolean.valueOf((localSongOrAlbumMsg2 != null) && (((SongMsg) localSongOrAlbumMsg2).like != null) ? ((SongMsg) localSongOrAlbumMsg2).like.booleanValue() : false)) * this.direction * -1;
  }

  final LibraryHelper owner;
  final int direction;
}
