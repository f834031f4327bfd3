/*
 * Wraps the shared media index map held in LocalDataStorage user data, which is keyed by song ID,
 * and builds three lookup views from it on demand: importer ID to identifiers, identifier to song
 * ID, and location to identifier. Each view is built on first request and held only through a weak
 * reference. It is rebuilt after garbage collection, or after putEntry, removeEntry or
 * clearEntries drop the references. Changes made to the underlying map directly, without going
 * through this class, do not drop the cached views.
 */
package com.drarara.library;

import com.drarara.SongIdentifier;
import com.drarara.util.LocalDataStorage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * The MediaIndex is where songs from the library are cached locally.
 * This class holds that information in various ways, from a single map
 * to different types of caches for more efficient, indexed lookup.
 */
public class MediaIndexCache {

    private final static Logger logger = Logger.getLogger(MediaIndexCache.class.getName());

    /**
     * Points at the storage's own map rather than a copy, so writes here are writes to the stored
     * user data.
     */
    ConcurrentHashMap<Long, LocalDataStorage.User_Data.MediaIndexEntry> mediaIndex;
    /**
     * Each reference is null when the view was never built or has been cleared, and get returns
     * null once the map has been collected; both cases lead to a rebuild.
     */
    WeakReference<Map<Byte, Collection<SongIdentifier>>> importerCache;
    WeakReference<Map<SongIdentifier, Long>> identifierCache;
    WeakReference<Map<String, SongIdentifier>> locationCache;

    public MediaIndexCache() {
        this.mediaIndex = LocalDataStorage.get().getUserData().mediaIndex;
    }

    /**
     * Compares by identity with the map currently in storage and re-points the field if storage
     * now holds a different instance, so later lookups read the live map.
     */
    private final void verifyMediaIndex() {
        if (mediaIndex != LocalDataStorage.get().getUserData().mediaIndex) {
            logger.severe("MediaIndex instance changed?");
            mediaIndex = LocalDataStorage.get().getUserData().mediaIndex;
        }
    }

    public final boolean containsEntry(Long songID) {
        return mediaIndex.containsKey(songID);
    }

    public final LocalDataStorage.User_Data.MediaIndexEntry removeEntry(Long songID) {
        clearCaches();
        return mediaIndex.remove(songID);
    }

    /**
     * Only the references are dropped, so a map already returned to a caller keeps its old
     * contents while the next getter builds a fresh one.
     */
    private void clearCaches() {
        //clear weak references
        locationCache = null;
        identifierCache = null;
        importerCache = null;
    }

    public final LocalDataStorage.User_Data.MediaIndexEntry getEntry(Long songID) {
        return mediaIndex.get(songID);
    }

    public final void clearEntries() {
        clearCaches();
        mediaIndex.clear();
    }

    /**
     * The caches are cleared before the write so the next lookup includes the new entry; the
     * previous entry for that ID, or null, is returned.
     */
    public final LocalDataStorage.User_Data.MediaIndexEntry putEntry(long songID, LocalDataStorage.User_Data.MediaIndexEntry entry) {
        clearCaches();
        return this.mediaIndex.put(songID, entry);
    }

    public final Map<Byte, Collection<SongIdentifier>> getByImporter() {
        verifyMediaIndex();
        Map<Byte, Collection<SongIdentifier>> retVal = (importerCache == null) ? null : importerCache.get();
        if (retVal == null) {
            retVal = new HashMap<Byte, Collection<SongIdentifier>>();
            if (mediaIndex != LocalDataStorage.get().getUserData().mediaIndex) {
                final ConcurrentHashMap<Long, LocalDataStorage.User_Data.MediaIndexEntry> mediaIndex = LocalDataStorage.get().getUserData().mediaIndex;
                System.out.println("OUCH");
            }
            // Groups identifiers by importer; for example, entries with importer IDs 1, 1 and 2
            // give {1: [a, b], 2: [c]}.
            for (LocalDataStorage.User_Data.MediaIndexEntry entry : LocalDataStorage.get().getUserData().mediaIndex.values()) {
                Collection<SongIdentifier> identifiers = retVal.get(entry.importerId);
                if (identifiers == null) {
                    identifiers = new ArrayList<SongIdentifier>();
                    retVal.put(entry.importerId, identifiers);
                }
                identifiers.add(entry.locationIdentifier);
            }
            importerCache = new WeakReference<Map<Byte, Collection<SongIdentifier>>>(retVal);
        }
        return retVal;
    }

    public final Map<SongIdentifier, Long> getByIdentifier() {
        verifyMediaIndex();
        Map<SongIdentifier, Long> retVal = (identifierCache == null) ? null : identifierCache.get();
        if (retVal == null) {
            retVal = new HashMap<SongIdentifier, Long>();
            // If two entries have equal identifiers, the one iterated later overwrites the earlier
            // one, so only one song ID survives, and the iteration order is not fixed.
            for (Map.Entry<Long, LocalDataStorage.User_Data.MediaIndexEntry> entry : mediaIndex.entrySet()) {
                retVal.put(entry.getValue().locationIdentifier, entry.getKey());
            }
            identifierCache = new WeakReference<Map<SongIdentifier, Long>>(retVal);
        }
        return retVal;
    }

    public final Map<String, SongIdentifier> getByLocation() {
        verifyMediaIndex();
        Map<String, SongIdentifier> retVal = (locationCache == null) ? null : locationCache.get();
        if (retVal == null) {
            retVal = new HashMap<String, SongIdentifier>();
            for (LocalDataStorage.User_Data.MediaIndexEntry entry : mediaIndex.values()) {
                // Null entries, and identifiers without a primary location, are left out of the
                // view.
                SongIdentifier identifier = (entry == null) ? null : entry.locationIdentifier;
                if (identifier == null || identifier.getLocation() == null) {
                    continue;
                }
                retVal.put(identifier.getLocation(), identifier);
                // Every extra location maps to the same identifier, so a song stored in two places
                // gets two keys; a location shared by songs keeps the last one iterated.
                if (identifier.hasMultipleLocations()) {
                    for (String otherLocation : identifier.getOtherLocations()) {
                        retVal.put(otherLocation, identifier);
                    }
                }
            }
            locationCache = new WeakReference<Map<String, SongIdentifier>>(retVal);
        }
        return retVal;
    }

}
