/*
 * Orders songs by lowercase title, optionally prefixed by the query match index string, with the
 * result scaled by a direction factor. A null song or a null title uses an empty key.
 */
package com.drarara.session;

import com.drarara.messaging.model.SongMsg;
import com.drarara.messaging.model.SongOrAlbumMsg;

import java.util.Comparator;

final class TitleComparator
  implements Comparator {
  TitleComparator(LibraryHelper owner,
                  boolean useQueryIndex,
                  int direction) {
    this.owner = owner;
    this.direction = direction;
    this.useQueryIndex = useQueryIndex;
  }

  @Override
  public final int compare(Object o1,
                           Object o2) {
    SongOrAlbumMsg item1 = (SongOrAlbumMsg) o1;
    SongOrAlbumMsg item2 = (SongOrAlbumMsg) o2;
    // Every non-null item must be a SongMsg, or these casts fail.
    SongMsg song1 = (SongMsg) item1;
    SongMsg song2 = (SongMsg) item2;
    String key1 = song1 != null ? song1.title_lc != null ? song1.title_lc : "" : "";
    String key2;
    if (song2 != null) {
      key2 = song2.title_lc != null ? song2.title_lc : "";
    } else
      key2 = "";
    // Both songs are read here without a null check, and the index prefix decides order before the
    // title.
    if (this.useQueryIndex) {
      key1 = song1.getQueryMatchIndexSortString() + key1;
      key2 = song2.getQueryMatchIndexSortString() + key2;
    }
    // Example: titles "a" and "b" give a negative result with direction 1 and a positive one with
    // direction -1.
    return key1.compareTo(key2) * this.direction;
  }

  final LibraryHelper owner;
  final boolean useQueryIndex;
  final int direction;
}
