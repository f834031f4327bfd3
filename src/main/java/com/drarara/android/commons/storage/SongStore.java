/*
 * Persists songs for one user in that user's SQLite database through SongDbHelper, after open has
 * bound the helper to a user id; every method using the helper needs open to have run first.
 * clearSongs, getSongs, saveSongs and removeSongs are synchronized on the store, but getSongs only
 * builds an Iterable, and the query runs later when it is walked. isEmpty works instead on a
 * separate songs.db under baseDir.
 */
package com.drarara.android.commons.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarara.logging.LogFormatter;
import com.drarara.messaging.model.SongMsg;
import com.drarara.playback.Startable;
import com.drarara.util.FilePersistence;

import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Logger;

public class SongStore extends FilePersistence
{
    private static final Logger LOG = Logger.getLogger(SongStore.class.getName());
    /**
     * Package-private so SongIterable can reach the database path; null until open runs.
     */
    SongDbHelper helper;

    public SongStore(final Startable appInfo, final String baseDir) {
        super(appInfo, baseDir);
    }

    public final void open(final Context context, final long userId) {
        setDeviceId(userId);
        // Constructing the helper does not open the file; it is created on the first getReadable
        // or getWritable call.
        this.helper = new SongDbHelper(context, userId);
    }

    @Override
    public final synchronized void clearSongs() {
        this.helper.clearSongs();
    }

    @Override
    public final synchronized Iterable<SongMsg> getSongs() {
        return new SongIterable(this);
    }

    @Override
    public final synchronized void saveSongs(final Collection<SongMsg> songs) {
        final SQLiteDatabase db = this.helper.getWritableDatabase();
        // Zero or one song is written without an explicit transaction; a larger batch commits only
        // if every row is written, so a failure midway rolls back the whole batch.
        final boolean isBatch = songs.size() > 1;
        try {
            if (isBatch) {
                db.beginTransaction();
            }
            for (final SongMsg song : songs) {
                final ContentValues values = new ContentValues();
                values.put("album", song.album);
                values.put("artist", song.artist);
                values.put("cover_id", song.imageId);
                values.put("cover_url", song.imageUrl);
                values.put("id", song.id);
                values.put("like", song.like);
                values.put("mp_id", song.libIds);
                values.put("title", song.title);
                values.put("track", song.trackNo);
                values.put("time", song.time);
                values.put("genre", song.genre);
                values.put("mood", song.mood);
                values.put("is_compilation", song.isCompilation);
                values.put("other_tags", song.other_tags);

                // replace inserts the row or overwrites the one with the same id primary key, so
                // saving a known song updates it.
                db.replace("song", null, values);
            }
            if (isBatch) {
                db.setTransactionSuccessful();
            }
        } finally {
            if (isBatch) {
                db.endTransaction();
            }
            // Runs after endTransaction, so the connection is closed only once the transaction is
            // finished.
            db.close();
        }
    }

    @Override
    public final synchronized void removeSongs(final Collection<Long> songs) {
        final Iterator<Long> iter = songs.iterator();
        while (iter.hasNext()) {
            // delete in chunks of at most 100 ids per statement
            final StringBuilder whereClause = new StringBuilder();
            boolean isFirstItem = true;
            // Example: 250 ids give three DELETE statements of 100, 100 and 50 ids joined by OR.
            // An empty collection opens no database at all.
            for (int i = 0; i < 100 && iter.hasNext(); ++i) {
                if (isFirstItem) {
                    isFirstItem = false;
                } else {
                    whereClause.append(" OR ");
                }
                // Ids are Long, so each appends as a numeric literal.
                whereClause.append("id = ").append(iter.next());
            }
            // Each chunk opens, deletes and closes on its own, so a failure in a later chunk
            // leaves earlier chunks already deleted.
            final SQLiteDatabase db = this.helper.getWritableDatabase();
            try {
                db.delete("song", whereClause.toString(), null);
            } finally {
                db.close();
            }
        }
    }

    /**
     * Resets the inherited device state, then empties the song table.
     */
    public final void reset() {
        resetDevice();
        this.helper.clearSongs();
    }

    @Override
    public final boolean isEmpty() {
        // drops the legacy library tables from the old songs.db, if present
        final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(this.baseDir + "/songs.db", null);
        try {
            // Returns true when either table existed, even if its drop failed and was only logged.
            // Because || short-circuits, the device table is not checked in a call where "library"
            // was found.
            if (dropTableIfExists(db, "library") || dropTableIfExists(db, "library_" + this.deviceId)) {
                return true;
            }
            return false;
        } finally {
            db.close();
        }
    }

    private static boolean dropTableIfExists(final SQLiteDatabase db, final String table) {
        // The table name is bound as an argument for the lookup; only the DROP statement
        // concatenates it.
        final Cursor cursor = db.query("sqlite_master", new String[] { "name" }, "type='table' AND name=?", new String[] { table }, null, null, null);
        final boolean tableExists = cursor.getCount() > 0;
        cursor.close();
        if (tableExists) {
            try {
                db.execSQL("DROP TABLE " + table + ";");
            } catch (final Exception e) {
                LogFormatter.logSevere(LOG, e, "Unable to drop table " + table);
            }
            return true;
        }
        return false;
    }
}
