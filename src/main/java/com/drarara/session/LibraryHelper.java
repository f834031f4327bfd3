/*
 * Holds the in-memory music library and answers queries on it: load fills songsById, playlistsById
 * and artistsByName from the persistence provider, and applyLibUpdate, updatePlaylists,
 * removePlaylist and applyPlayerStateDelta change those maps and write most changes back.
 * rebuildIndex derives the sorted songs, album and artist lists from songsById, keeping only songs
 * whose library bitmask shares a bit with libIdFlags. After load those lists are empty until
 * rebuildIndex runs, which happens only from updateOnlineDevices when visibility changes and from
 * applyLibUpdate when songs change. getAlbums filters, sorts, optionally groups and pages the
 * album list, and caches each result behind a weak reference that applyLibUpdate clears.
 */
package com.drarara.session;

import com.drarara.SongFilterRequest;
import com.drarara.SongFilterRequest.Sorting_Column;
import com.drarara.SongFilterRequest.Sorting_Order;
import com.drarara.SongProvider;
import com.drarara.messaging.model.AlbumMsg;
import com.drarara.messaging.model.AlbumMsg.AlbumExtractor;
import com.drarara.messaging.model.AlbumMsg.AlbumGrouper;
import com.drarara.messaging.model.ArtistMsg;
import com.drarara.messaging.model.LibUpdateMsg;
import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.messaging.model.PlaylistMsg;
import com.drarara.messaging.model.SongMsg;
import com.drarara.messaging.model.SongOrAlbumListMsg;
import com.drarara.messaging.model.SongOrAlbumMsg;
import com.drarara.spi.PersistenceProvider;
import com.drarara.util.ApiUtils;
import com.drarara.util.FlagIds;
import com.drarara.util.LocalDataStorage;
import com.drarara.util.StringDeduplicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * This class loads the songs from the persistence provider into a map and
 * updates them with library updates.
 *
 * It also does some caching and provides methods to query content.
 */
public final class LibraryHelper implements SongProvider {

    static final Logger LOG = Logger.getLogger(LibraryHelper.class.getName());

    /**
     * Backing store: load reads songs, playlists and artists from it, and the update methods write
     * their changes back to it.
     */
    private PersistenceProvider persistence;

    /**
     * Every known song keyed by id, including songs whose libraries are offline or excluded;
     * whether a song is shown is decided by libIdFlags at index time.
     */
    private HashMap<Long, SongMsg> songsById = new HashMap<Long, SongMsg>();
    /**
     * Artists keyed by their exact name; load maps a null name to the empty string, and
     * rebuildIndex adds an entry for each song artist it lacks.
     */
    private Map<String, ArtistMsg> artistsByName = new HashMap<String, ArtistMsg>();
    private Map<Long, PlaylistMsg> playlistsById = new HashMap<Long, PlaylistMsg>();

    /*
     * Bit flags of the online, not excluded libraries whose content is shown.
     */
    private long libIdFlags;

    /**
     * Filled by rebuildIndex with the extractor's albums only, sorted by songComparator; getAlbums
     * filters from this list.
     */
    private SongOrAlbumListMsg albumsAndSongs;
    /**
     * Artists that have at least one visible song, sorted by name ignoring case.
     */
    private List<ArtistMsg> artists;
    /**
     * Visible songs sorted by songComparator; getRandomSong picks from this list.
     */
    private List<SongMsg> songs;

    private Random random;

    /**
     * Leaves the three lists null; load resets them to empty lists, and rebuildIndex fills them.
     */
    public LibraryHelper(PersistenceProvider persistence) {
        random = new Random();
        this.persistence = persistence;
        songComparator = new ArtistAlbumTitleComparator((byte) 0);
    }


    /**
     * Query results keyed by QueryKey, held weakly so the garbage collector may drop them;
     * getAlbums removes cleared entries and applyLibUpdate empties the whole map.
     */
    protected HashMap<QueryKey, WeakReference<Object>> cache = new HashMap<QueryKey, WeakReference<Object>>();

