package com.drarara.library;

import com.drarara.SongIdentifier;
import com.drarara.messaging.model.SettingsMsg;
import com.drarara.util.StreamingList;

import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractImporter {

	/**
	 * Every entry is four characters because AudioFileFilter compares only the last four; "flac"
	 * therefore has no dot.
	 */
	static final protected List<String> supportedExtensions = Arrays.asList(".mp3", ".m4a", ".ogg", ".wma", ".aac", "flac");

	/** a file filter that filters all supported files */
	static final protected FilenameFilter audioFileFilter = new AudioFileFilter();

	protected SongListener listener;
	private ExecutorService executor =  Executors.newSingleThreadExecutor(new LibraryReaderThreadFactory(this));
	
	/** currently active task - if any */
	CancellableRunnable activeTask;

	public static final boolean isSupportedFile(String name) {
		return audioFileFilter.accept(null, name);
	}

	public abstract byte getType();
	
	/**
	 * A null result means no locations, so diffAgainstLibrary queues no deletions.
	 */
	protected Collection<String> listLocations() {
		return null;
	}
	
	/**
	 * tries to identify files that are songs and extracts their metadata. This is being done in a background
	 * thread - the returned list is filled while the files are read.<br>
	 * All files whose path is contained in the given set are excluded.
	 */
	public abstract StreamingList<LibrarySong> scanNewFiles(HashSet<String> knownPaths);

	/**
	 * creates the diff queue between the songs stored on the server and the local song locations.
	 * 
	 * @param streamingSongs
	 *            songs that are stored on the server. Songs stored online whose locations are not found locally
	 *            are added to the queue as deleted {@link LibrarySong} objects; the remaining diff is done in a
	 *            background task.
	 */
	public final StreamingList<LibrarySong> diffAgainstLibrary(Collection<SongIdentifier> streamingSongs) {
		// Stops the previous reconcile task first; its queue is not reused.
		StreamingList<LibrarySong> queue = new StreamingList<LibrarySong>();
		
		// cancel previous task if any
		cancelTask();
		
		
		// Null means no songs online; nothing is then marked deleted.
		streamingSongs = streamingSongs == null ? Collections.<SongIdentifier> emptyList() : streamingSongs;

		Map<String, SongIdentifier> locations = new HashMap<String, SongIdentifier>();
		Map<String, SongIdentifier> songIds = new HashMap<String, SongIdentifier>();
		// Each location, including alternatives, maps to its song; with duplicate locations the
		// last song wins.
		for (SongIdentifier songId : streamingSongs) {
			// precompute location to id relation AND songId to id relation
			locations.put(songId.getLocation(), songId);
			if (songId.hasMultipleLocations()) {
				// mapping location to song id for each alternative song location.
				for (String loc : songId.getOtherLocations()) {
					locations.put(loc, songId);
				}
			}
			songIds.put(songId.getLocalSongId(), songId);
		}
		HashSet<String> localPaths = new HashSet<String>();
		HashSet<SongIdentifier> uncheckedSongs = new HashSet<SongIdentifier>();
		Collection<String> songLocations = listLocations();
		if (songLocations != null) {
			for (String localSong : songLocations) {
				// Removing matched locations leaves only online locations without a local file in
				// the map.
				SongIdentifier onlineSong = locations.remove(localSong);
				if (onlineSong == null) {
					// song not known online yet.
					continue;
				}
				// A matched song marks all of its locations as local.
				localPaths.add(onlineSong.getLocation());
				locations.remove(onlineSong.getLocation());
				if (onlineSong.hasMultipleLocations()) {
					for (String alternative_loc : onlineSong.getOtherLocations()) {
						localPaths.add(alternative_loc);
						locations.remove(alternative_loc);
					}
				}
			}
			// the rest of locations that are left in the location-map now are all
			// songs that are stored online, but are not bound to known local files.
			for (SongIdentifier ident : locations.values()) {
				LibrarySong deleted = new LibrarySong(this);
				deleted.identifier = ident;
				deleted.deleted = true;
				queue.add(deleted);
				uncheckedSongs.add(ident);
			}
		}
		
		// execute diff
		this.activeTask = new ReconcileTask(this, localPaths, songIds, queue, uncheckedSongs);
		this.executor.execute(this.activeTask);
		
		return queue;
	}

	/** called by the reconcile task when it is done: no task is active any more */
	final void finishLoading() {
		this.activeTask = null;
	}

	public void cancelTask() {
		if (this.activeTask != null) {
			this.activeTask.cancel();
		}
	}

	public abstract void fillSettings(SettingsMsg.LibraryImporterSettings settings);

	public abstract void applySettings(SettingsMsg.LibraryImporterSettings settings);

	public void release() {
		cancelTask();
		this.executor.shutdown();
	}

	/**
	 * strips the extension of the given filename, if it is one of the {@link #supportedExtensions}
	 */
	protected static String stripExtension(String filename) {
		for (String extension : supportedExtensions) {
			// Case-sensitive; only the first matching extension is removed.
			if (filename.endsWith(extension)) {
				filename = filename.substring(0,filename.length() - extension.length());
				break;
			}
		}
		return filename;
	}

	public final void setListener(SongListener listener) {
		this.listener = listener;
	}
}
