/*
 * Supplies a fresh read-only query over the song table each time iterator is called, so the same
 * Iterable can be walked repeatedly. Each walk opens its own connection and cursor, resolves the
 * column positions once, and hands all of them to a SongCursorIterator, which closes them when the
 * rows run out.
 */
package com.drarara.android.commons.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarara.messaging.model.SongMsg;

import java.util.HashMap;
import java.util.Iterator;

final class SongIterable implements Iterable<SongMsg>
{
    final SongStore store;

    SongIterable(final SongStore songStore) {
        this.store = songStore;
    }

    @Override
    public final Iterator<SongMsg> iterator() {
        // getSongs holds the store lock only while creating this object. The query runs here,
        // outside that lock, on a connection of its own that saveSongs and removeSongs don't close.
        final SQLiteDatabase db = SQLiteDatabase.openDatabase(this.store.helper.getReadableDatabase().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // "*" returns every column in table order, which differs between a fresh and an upgraded
        // table, so positions are looked up by name below.
        final Cursor cursor = db.query("song", new String[] { "*" }, null, null, null, null, null);
        // A column missing from the result maps to -1.
        final HashMap<String, Integer> idx = new HashMap<>();
        idx.put("album", cursor.getColumnIndex("album"));
        idx.put("artist", cursor.getColumnIndex("artist"));
        idx.put("cover_id", cursor.getColumnIndex("cover_id"));
        idx.put("id", cursor.getColumnIndex("id"));
        idx.put("cover_url", cursor.getColumnIndex("cover_url"));
        idx.put("like", cursor.getColumnIndex("like"));
        idx.put("title", cursor.getColumnIndex("title"));
        idx.put("track", cursor.getColumnIndex("track"));
        idx.put("mp_id", cursor.getColumnIndex("mp_id"));
        idx.put("time", cursor.getColumnIndex("time"));
        idx.put("genre", cursor.getColumnIndex("genre"));
        idx.put("mood", cursor.getColumnIndex("mood"));
        idx.put("is_compilation", cursor.getColumnIndex("is_compilation"));
        idx.put("other_tags", cursor.getColumnIndex("other_tags"));
        return new SongCursorIterator(this, cursor, db, idx);
    }
}