    /*
     * caches the lowercase versions of strings.
     * this is done in order to avoid creating lowercase versions more fequently then
     * necessary.
     */
    private HashMap<String, String> lowerCaseCache = new HashMap<String, String>();

    /**
     * Counts every song read by the last load, so songs sharing an id are counted more than once
     * although the map keeps only the last of them.
     */
    private int loadedSongCount;

    private QueryKey lastCacheKey;
    /**
     * Order used by rebuildIndex for both the songs list and the album list.
     */
    private Comparator<SongOrAlbumMsg> songComparator;

    /**
     * Recomputes libIdFlags from the online library ids minus the user's excluded ids, and returns
     * true only when that changed at least one song's visibility and the index was rebuilt. A null
     * collection returns false and keeps the old mask; an empty one is logged but still applied.
     */
    public boolean updateOnlineDevices(Collection<Long> onlineLibraryIds) {
        if (onlineLibraryIds == null) return false;
        if (onlineLibraryIds.isEmpty()) LOG.severe("No Libraries online!");

        if (LOG.isLoggable(Level.INFO)) LOG.info("Now " + onlineLibraryIds.size() + " libs online: " + ApiUtils.joinStrings(onlineLibraryIds, ","));
        // Kept so each song's visibility before and after can be compared.
        long prevFlag = libIdFlags;

        // leave out the libraries the user excluded
        Collection<Long> filtered = new ArrayList<Long>();
        filtered.addAll(onlineLibraryIds);
        // Working on a copy keeps removeAll from changing the caller's collection.
        filtered.removeAll(LocalDataStorage.get().getUserData().excludedLibraryIds);

        // The new mask is stored even when libFlagsChanged reports no visible change and no
        // rebuild follows.
        libIdFlags = FlagIds.toBitmask(filtered.toArray(new Long[filtered.size()]));
        if (libFlagsChanged(prevFlag)) {
            rebuildIndex();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when at least one song is visible under one mask but not the other. Example:
     * prevFlag 0b01 and new mask 0b11; a song with flags 0b10 was hidden and is now shown, so the
     * XOR is true, while a song with 0b01 is visible under both and does not count. Equal masks
     * return false without scanning.
     */
    private boolean libFlagsChanged(long prevFlag) {
        if (prevFlag!=libIdFlags) {
            for (SongMsg song:songsById.values()) {
                boolean hadLib = ((song.libIdFlagset & prevFlag)!=0);
                boolean hasLib = ((song.libIdFlagset & libIdFlags)!=0);
                if (hasLib^hadLib) {
                    // one song found whose visibility changed.
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Applies playlist changes by id: entries marked deleted are removed, others are added or
     * replace the old entry, and entries without an id are logged and skipped; afterwards the full
     * playlist collection is saved, not only the changed entries.
     */
    public void updatePlaylists(Collection<PlaylistMsg> playlists) {
        for (PlaylistMsg playlist:playlists) {
            if (playlist.id==null) LOG.severe("Playlist " + playlist.name + " does not have an ID! Discarding!");
            else {
                // deleted is a Boolean, so it is checked for null before it is unboxed.
                if (playlist.deleted != null && playlist.deleted==true) playlistsById.remove(playlist.id);
                else playlistsById.put(playlist.id, playlist);
            }
        }
        persistence.savePlaylists(getPlaylists());
    }

    /**
     * Merges a library update in a fixed order: artist updates first, then an optional reset of
     * the persisted songs, then song changes, with an index rebuild when any song changed. The
     * query cache is cleared in the finally block, so no cached getAlbums result survives, even
     * when a step throws.
     */
    public synchronized void applyLibUpdate(LibUpdateMsg change) {
        try{
            if (change.artistUpdates != null && !change.artistUpdates.isEmpty()) {
                Collection<ArtistMsg> updated = change.artistUpdates;
                for (ArtistMsg artist:updated) {
                    // A known artist only takes the new image URL and keeps its other fields,
                    // while an unknown one is stored as received; the received collection is what
                    // gets saved.
                    if (artistsByName.containsKey(artist.artistName)) {
                        artistsByName.get(artist.artistName).imageUrl = artist.imageUrl;
                    } else {
                        artistsByName.put(artist.artistName, artist);
                    }
                }
                persistence.saveArtists(updated);
            }

            if (change.wholeLibrary != null && change.wholeLibrary) {
                LOG.info("Clearing locally cached library because we're receiving a complete new one");
                // Only the persisted songs are cleared here; songsById keeps its entries, and the
                // changed songs below are then saved again.
                persistence.clearSongs();
            }

            Collection<Long> deletedSongIds = new ArrayList<Long>();
            boolean rebuildNeeded = false;
            if (change.changedSongs != null) {
                for (SongMsg s:change.changedSongs) {
                    // The mask is derived from the song's library ids; 0 means the song belongs to
                    // no known library, so it is dropped from the map and from persistence.
                    s.libIdFlagset = FlagIds.bitmaskForName(s.libIds);
                    if (s.libIdFlagset == 0) {
                        // in no library any more
                        deletedSongIds.add(s.id);
                        songsById.remove(s.id);
                    } else {
                        songsById.put(s.id, s);
                    }
                    s.temporaryInternalId = null;
                    rebuildNeeded = true;
                }
                // All changed songs, the deleted ones included, are saved first, so the
                // removeSongs call below is the last write for the deleted ids.
                if (!change.changedSongs.isEmpty()) persistence.saveSongs(change.changedSongs);
            }
            if (!deletedSongIds.isEmpty()) {
                persistence.removeSongs(deletedSongIds);
                rebuildNeeded = true;
            }
            if (rebuildNeeded) {
                rebuildIndex();
            }
        } finally {
            // Runs even after a failure, so partly applied changes are never hidden behind cached
            // results.
            cache.clear();
        }
    }

    /**
     * Exact, case-sensitive lookup by name; an unknown name gives null.
     */
    public ArtistMsg getArtist(String artistName) {
        return artistsByName.get(artistName);
    }

    /**
     * Builds the new songs, album and artist lists in locals from songsById and assigns the fields
     * only at the end, so each list is complete before it is published. Lowercase fields are
     * computed once per song and kept, then visible songs feed the album extractor and a
     * per-artist set.
     */
    private synchronized void rebuildIndex() {
        List<SongMsg> songs = new ArrayList<SongMsg>();
        SongOrAlbumListMsg albumsAndSongs = new SongOrAlbumListMsg();
        List<ArtistMsg> artists = new ArrayList<ArtistMsg>();

        /*
         * postprocessing on all the loaded songs.
         * putting the songs in alphabetical lists.
         * lowercasing the strings (if necessary)
         * refilling all the caches and lists.
         */
        AlbumExtractor extractor = new AlbumExtractor();

        // Per artist name, the visible songs or the album objects the extractor returned for them;
        // being a set, the same object added by several songs is kept once.
        HashMap<String, HashSet<SongOrAlbumMsg>> songsByArtist = new HashMap<String, HashSet<SongOrAlbumMsg>>();

        for (SongMsg s:songsById.values()) {

            // Artist and album names go through the shared lowercase cache because the same names
            // repeat over many songs; titles, moods and genres are lowercased directly. A null
            // source becomes an empty string.
            if (s.artist_lc == null) {
                if (s.artist != null) s.artist_lc = toLowerCaseCached(s.artist);
                else s.artist_lc = "";
            }
            if (s.album_lc == null) {
                if (s.album != null) s.album_lc = toLowerCaseCached(s.album);
                else s.album_lc = "";
            }
            if (s.title_lc == null) {
                if (s.title != null) s.title_lc = s.title.toLowerCase();
                else s.title_lc = "";
            }
            if (s.mood_lc == null) {
                if (s.mood != null) s.mood_lc = s.mood.toLowerCase();
                else s.mood_lc = "";
            }
            if (s.genre_lc == null) {
                if (s.genre != null) s.genre_lc = s.genre.toLowerCase();
                else s.genre_lc = "";
            }

            if (s.internalSearchOptimizerString == null) {
                String[] terms = {s.artist_lc, s.title_lc, s.album_lc};
                s.internalSearchOptimizerString = null;
            }

            s.dedupStrings();

            // Only songs with a bit in libIdFlags are indexed; hidden songs stay in songsById and
            // come back once their library is visible again.
            if ((s.libIdFlagset & libIdFlags)!=0) {
                songs.add(s);
                // When the extractor returns an album for the song, the artist set stores that
                // album in place of the song.
                SongOrAlbumMsg result = extractor.addSong(s);

                // now store the artists.
                if (s.hasArtist()) {
                    HashSet<SongOrAlbumMsg> songs4Artist = songsByArtist.get(s.artist);
                    if (songs4Artist != null) {
                        songs4Artist.add(result!=null ? result : s);
                    } else {
                        songs4Artist = new HashSet<SongOrAlbumMsg>();
                        songs4Artist.add(result!=null ? result : s);
                        songsByArtist.put(s.artist, songs4Artist);
                    }
                }
            }
        }

        // Called after every visible song has been added and before getAllAlbums reads the result.
        extractor.postProcess();
        Collection<AlbumMsg> albumsResult = extractor.getAllAlbums();
        for (AlbumMsg album:albumsResult) {
            // Orders each album's tracks by track number, songs without a number last.
            Collections.sort(album.songs, new TrackNoComparator(this));
            // Unlike the song fields, album lowercase fields stay null for a null source, and
            // getAlbums treats a null artist_lc or album_lc as not matching an artist or album
            // filter.
            album.artist_lc = (album.artist == null ? null : toLowerCaseCached(album.artist));
            album.album_lc = (album.album == null ? null : toLowerCaseCached(album.album));

            // internal search optimizer string
            String[] terms = {album.artist_lc, album.album_lc};
            album.internalSearchOptimizerString = null;

            albumsAndSongs.add(album);
        }

        for (Map.Entry<String,HashSet<SongOrAlbumMsg>> e:songsByArtist.entrySet()) {

            // An existing artist keeps its image and other stored fields; a missing one is created
            // and registered so that getArtist finds it.
            ArtistMsg artist = artistsByName.get(e.getKey());
            if (artist == null) {
                artist = new ArtistMsg();
                artist.artistName = e.getKey();
                artistsByName.put(artist.artistName, artist);
            }
            // Each rebuild replaces the list, so entries from the previous index do not remain.
            artist.songsAndAlbums = new ArrayList<SongOrAlbumMsg>();

            // make sure the artist has a name and its lowercase form
            if (artist.artistName == null) {
                artist.artistName = "";
                artist.artistName_lc = "";
            } else {
                artist.artistName_lc = toLowerCaseCached(artist.artistName);
            }

            int songCount = 0;
            int albumCount = 0;


            for (SongOrAlbumMsg s:e.getValue()) {
                if (s == null) continue;
                if (!s.isAlbum()) {
                    // it's a song.
                    artist.songsAndAlbums.add(s);
                    songCount++;
                } else {
                    // it's an album
                    AlbumMsg a = (AlbumMsg) s;
                    // For a compilation only the songs whose lowercase artist equals this artist
                    // are kept. If requiresGrouping accepts their count, they are wrapped in a new
                    // compilation album with a null artist; otherwise they are added as single
                    // songs. songCount counts them either way.
                    if (a.isCompilation()) {
                        // compilation

                        // collect the songs of the corresponding artist
                        List<SongMsg> songCollector = new ArrayList<SongMsg>();
                        for (SongMsg sInner : a.songs) {
                            String artistLc = artist.artistName.toLowerCase();
                            if (sInner.artist_lc != null) {
                                if (sInner.artist_lc.equals(artistLc)) {
                                    songCollector.add(sInner);
                                }
                            }
                        }
                        // now set song count etc.
                        songCount += songCollector.size();
                        if (AlbumMsg.requiresGrouping(songCollector.size())) {
                            AlbumMsg newAlbum = new AlbumMsg(null, a.album);
                            newAlbum.songs = songCollector;
                            newAlbum.isCompilation = true;
                            artist.songsAndAlbums.add(newAlbum);
                            albumCount++;
                        } else {
                            // directly add all songs.
                            artist.songsAndAlbums.addAll(songCollector);
                        }

                    } else {
                        // regular album (by the artist)
                        songCount += a.songs.size();
                        // An album that requiresGrouping rejects is listed as its single tracks,
                        // yet its songs still add to songCount, so albumCount only counts albums
                        // listed as albums.
                        if (AlbumMsg.requiresGrouping(a.songs.size())) {
                            artist.songsAndAlbums.add(a);
                            albumCount++;
                        } else {
                            // too small. split into tracks.
                            for (SongMsg sInner : a.songs) {
                                artist.songsAndAlbums.add(sInner);
                            }
                        }
                    }
                }
            }

            artist.albumCount = albumCount;
            artist.songCount = songCount;

            artists.add(artist);
        }

        for (SongOrAlbumMsg s:albumsAndSongs) {
            s.dedupStrings();
        }
        for (ArtistMsg a:artists) {
            a.dedupStrings();
        }
        StringDeduplicator.logStats();

        // Sorting runs on the local lists before they are assigned to the fields.
        Collections.sort(songs, songComparator);
        Collections.sort(albumsAndSongs, songComparator);
        Collections.sort(artists, new ArtistNameComparator(this));

        this.songs = songs;
        this.albumsAndSongs = albumsAndSongs;
        this.artists = artists;
    }

    /**
     * restores the LibraryHelper's content from the persistence provider
     */
    public void load() {
        // Resets every map and list, then refills songsById, playlistsById and artistsByName from
        // persistence; the visible lists stay empty here, since this method does not rebuild the
        // index. Threads waiting on this object are woken at the end.
        synchronized (this) {
            // initialize empty
            this.songs = new ArrayList<SongMsg>();
            albumsAndSongs = new SongOrAlbumListMsg();
            artists = new ArrayList<ArtistMsg>();
            songsById = new HashMap<Long, SongMsg>();
            artistsByName = new HashMap<String, ArtistMsg>();

            long pre = System.currentTimeMillis();

            // read songs
            loadedSongCount = 0;
            // make an outer temporary copy so we can quickly swap
            HashMap<Long, SongMsg> songs = new HashMap<Long, SongMsg>();
            for (SongMsg s:persistence.getSongs()) {
                // The mask is computed from the stored library ids, as applyLibUpdate does for
                // incoming songs.
                s.libIdFlagset = FlagIds.bitmaskForName(s.libIds);
                songs.put(s.id, s);
                loadedSongCount++;
            }
            long afterRead = System.currentTimeMillis();

            playlistsById = new HashMap<Long, PlaylistMsg>();
            for (PlaylistMsg p:persistence.getPlaylists()) {
                playlistsById.put(p.id, p);
            }

            Collection<ArtistMsg> updated = new ArrayList<ArtistMsg>();
            for (ArtistMsg a:persistence.getArtists()) {
                // A null name becomes empty, so the map key and later name handling never meet a
                // null name.
                if (a.artistName == null) a.artistName = "";
                artistsByName.put(a.artistName, a);

                // persisted artists must not keep their songs and albums
                if (a.songsAndAlbums != null) {
                    a.songsAndAlbums = null;
                    updated.add(a);
                }
            }

            // Only the artists that still carried song lists are written back.
            if (!updated.isEmpty()) {
                LOG.severe("found " + updated.size() + " old persisted mem leak artists! storing memory cleaned version!");
                persistence.saveArtists(updated);
            }

            // The map filled in the local is swapped in only after playlists and artists have been
            // read.
            this.songsById = songs;


            LOG.info("Successfully loaded " + songs.size() + " songs.");
            long done = System.currentTimeMillis();
            LOG.info("LibHelper init successful. Times: read=" + (afterRead-pre) + " | index=" + (done-afterRead));
            synchronized (this) {
                // The nested block takes the lock this method already holds, which Java allows,
                // and wakes every thread waiting on this helper.
                notifyAll();
            }
        }
    }


    /**
     * Returns visible albums matching the filter, sorted and paged, taken from the weak cache when
     * an entry survives. Artist and album filters must equal the whole lowercase name; a query
     * needs the album name to contain at least one of its space-separated words. Title, time and
     * like sorting flatten albums into songs, while the other columns sort albums and may regroup
     * them. A non-null filter without a sorting column is modified in place.
     */
    private List<AlbumMsg> getAlbums(SongFilterRequest filter) {
        QueryKey key = new QueryKey(ListType.getAlbums);
        key.filter = filter;
        key.version = libIdFlags;

        List<AlbumMsg> result = null;

        // An entry whose value was collected is removed, and the result is recomputed below.
        WeakReference<Object> weakRef = cache.get(key);
        if (weakRef != null) {
            Object o = weakRef.get();
            // this can be null if the garbage collector collects it.
            if (o == null) cache.remove(key);
            else result = (List<AlbumMsg>) o;
        }

        if (result == null) {
            SongOrAlbumListMsg albums = new SongOrAlbumListMsg();
            // Empty artist or album strings count as no filter.
            String artist = (key.filter==null || key.filter.artist==null || key.filter.artist.isEmpty() ? null : key.filter.artist.toLowerCase());
            String album = (key.filter==null || key.filter.album==null || key.filter.album.isEmpty() ? null : key.filter.album.toLowerCase());
            String term = (key.filter==null || key.filter.query==null ? null : key.filter.query.toLowerCase());

            int offset = (key.filter == null ? 0 : key.filter.getOffsetInt());
            // An amount of 0 means no limit.
            int limit = (key.filter == null || key.filter.amount==0 ? Integer.MAX_VALUE : key.filter.amount);

            long pre = System.currentTimeMillis();

            Collection<String> strings = null;
            if (term!=null) {
                strings = new ArrayList<String>();
                // Splits on single spaces and drops the empty pieces that repeated spaces leave.
                // Example: the query " Red  Sky " gives the words red and sky.
                String s[] = term.trim().split(" ");
                for (String ss:s) {
                    if (ss.length() > 0) strings.add(ss);
                }
                if (strings.isEmpty()) strings = null;
            }

            albumLoop:
            for (SongOrAlbumMsg albumCandidate:albumsAndSongs) {
                if (!(albumCandidate instanceof AlbumMsg)) {
                    LOG.severe("Song object in albums list?? ignoring:"+albumCandidate);
                    continue;
                }

                if (artist != null && (albumCandidate.artist_lc==null || !albumCandidate.artist_lc.equals(artist))) continue;
                if (album != null && (albumCandidate.album_lc==null || !albumCandidate.album_lc.equals(album))) continue;

                if (term != null) {
                    // the album name must contain at least one of the query words
                    int anyMatch = 0;
                    for (String s:strings) {
                        if (albumCandidate.album_lc.contains(s)) {
                            anyMatch++;
                            break;
                        }
                    }
                    if (anyMatch == 0) continue albumLoop;
                }

                albums.add(albumCandidate);
            }

            SongFilterRequest mFilter;
            // A null filter is replaced by a fresh request, so the default sorting below is
            // written only to that request.
            if (filter == null) mFilter = new SongFilterRequest();
            else mFilter = filter;

            // Any query, even an empty one, marks the request as a search for the title, album and
            // artist comparators.
            boolean netRequest = mFilter.query != null;

            if (mFilter.sortingColumn==null) {
                LOG.info("No column to sort by provided. Defaulting to standard sorting");
                // set mode to artist and sort ascending
                mFilter.sortingColumn = Sorting_Column.ARTIST;
                mFilter.sortingOrder = Sorting_Order.ASC;
            }

            // needs to be set after the standard mode fallthrough
            int sort = (mFilter.sortingOrder!=null && !mFilter.sortingOrder.equals(Sorting_Order.ASC) ? -1 : 1);


            // filter on flat objects
            if (mFilter.sortingColumn.equals(Sorting_Column.TITLE)
             || mFilter.sortingColumn.equals(Sorting_Column.TIME)
             || mFilter.sortingColumn.equals(Sorting_Column.LIKE)) {

                withoutGrouping:
                {
                    // fetch flat list...
                    albums = albums.flatten();

                    LOG.info("Using comparator on flattened songs: "+mFilter.sortingColumn);
                    Comparator<SongOrAlbumMsg> comparator = (
                            mFilter.sortingColumn.equals(Sorting_Column.TIME) ? new TimeComparator(this, sort) :
                            mFilter.sortingColumn.equals(Sorting_Column.TITLE) ? new TitleComparator(this, netRequest, sort) :
                            mFilter.sortingColumn.equals(Sorting_Column.LIKE) ? new LikeComparator(this, sort) :
                                    null
                    );
                    Collections.sort(albums, comparator);
                }
            } else {
                // ARTIST, ALBUM, STANDARD
                Comparator<SongOrAlbumMsg> comparator = null;
                // STANDARD shares the artist comparator with ARTIST.
                if (mFilter.sortingColumn.equals(Sorting_Column.ALBUM)) comparator=new AlbumComparator(this, netRequest, sort);
                else if (mFilter.sortingColumn.equals(Sorting_Column.ARTIST)
                        || mFilter.sortingColumn.equals(Sorting_Column.STANDARD)) comparator = new ArtistComparator(this, netRequest, sort);

                // filter on real objects
                LOG.info("Using comparator: "+mFilter.sortingColumn);
                Collections.sort(albums, comparator);

                // Grouping runs after sorting, so the grouper receives the items already in the
                // chosen order.
                if (mFilter.groupSongsByAlbum) {
                    AlbumGrouper grouper = new AlbumGrouper(true);
                    grouper.process(albums);
                    albums = grouper.calculateGroupedSongs(mFilter.sortByAlbumsThenSongs);
                }

                if (mFilter.sortByAlbumsThenSongs) {
                    // Collections.sort is stable, so items with equal album flags keep the order
                    // they had after grouping.
                    Collections.sort(albums, new AlbumFlagComparator(this));
                }
            }

            result = new ArrayList<AlbumMsg>();
            if (offset<albums.size()) {
                // The end index is offset plus the smaller of the remaining count and the limit.
                // Example: 25 albums, offset 20, limit 10 gives subList(20, 25); an offset at or
                // past the size leaves the result empty.
                for (SongOrAlbumMsg sOa:albums.subList(offset, Math.min(albums.size()-offset, limit)+offset)) {
                    result.add((AlbumMsg) sOa);
                }
            }

            long post = System.currentTimeMillis();
            LOG.info("getAlbums with filter ("+key.filter.toString()+") took " + (post-pre) + " ms to compute!");

            key.version = libIdFlags;
            // Held weakly, so a later call may have to compute it again after garbage collection.
            cache.put(key, new WeakReference<Object>(result));
        }

        return result;
    }


    /**
     * Returns the cached lowercase form, computing and storing it on first use; entries are never
     * removed, only dropped together by release.
     */
    private String toLowerCaseCached(String input) {
        String res = lowerCaseCache.get(input);
        if (res == null) {
            res = input.toLowerCase();
            lowerCaseCache.put(input, res);
        }
        return res;
    }


    @Override
    public SongMsg getSong(Long songId) {
        return (songId==null ? null : songsById.get(songId));
    }

    @Override
    public List<SongMsg> getSongs(List<Long> songIds) {
        ArrayList<SongMsg> res = new ArrayList<SongMsg>(songIds.size());
        for (Long i:songIds) {
            SongMsg song = songsById.get(i);
            if (song != null) res.add(song);
        }
        return res;
    }

    /**
     * True when the song belongs to at least one library in the current mask.
     */
    public boolean isInLibrary(SongMsg song) {
        return (song!=null && (song.libIdFlagset & libIdFlags)!=0);
    }

    public Collection<PlaylistMsg> getPlaylists() {
        // HashMap.values() is a live view, so later playlist changes show through the returned
        // collection.
        return playlistsById.values();
    }

    /**
     * Saves the remaining playlists even when the id was not present.
     */
    public void removePlaylist(Long id) {
        playlistsById.remove(id);
        persistence.savePlaylists(getPlaylists());
    }

    /**
     * Only logs; nothing is freed.
     */
    public static void onLowMemory() {
        LOG.severe("ON LOW MEMORY!");
    }


    /**
     * Nulls every held reference so it can be collected; the instance must not be used afterwards,
     * since its methods read these fields.
     */
    public void release() {
        albumsAndSongs = null;
        artists = null;
        songs = null;
        songsById = null;
        artistsByName = null;
        cache = null;
        lastCacheKey = null;
        lowerCaseCache = null;
        persistence = null;
        playlistsById = null;
        songComparator = null;
    }

    /**
     * Picks a uniformly random visible song, or returns null before any index exists or when no
     * song is visible.
     */
    public SongMsg getRandomSong() {
        SongMsg s = null;
        if (songs != null && !songs.isEmpty()) {
           s = songs.get(random.nextInt(songs.size()));
        }
        return s;
    }

    /*
     * Updates the locally cached cover art of songs, artists and albums
     * from a player state delta.
     */
    public void applyPlayerStateDelta(PlayerStateDeltaMsg msg) {
        // Each found song gets the new image URL and all found songs are saved in one call;
        // unknown ids are only logged.
        if (msg.affectedIds != null) {
            Collection<SongMsg> updated = new ArrayList<SongMsg>();
            for (Long id:msg.affectedIds) {
                SongMsg s = songsById.get(id);
                if (s!= null) {
                    updated.add(s);
                    s.imageUrl = msg.imageUrl;
                } else LOG.severe("Unable to update CoverArt on song " + id + ". Not found.");
            }
            persistence.saveSongs(updated);
        }
        // An artist name without an album updates the artist image. An album name is treated as
        // an album update, looked up with the same exact-match filter that getAlbums uses; a null
        // artist leaves the artist unrestricted.
        if (msg.artistName != null && msg.albumName == null) {
            ArtistMsg artist = artistsByName.get(msg.artistName);
            if (artist == null) {
                LOG.severe("Unable to update artist image. Cannot find artist " + msg.artistName);
            } else {
                artist.imageUrl = msg.imageUrl;
                // Only this one artist is written back.
                persistence.saveArtists(Arrays.asList(artist));
            }
        } else if (msg.albumName != null) {
            // update album image.

            SongFilterRequest request = new SongFilterRequest();
            request.album = msg.albumName;
            request.artist = msg.artistName;

            // getAlbums applies its default artist sorting to this request, and the new image is
            // set on the returned album objects in memory only; no album data is saved here.
            Collection<AlbumMsg> affectedAlbums = getAlbums(request);
            if (affectedAlbums == null || affectedAlbums.isEmpty()) {
                LOG.severe("Could not update coverArt on Album: " + msg.albumName + " of " + msg.artistName);
            } else {
                // Several matches are logged, but every match is still updated.
                if (affectedAlbums.size() > 1) LOG.severe("MORE THAN 1 ALBUM updated with coverArt? (updated " + affectedAlbums.size() + " albums)");
                for (AlbumMsg album:affectedAlbums) album.imageUrl = msg.imageUrl;
            }
        }
    }
}
