/*
 * Answers content queries for the media authority from two static tables that a test fills before
 * the provider is registered: audio rows added through addSong, and album art values keyed by a
 * query's first selection argument. A query whose path ends in /audio/media returns every song
 * row, projected onto the requested columns in the order given. An albums query returns one art
 * row when its key is known, and any other path returns an empty cursor. Inserts, deletes and
 * updates are refused with UnsupportedOperationException.
 */
package com.drarara.android.commons.backend;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Android's MediaStore provider (authority "media"), which Robolectric lacks: audio
 * rows and album art added by a test, answered with the columns each query asks for.
 */
public class FakeMediaStore extends ContentProvider {

	/**
	 * Static, so rows outlive any one provider instance; queries return them in the order they
	 * were added.
	 */
	static final List<Map<String, Object>> songs = new ArrayList<Map<String, Object>>();
	/**
	 * Maps the first selection argument of an albums query to the single value returned for it.
	 */
	static final Map<String, String> albumArt = new ConcurrentHashMap<String, String>();

	/**
	 * The file should exist before the call, because _size is read from disk while the row is
	 * built and File.length gives 0 for a missing file.
	 */
	static void addSong(long id, String path, long durationMs, String artist, String album, String title, String track, long albumId) {
		Map<String, Object> row = new ConcurrentHashMap<String, Object>();
		row.put("_id", id);
		row.put("_data", path);
		row.put("duration", durationMs);
		row.put("_size", new java.io.File(path).length());
		row.put("artist", artist);
		row.put("album", album);
		row.put("title", title);
		row.put("year", 2014);
		row.put("track", track);
		row.put("album_id", albumId);
		songs.add(row);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// A projection is required: its length sizes each returned row, and the cursor's columns
		// are exactly the requested ones.
		MatrixCursor c = new MatrixCursor(projection);
		String path = uri.getPath();
		if (path.endsWith("/audio/media")) {
			for (Map<String, Object> row : songs) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// A requested column that the row lacks comes back as null, so projection
					// {"_id", "title", "genre"} gives {1, "Song", null}.
					values[i] = row.get(projection[i]);
				}
				c.addRow(values);
			}
		} else if (path.endsWith("/audio/albums") && selectionArgs != null && albumArt.containsKey(selectionArgs[0])) {
			// The row carries one value, so an albums query has to ask for exactly one column or
			// MatrixCursor rejects the row.
			c.addRow(new Object[] { albumArt.get(selectionArgs[0]) });
		}
		// genres: none
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
