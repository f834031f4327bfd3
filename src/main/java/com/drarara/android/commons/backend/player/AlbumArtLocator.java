/*
 * Resolves a local cover image file for an album by asking the Android MediaStore for the
 * album-art path of the row whose id matches, using the service only to reach its content
 * resolver. findCoverFile returns null when the query fails, when no row matches, or when the
 * matching row has no art path.
 */
package com.drarara.android.commons.backend.player;

import android.app.Service;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.drarara.coverart.LocalCoverArtResolver;

import java.io.File;
import java.util.logging.Logger;

/**
 * Finds locally stored cover art files on the Android device through the MediaStore.
 * This implementation searches for cover art files associated with albums only.
 */
public class AlbumArtLocator extends LocalCoverArtResolver {
    private static final Logger LOG = Logger.getLogger(AlbumArtLocator.class.getName());

    public AlbumArtLocator(Service service) {
        this.service = service;
    }

    private static final String[] ALBUM_ART_COLUMNS = {MediaStore.Audio.AlbumColumns.ALBUM_ART};
    private Service service;

    @Override
    protected final File findCoverFile(String albumId) {
        File localCoverFile = null;
        ContentResolver resolver = service.getContentResolver();

        // The selection binds albumId as a query argument instead of joining it into the selection
        // text.
        Cursor albumArtCursor = resolver.query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                ALBUM_ART_COLUMNS,
                MediaStore.Audio.Albums._ID + " = ?",
                new String[]{albumId},
                null);

        // the cursor is null when the MediaStore query fails
        if (albumArtCursor == null) {
            LOG.warning("There was an issue trying to retrieve the cover for album " + albumId + " from the MediaStore.");
        } else {
            if (albumArtCursor.moveToFirst())
            {
                // Column 0 is ALBUM_ART, the only column in the projection, and only the first
                // matching row is read.
                String albumArtPath = albumArtCursor.getString(0);
                if (albumArtPath != null) {
                    localCoverFile = new File(albumArtPath);
                }
            }
            albumArtCursor.close();
        }

        return localCoverFile;
    }
}
