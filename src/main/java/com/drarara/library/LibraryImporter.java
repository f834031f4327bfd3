/*
 * Builds library songs from audio files in the configured folders, reading tags, headers and cover
 * art through jaudiotagger. listFiles starts a FileListerTask on its own executor and caches the
 * streaming list it fills in scannedFiles; listLocations (used by the inherited diff) and each
 * ScanTask both read that cached listing. scanNewFiles runs a ScanTask on the metadata executor,
 * cancelling the one before it. Folder watcher events arrive in onFilesChanged, which re-reads
 * changed files and reports vanished ones as deleted songs to the listener. setSongIndex must be
 * called before any deleted file is reported.
 */
package com.drarara.library;

import com.drarara.SongIdentifier;
import com.drarara.coverart.FileCoverArtResolver;
import com.drarara.coverart.LocalCoverArtResolver;
import com.drarara.messaging.model.SettingsMsg;
import com.drarara.util.LocalDataStorage;
import com.drarara.util.StreamingList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class LibraryImporter extends AbstractImporter implements FolderChangeListener {

	static final Logger log = Logger.getLogger(LibraryImporter.class.getName());

	/** the configured library folders */
	Collection<String> folderPaths;

	/**
	 * Runs ScanTask instances one at a time on the "FilesystemReader" thread.
	 */
	ExecutorService metadataExecutor = Executors
			.newSingleThreadExecutor(new FilesystemThreadFactory(this));
	/**
	 * The listing gets its own thread, so a ScanTask that calls listFiles from the metadata thread
	 * does not queue the lister behind itself.
	 */
	ExecutorService fileListExecutor = Executors
			.newSingleThreadExecutor(new FilesystemListerThreadFactory(this));

	private LibraryFolderWatcher folderWatcher;
	private LocalCoverArtResolver songStore;
	/**
	 * Cached file listing; null means the next listFiles call starts a new listing.
	 */
	private Collection<File> scannedFiles;
	private ScanTask currentScan;
	private FileListerTask fileScanTask;
	private MediaIndexCache songIndex;

	/**
	 * Loads the stored library folders and applies them as if they were new settings.
	 */
	public LibraryImporter(LocalCoverArtResolver songStore) {
		this.songStore = songStore;
		
		SettingsMsg.LibraryImporterSettings settings = new SettingsMsg.LibraryImporterSettings();
		settings.libraryFolders = LocalDataStorage.get().getUserData().libraryFolders;
		// A missing folder list becomes an empty one, so applySettings still sets folderPaths and
		// starts the watcher.
		if (settings.libraryFolders == null) {
			settings.libraryFolders = new ArrayList<String>();
		}
		
		// The watcher must exist before applySettings, which calls startWatching on it.
		folderWatcher = new LibraryFolderWatcher(this);
		applySettings(settings);
	}

	@Override
	public final byte getType() {
		// MediaLibrary.applySettings refreshes only importers of type 1, which is this one.
		return 1;
	}

	/**
	 * populates the given {@link LibrarySong} with metadata from the
	 * {@link AudioFile}
	 */
	public static void readMetadata(AudioFile fileObj, LibrarySong target) {
		// Fills the target in place: identity and sizes from the file and header, then each tag
		// field, then fallbacks for title and album.
		File file = fileObj.getFile();
		
		// The song id is left null; only the absolute path identifies the song here.
		target.identifier = new SongIdentifier(null, file.getAbsolutePath());
		AudioHeader audioHeader = fileObj.getAudioHeader();
		// Only MP3 headers report the byte where audio data starts; other formats leave
		// skippableBytes unset.
		if(audioHeader instanceof MP3AudioHeader) {
			target.skippableBytes = ((MP3AudioHeader)audioHeader).getMp3StartByte();
		}
		target.time = audioHeader.getTrackLength();
		target.fileSize = file.length();

		Tag tag = fileObj.getTag();
		// Each field is read in its own try so one bad tag leaves that field unset but does not
		// stop the rest.
		if (tag != null) {
			try {
				target.artist = getTagValue(tag, FieldKey.ARTIST);
			} catch (Exception e) {
			}
			try {
				target.album = getTagValue(tag, FieldKey.ALBUM);
			} catch (Exception e) {
			}
			try {
				target.title = getTagValue(tag, FieldKey.TITLE);
			} catch (Exception e) {
				log.warning("unable to set file title?");
			}

			try {
				String value = tag.getFirst(FieldKey.YEAR);
				// Integer.parseInt needs a bare number: "2004" gives 2004, while "2004-05-01"
				// throws and the year stays unset; a track value like "3/12" fails the same way.
				if (value != null) {
					target.year = Integer.parseInt(value);
				}
			} catch (Exception e) {
			}

			try {
				String value = tag.getFirst(FieldKey.TRACK);
				if (value != null) {
					target.trackNo = Integer.parseInt(value);
				}
			} catch (Exception e) {
			}
			try {
				String value = tag.getFirst(FieldKey.DISC_NO);
				if (value != null) {
					target.discNo = Integer.parseInt(value);
				}
			} catch (Exception e) {
			}

			try {
				target.genre = getTagValue(tag, FieldKey.GENRE);
			} catch (Exception e) {
			}
			try {
				target.mood = getTagValue(tag, FieldKey.MOOD);
			} catch (Exception e) {
			}
			try {
				String value = tag.getFirst(FieldKey.IS_COMPILATION);
				if (value != null) {
					// Boolean.parseBoolean gives true only for "true" in any case, so a tag value
					// of "1" yields false.
					target.isCompilation = Boolean.parseBoolean(value);
				}
			} catch (Exception e) {
			}

			// now set the tags we do not really parse explicitly.
			try {
				// Joins the four free-form tags with spaces; if all are empty the result is three
				// spaces, which trims to "" and is stored as null.
				target.other_tags = getTagValue(tag, null, "LOCATION", "STYLE", "VENUE", "MYTYPE");
				if (target.other_tags != null) {
					target.other_tags = target.other_tags.toLowerCase().trim();
					if (target.other_tags.isEmpty()) {
						target.other_tags = null;
					}
				}
			} catch (Exception e) {
			}
		}

		// Without a usable title the file name minus a supported extension is used, so
		// "track01.mp3" becomes "track01".
		if (target.title == null || target.title.length() == 0) {
			target.title = stripExtension(file.getName());
		}

		// last attempt to identify song correctly
		if (target.artist == null && target.album == null && file.getParentFile() != null) {
			// When neither artist nor album is set, the parent folder's name serves as album.
			target.album = file.getParentFile().getName();
		}

		target.computeBitrate();
		target.dedupStrings();
	}

	/**
	 * returns the value of the given key. If the key is null, returns all of
	 * the values for the given array and concatenates it with space.
	 */
	private static String getTagValue(Tag tag, FieldKey key, String... s_keys) {
		// With a key, returns its first value; otherwise joins the first values of all s_keys with
		// single spaces. Semicolons become spaces either way, so values "x;y" and "z" give "x y
		// z".
		String retVal = null;
		if (key != null) {
			retVal = tag.getFirst(key);
		} else {
			if (s_keys != null) {
				StringBuilder buf = null;
				for (String s_key : s_keys) {
					if (buf == null) {
						buf = new StringBuilder();
					} else {
						buf.append(" ");
					}
					buf.append(tag.getFirst(s_key).replaceAll(";", " "));
				}
				retVal = buf.toString();
			} else {
				// Callers in readMetadata wrap each call in try/catch, so this leaves the field
				// unset.
				throw new NullPointerException("Either key or s_keys must be set!");
			}
		}

		if (retVal != null) {
			// Also applies the semicolon replacement to single-key results.
			retVal = retVal.replaceAll(";", " ");
		}
		return retVal;
	}

	/**
	 * reads the listed files of the {@link #folderPaths} and extracts the metadata of the songs.
	 * This is being done in a background thread - the returned list is filled while the files are read.<br>
	 * All files whose path is contained in the given set are excluded.
	 */
	@Override
	public final StreamingList<LibrarySong> scanNewFiles(HashSet<String> knownPaths) {
		// Each call returns a fresh queue that the ScanTask fills in the background.
		StreamingList<LibrarySong> queue = new StreamingList<LibrarySong>(); // initialize queue for local use

		// cancel any previous scan if any!
		if (this.currentScan != null) {
			// Cancelling closes the old scan's queue and makes it stop at its next file check.
			this.currentScan.cancel();
		}

		ScanTask task = new ScanTask(this, queue, knownPaths);
		this.currentScan = task;
		this.metadataExecutor.execute(task);

		return queue;
	}

	@Override
	protected final Collection<String> listLocations() {
		Collection<String> locations = new ArrayList<String>();
		for (File file : listFiles()) {
			if (file != null) {
				locations.add(file.getAbsolutePath());
			}
		}
		return locations;
	}

	/**
	 * Synchronized so concurrent callers share one listing instead of each starting a lister; the
	 * cache lasts until cancelTask or applySettings clears it.
	 */
	final synchronized Collection<File> listFiles() {
		// use cached files if possible
		if (this.scannedFiles == null) {
			if (this.fileScanTask != null) {
				// An earlier lister that is still running is cancelled before it is replaced.
				this.fileScanTask.cancel();
			}
			StreamingList<File> queue = new StreamingList<File>();
			this.fileScanTask = new FileListerTask(this, queue);
			this.fileListExecutor.execute(this.fileScanTask);
			// The queue is cached and returned while the lister is still filling it.
			this.scannedFiles = queue;
		}

		return this.scannedFiles;
	}

	@Override
	public final void onFilesChanged(Collection<String> songLocations) {
		if (this.listener != null) {
			Collection<LibrarySong> toSend = new ArrayList<LibrarySong>();
			Map<String,SongIdentifier> songsByLoc = null;
			for (String songLocation : songLocations) {
				File file = new File(songLocation);
				if (file.exists()) {
					// Existing paths are re-read fully, covering both new and modified files.
					toSend.add(readFileSong(file));
				} else {
					// the song was deleted. Prepare DeleteCommand - if possible.
					if (songsByLoc == null) {
						// Fetched lazily, once per call, and only when a deleted file is seen.
						songsByLoc = this.songIndex.getByLocation();
					}

					LibrarySong song = new LibrarySong(this);
					song.deleted = true;
					song.identifier = songsByLoc.get(songLocation);
					if (song.identifier != null) {
						// A song with other locations only loses this path and is not reported; a
						// song with a single location is sent as deleted.
						if (song.identifier.hasMultipleLocations()) {
							song.identifier.removeLocation(songLocation);
						} else {
							toSend.add(song);
						}
					} else {
						log.severe("Could not find identifier for songLocation "+songLocation+". Ignoring deleted file!");
					}
				}
			}
			this.listener.onSongsImported(toSend);
		}
	}

	public final void setSongIndex(MediaIndexCache songIndex) {
		this.songIndex = songIndex;
	}

	@Override
	public final void cancelTask() {
		super.cancelTask();
		if (this.fileScanTask != null) {
			this.fileScanTask.cancel();
			this.scannedFiles = null; // the cancelled listing is closed; the next listFiles lists anew
		}
		if (this.currentScan != null) {
			this.currentScan.cancel();
		}
	}

	@Override
	public final void fillSettings(SettingsMsg.LibraryImporterSettings settings) {
		// Hands out a copy so callers cannot change folderPaths.
		settings.libraryFolders = copyFolderPaths();
	}

	final Collection<String> copyFolderPaths() {
		Collection<String> folders = new ArrayList<String>();
		if (this.folderPaths != null) {
			folders.addAll(this.folderPaths);
		}
		return folders;
	}

	@Override
	public final void applySettings(SettingsMsg.LibraryImporterSettings settings) {
		// Folders are copied and watching restarts on them; null settings or folders leave
		// folderPaths and the watcher as they were.
		if (settings != null && settings.libraryFolders != null) {
			this.folderPaths = new ArrayList<String>();
			this.folderPaths.addAll(settings.libraryFolders);

			this.folderWatcher.startWatching(
					this.folderPaths, audioFileFilter);
		}
		// Cleared in every case so the next listFiles call lists the folders again.
		this.scannedFiles = null; // reset lib

		if (settings != null) {
			// The given folder list, even if null, is written to user data and persisted later.
			LocalDataStorage.get().getUserData().libraryFolders = settings.libraryFolders;
			LocalDataStorage.get().persistDelayed();
		}
	}

	@Override
	public final void release() {
		// The base release cancels tasks and shuts its executor first; then watching stops and
		// both executors of this class shut down.
		super.release();
		this.folderWatcher.stopWatching();
		this.metadataExecutor.shutdown();
		this.fileListExecutor.shutdown();
	}

	public final LibrarySong readFileSong(File file) {
		AudioFile fObj;
		try {
			// Any Throwable, including Errors, makes the file count as unreadable and yields null.
			fObj = AudioFileIO.read(file);
		} catch (Throwable e) {
			log.warning("Could not read metadata from audio file '"
					+ file.getAbsolutePath() + "'. Excluding file from library..");
			return null;
		}
		LibrarySong song = new LibrarySong(this);
		readMetadata(fObj, song);
		// Embedded art is preferred; only if none is found is the store asked for a hash keyed by
		// the file's absolute path.
		song.localCoverArtHash = FileCoverArtResolver.readEmbeddedArt(
				fObj, this.songStore);
		
		if(song.localCoverArtHash == null) {
			song.localCoverArtHash = this.songStore.getHashForAlbumId(file.getAbsolutePath());
		}
		
		return song;
	}
}
