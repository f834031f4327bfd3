/*
 * Orders items by their like flag, scaled by a direction factor. A null item or a null flag counts
 * as not liked.
 */
package com.drarara.session;

import com.drarara.messaging.model.SongMsg;
import com.drarara.messaging.model.SongOrAlbumMsg;

import java.util.Comparator;

final class LikeComparator
  implements Comparator {
  LikeComparator(LibraryHelper owner,
                 int direction) {
    this.owner = owner;
    this.direction = direction;
  }

  @Override
  public final int compare(Object o1,
                           Object o2) {
    SongOrAlbumMsg item1 = (SongOrAlbumMsg) o1;
    SongOrAlbumMsg item2 = (SongOrAlbumMsg) o2;
    // Each non-null item must be a SongMsg, or the cast fails. With direction 1, the extra -1 puts
    // liked songs before unliked ones.
    return Boolean.valueOf((item1 != null) && (((SongMsg) item1).like != null) ? ((SongMsg) item1).like.booleanValue() : false).compareTo(Boolean.valueOf((item2 != null) && (((SongMsg) item2).like != null) ? ((SongMsg) item2).like.booleanValue() : false)) * this.direction * -1;
  }

  final LibraryHelper owner;
  final int direction;
}
