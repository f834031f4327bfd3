/*
 * Creates and migrates the per-user SQLite database holding the song table, and empties it on
 * request. onCreate builds the full schema at version 2, while onUpgrade adds the four columns
 * that version 2 introduced to a table made at version 1.
 */
package com.drarara.android.commons.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.logging.Logger;

public class SongDbHelper extends SQLiteOpenHelper
{
    private static final Logger LOG = Logger.getLogger(SongDbHelper.class.getName());

    public SongDbHelper(final Context context, final Long USN) {
        // One file per user, for example "DraraRa-42.db" for 42. Version 2 triggers onUpgrade
        // on databases created at version 1.
        super(context, "DraraRa-" + USN + ".db", null, 2);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE song (id INTEGER PRIMARY KEY,album TEXT,artist TEXT,like INTEGER,title TEXT,cover_id INTEGER,cover_url TEXT,track INTEGER,time INTEGER,mp_id TEXT,genre TEXT,mood TEXT,other_tags TEXT,is_compilation INTEGER )");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        LOG.info("Updating local DB from version " + oldVersion + " to " + newVersion);
        // Versions start at 1, so an upgrade to 2 always comes from a version-1 table that lacks
        // these four columns.
        if (newVersion == 2) {
            addColumn(db, "song", "genre", " TEXT");
            addColumn(db, "song", "mood", " TEXT");
            addColumn(db, "song", "other_tags", " TEXT");
            addColumn(db, "song", "is_compilation", " INTEGER");
        }
    }

    /**
     * typeSpec follows an extra space, so " TEXT" yields "ADD COLUMN genre  TEXT;", which SQLite
     * accepts. Table and column names are concatenated unquoted, so they must be plain
     * identifiers.
     */
    private static void addColumn(final SQLiteDatabase db, final String table, final String column, final String typeSpec) {
        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + typeSpec + ";");
    }

    /**
     * A null where clause deletes every row but keeps the table; the connection opened here is
     * closed before returning.
     */
    public final void clearSongs() {
        final SQLiteDatabase db = getWritableDatabase();
        db.delete("song", null, null);
        db.close();
    }
}
