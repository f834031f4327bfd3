/*
 * Imports music from Android's MediaStore. scanNewFiles first maps song ids to genre names,
 * because genres are stored apart from songs. It then walks all music rows, skips known paths and
 * turns each row into a LibrarySong through readSong. Rows without a usable duration are read from
 * the file itself by a lazily created LibraryImporter. listLocations lists every music path. Every
 * query goes through queryMediaStore, which logs a warning and returns null when no cursor is
 * given.
 */
package com.drarara.android.commons.backend.player;

import android.app.Service;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;

import com.drarara.SongIdentifier;
import com.drarara.library.AbstractImporter;
import com.drarara.library.LibraryImporter;
import com.drarara.library.LibrarySong;
import com.drarara.coverart.LocalCoverArtResolver;
import com.drarara.logging.LogFormatter;
import com.drarara.messaging.model.SettingsMsg.LibraryImporterSettings;
import com.drarara.util.StreamingList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Searches each location available using the stock Android music indexing.
 */
public class MediaStoreScanner
        extends AbstractImporter {

    private static final Logger LOG = Logger.getLogger(MediaStoreScanner.class.getName());

    private LocalCoverArtResolver settings;

    private LibraryImporter fileScanner;

    private Service context;

    /**
     * The indices in the comments are the positions readSong reads by, so reordering this array
     * means changing readSong as well.
     */
    private static final String[] SONG_COLUMNS = { /* 0 */ BaseColumns._ID,
        /* 1 */ AudioColumns.DATA,
        /* 2 */ AudioColumns.DURATION,
        /* 3 */ AudioColumns.SIZE,
        /* 4 */ AudioColumns.ARTIST,
        /* 5 */ AudioColumns.ALBUM,
        /* 6 */ AudioColumns.TITLE,
        /* 7 */ AudioColumns.YEAR,
        /* 8 */ AudioColumns.TRACK,
        /* 9 */ AudioColumns.ALBUM_ID
    };

    private static final String[] GENRE_COLUMNS = { /* 0 */ BaseColumns._ID,
        /* 1 */ MediaStore.Audio.GenresColumns.NAME };

    public MediaStoreScanner(Service context, LocalCoverArtResolver coverArtSettings) {
        this.context = context;
        this.settings = coverArtSettings;
    }

    @Override
    public final byte getType() {
        return 2;
    }

    @Override
    public final StreamingList<LibrarySong> scanNewFiles(HashSet<String> paths) {
        StreamingList<LibrarySong> allFiles = new StreamingList<LibrarySong>();

        // first: grab all genres (separate step because genres are not
        // put together with the songs)
        Map<Long, String> genreMap = new HashMap<Long, String>();

        // A null filter returns every genre. The member queries below are limited to music rows,
        // so the map holds only music songs.
        Cursor genreCursor = queryMediaStore(Audio.Genres.EXTERNAL_CONTENT_URI, GENRE_COLUMNS, null);
        if (genreCursor != null) {
            // read genre names
            while (genreCursor.moveToNext()) {
                Long genreId = genreCursor.getLong(0);
                String genreName = genreCursor.getString(1);
                Cursor genreMemberCursor = queryMediaStore(Audio.Genres.Members.getContentUri("external", genreId),
                                      new String[] { BaseColumns._ID },
                                      AudioColumns.IS_MUSIC + " != 0");
                if (genreMemberCursor != null) {
                    while (genreMemberCursor.moveToNext()) {
                        // A song in several genres keeps the name of the genre read last, because
                        // put overwrites.
                        genreMap.put(genreMemberCursor.getLong(0), genreName);
                    }
                    genreMemberCursor.close();
                }
            }
            genreCursor.close();
        }

        // second: grab songs and put all together
        Cursor songCursor = queryMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                                       SONG_COLUMNS, AudioColumns.IS_MUSIC + " != 0");
        if (songCursor != null) {
            while (songCursor.moveToNext()) {
                // test if already scanned
                String path = songCursor.getString(1);
                // paths must be non-null. An empty set imports every music row, and a path already
                // in the set is skipped without building a song.
                if (!paths.contains(path)) {
                    // Songs that belong to no genre get null from the map.
                    LibrarySong song = readSong(songCursor, genreMap.get(songCursor.getLong(0)));
                    if (song != null) {
                        allFiles.add(song);
                    }
                }
            }
            songCursor.close();
        }

        // The list is marked finished only after the cursor is exhausted, just before it is
        // returned.
        allFiles.finishLoading();
        return allFiles;
    }

    @Override
    protected final Collection<String> listLocations() {
        Collection<String> paths = new ArrayList<String>();
        Cursor cursor = queryMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                                       new String[] { AudioColumns.DATA },
                                                       AudioColumns.IS_MUSIC + " != 0");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        return paths;
    }

    /**
     * Passes no selection arguments or sort order. Each caller here checks for a null result.
     */
    private Cursor queryMediaStore(Uri location, String[] columns, String filter) {
        Cursor result = context.getContentResolver().query(location, columns, filter, null, null);
        if (result == null) {
            LOG.warning("There was an issue trying to retrieve the information from the MediaStore.");
        }
        return result;
    }

    private LibrarySong readSong(Cursor melody, String genre) {
        LibrarySong song = new LibrarySong(this);

        String path = melody.getString(1);
        // Rows without a path are dropped, since the song identifier is built from it.
        if (path == null) {
            LOG.severe("Error. SongFile has no path?");
            return null;
        }
        song.identifier = new SongIdentifier(null, path);

        try {
            // DURATION is in milliseconds and is truncated to whole seconds. For example, 215400
            // becomes 215, and anything under 1000 becomes 0.
            song.time = melody.getInt(2) / 1000;
            song.fileSize = melody.getLong(3);
            song.computeBitrate();
        } catch (Throwable ex) {
            LogFormatter.logSevere(LOG, ex, "Song contains no time? Ignoring!");
            return null;
        }
        // A zero duration is treated as missing data, so the file itself is read instead. The
        // importer is created on first need and reused for later such rows, and its result,
        // possibly null, is returned instead of this song.
        if (song.time == null || song.time.equals(0)) {
            if (fileScanner == null) {
                fileScanner = new LibraryImporter(settings);
            }
            return fileScanner.readFileSong(new File(path));
        }

        song.artist = melody.getString(4);
        song.album = melody.getString(5);

        String title = melody.getString(6);
        if (title == null || title.length() == 0) {
            // An empty or missing title falls back to the file name passed through stripExtension.
            title = stripExtension(new File(path).getName());
        }
        song.title = title;
        song.year = melody.getInt(7);

        String trackNo = melody.getString(8);
        if (trackNo != null) {
            try {
                // The MediaStore keeps disc * 1000 + track, e.g. "1005" gives disc 1, track 5 and
                // "12" disc 0, track 12; a parse error keeps whatever was set before it.
                int discAndTrack = Integer.parseInt(trackNo);
                song.discNo = discAndTrack / 1000;
                song.trackNo = discAndTrack % 1000;
            } catch (NumberFormatException ex) {}
        }
        song.genre = genre;

        // The album id column is looked up in the cover art resolver to link the song to local
        // artwork.
        song.localCoverArtHash = settings.getHashForAlbumId(melody.getString(9));

        return song;
    }

    @Override
    public final void applySettings(LibraryImporterSettings settings) {
        // nothing to do here
    }

    @Override
    public final void fillSettings(LibraryImporterSettings settings) {
        // nothing needed here
    }
}
