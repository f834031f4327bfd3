/*
 * Song record sent to the server. It carries an identifier, the file size, skippable bytes and a
 * derived bitrate, plus the source type of the importer that read it.
 */
package com.drarara.library;

import com.drarara.SongIdentifier;
import com.drarara.messaging.model.SongMsg;

import java.util.logging.Logger;

public class LibrarySong extends SongMsg {
    private static final Logger log = Logger.getLogger(LibrarySong.class.getName());
    private static final long serialVersionUID = 1L;
    public SongIdentifier identifier;
    /**
     * file size in bytes
     */
    public long fileSize;
    /**
     * bitrate in bits per second
     */
    public int bitrate;
    public long skippableBytes;
    /**
     * Set to -1 when the song is created without an importer, as with deletion markers.
     */
    byte sourceType;

    public LibrarySong(AbstractImporter reader) {sourceType = reader == null ? -1 : reader.getType();}

    /**
     * Marks a known ID as deleted. The identifier stays null, so the uploader matches the song by
     * ID only.
     */
    public static LibrarySong createDeleted(long id) {
        LibrarySong s = new LibrarySong(null);
        s.id = id;
        s.deleted = true;
        return s;
    }

    public final void computeBitrate() {
        // Integer bytes per time unit, times 8. Example: 5,000,000 bytes with 200,000 skippable
        // and time 300 gives 4,800,000/300 = 16,000, so the bitrate is 128,000. A null or zero
        // time throws and ends in the fallback.
        try {bitrate = ((int)((fileSize - skippableBytes) / (time).intValue())) * 8;}
        catch (Throwable t) {
            log.severe("could not read the song length attribute! Falling back to 128kbit guess, but this might influence streaming! "+t.getMessage());
            bitrate = 128000;
        }
    }

    @Override public void dedupStrings() {
        super.dedupStrings();
        if (identifier != null) {identifier.dedupStrings();}
    }
}
