/*
 * Turns the rows of a song query cursor into SongMsg objects, one row per call, reading each
 * column at an index that was looked up once when the iterator was built. hasNext reports whether
 * another row follows and, once none does, closes both the cursor and the connection it came from.
 * Callers must therefore call hasNext before each next, as a for-each loop does.
 */
package com.drarara.android.commons.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarara.messaging.model.SongMsg;

import java.util.HashMap;
import java.util.Iterator;

final class SongCursorIterator implements Iterator<SongMsg>
{
    final SongIterable iterable;
    final Cursor cursor;
    final SQLiteDatabase database;
    final HashMap<String, Integer> columnIndexes;

    SongCursorIterator(
            final SongIterable iterable,
            final Cursor cursor,
            final SQLiteDatabase database,
            final HashMap<String, Integer> columnIndexes
    ) {
        this.iterable = iterable;
        this.cursor = cursor;
        this.database = database;
        this.columnIndexes = columnIndexes;
    }

    @Override
    public final SongMsg next() {
        // A fresh cursor sits before the first row, so it is moved before reading; each call
        // advances exactly one row.
        this.cursor.moveToNext();
        final SongMsg song = new SongMsg();
        song.album = this.cursor.getString(this.columnIndexes.get("album"));
        song.artist = this.cursor.getString(this.columnIndexes.get("artist"));
        song.imageId = this.cursor.getLong(this.columnIndexes.get("cover_id"));
        song.imageUrl = this.cursor.getString(this.columnIndexes.get("cover_url"));
        song.id = this.cursor.getLong(this.columnIndexes.get("id"));
        // Booleans are stored as integers; any positive value reads as true.
        song.like = this.cursor.getInt(this.columnIndexes.get("like")) > 0;
        song.title = this.cursor.getString(this.columnIndexes.get("title"));
        song.trackNo = this.cursor.getInt(this.columnIndexes.get("track"));
        song.libIds = this.cursor.getString(this.columnIndexes.get("mp_id"));
        song.genre = this.cursor.getString(this.columnIndexes.get("genre"));
        song.mood = this.cursor.getString(this.columnIndexes.get("mood"));
        song.other_tags = this.cursor.getString(this.columnIndexes.get("other_tags"));
        song.isCompilation = this.cursor.getInt(this.columnIndexes.get("is_compilation")) > 0;
        // getColumnIndex gives -1 for a column the query lacks, so time is read only when present;
        // otherwise song.time keeps whatever SongMsg starts with.
        if (this.columnIndexes.get("time") >= 0) {
            song.time = this.cursor.getInt(this.columnIndexes.get("time"));
        }
        return song;
    }

    @Override
    public final boolean hasNext() {
        // Example with 3 rows: at positions -1, 0 and 1 this is true; after next reads position 2,
        // isLast makes it false. An empty cursor counts as after-last, so it gives false at once.
        final boolean hasNext = !this.cursor.isLast() && !this.cursor.isAfterLast();
        if (!hasNext) {
            // Closing here ties the cursor's and the connection's lifetime to iteration reaching
            // its end.
            this.cursor.close();
            this.database.close();
        }
        return hasNext;
    }

    @Override
    public final void remove() {
        throw new RuntimeException("Remove not implemented!");
    }
}
