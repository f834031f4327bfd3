package com.drarara.session;

import com.drarara.messaging.model.SongMsg;
import com.drarara.messaging.model.SongOrAlbumMsg;

import java.util.Comparator;

/**
 * Sorts songs by lowercase title. The result is multiplied by direction, so a negative direction
 * reverses the order.
 */
final class TitleComparator
  implements Comparator {
  TitleComparator(LibraryHelper paramLibraryHelper,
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
    // Every non-null element must be a SongMsg, or this cast throws ClassCastException.
    SongMsg localSongMsg1 = (SongMsg) localSongOrAlbumMsg1;
    SongMsg localSongMsg2 = (SongMsg) localSongOrAlbumMsg2;
    // A null song and a null title both become "", so they sort together as empty titles.
    String str1 = localSongMsg1 != null ? localSongMsg1.title_lc != null ? localSongMsg1.title_lc : "" : "";
    String str2;
    if (localSongMsg2 != null) {
      str2 = localSongMsg2.title_lc != null ? localSongMsg2.title_lc : "";
    } else
      str2 = "";
    // Elements must be non-null here. The query match prefix becomes the primary key and the title
    // only breaks ties.
    if (this.useQueryIndex) {
      str1 = localSongMsg1.getQueryMatchIndexSortString() + str1;
      str2 = localSongMsg2.getQueryMatchIndexSortString() + str2;
    }
    // Example: "a" against "b" gives -1, and with direction -1 that becomes 1, putting "b" first.
    return str1.compareTo(str2) * this.direction;
  }

  final LibraryHelper owner;
  final boolean useQueryIndex;
  final int direction;
}
