/*
 * Orders songs or albums by their artist comparison string, optionally prefixed by the query match
 * index string, with the result scaled by a direction factor. A null item uses an empty key.
 */
package com.drarara.session;

import com.drarara.messaging.model.SongOrAlbumMsg;

import java.util.Comparator;

final class ArtistComparator
  implements Comparator {
  ArtistComparator(LibraryHelper owner,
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
    String key1 = item1 == null ? "" : item1.getArtistComparatorString();
    String key2 = item2 == null ? "" : item2.getArtistComparatorString();
    // The prefix makes the match index decide order first, with the artist key breaking ties; both
    // items are read here without a null check.
    if (this.useQueryIndex) {
      key1 = item1.getQueryMatchIndexSortString() + key1;
      key2 = item2.getQueryMatchIndexSortString() + key2;
    }
    // A direction of -1 reverses the order.
    return key1.compareTo(key2) * this.direction;
  }

  final LibraryHelper owner;
  final boolean useQueryIndex;
  final int direction;
}
