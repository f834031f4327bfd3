/*
 * Orders songs and albums by lowercase artist, then lowercase album, then by lowercase title, but
 * only when both items are songs.
 */
package com.drarara.session;

import com.drarara.messaging.model.SongMsg;
import com.drarara.messaging.model.SongOrAlbumMsg;

import java.util.Comparator;

final class ArtistAlbumTitleComparator
  implements Comparator {
  private ArtistAlbumTitleComparator() {
  }

  /**
   * The byte argument is ignored; this constructor only delegates to the private no-argument one.
   */
  ArtistAlbumTitleComparator(byte ignored) {
    this();
  }

  @Override
  public final int compare(Object lhs,
                           Object rhs) {
    SongOrAlbumMsg lhsOrAlbum = (SongOrAlbumMsg) lhs;
    SongOrAlbumMsg rhsOrAlbum = (SongOrAlbumMsg) rhs;

    int compare = 0;

    // If either item is null, the pair counts as equal and compare stays 0.
    if (lhsOrAlbum != null && rhsOrAlbum != null) {
      compare = compareNullable(lhsOrAlbum.artist_lc, rhsOrAlbum.artist_lc);
      if (compare == 0)
        compare = compareNullable(lhsOrAlbum.album_lc, rhsOrAlbum.album_lc);
      // An album and a song with the same artist and album stay tied, because titles are compared
      // only between two songs.
      if (compare == 0 && !lhsOrAlbum.isAlbum() && !rhsOrAlbum.isAlbum()) {
        SongMsg lhsSong = (SongMsg) lhsOrAlbum;
        SongMsg rhsSong = (SongMsg) rhsOrAlbum;
        compare = compareNullable(lhsSong.title_lc, rhsSong.title_lc);
      }
    }

    return compare;
  }


  // Nulls sort after non-null values.
  private static int compareNullable(String lhs,
                                     String rhs) {
    return lhs != null && rhs != null ? lhs.compareTo(rhs) : lhs == null && rhs == null ? 0 : lhs == null ? 1 : -1;
  }
}
