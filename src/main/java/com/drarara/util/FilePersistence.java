/*
 * Stores per-device lists of songs, artists, playlists and devices as Java-serialized collections
 * in files under a base directory, and caches cover art bytes in files shared across devices. Each
 * list is kept in the cache map as a key-to-item HashMap that loadGeneric builds from its file
 * with a KeyExtractor. persistGeneric merges items into that map and rewrites the whole file
 * through persistObject, and removeGeneric edits the map before persisting it. Every path goes
 * through resolveFile, and file I/O runs only while ReentrantGate grants entry. A nonzero device
 * id must be set before lists load or save.
 */
package com.drarara.util;

import com.drarara.logging.LogFormatter;
import com.drarara.messaging.model.ArtistMsg;
import com.drarara.messaging.model.CoverArtMsg;
import com.drarara.messaging.model.DeviceMsg;
import com.drarara.messaging.model.PlaylistMsg;
import com.drarara.messaging.model.SongMsg;
import com.drarara.playback.Startable;
import com.drarara.spi.PersistenceProvider;
import com.drarara.ReentrantGate;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Persists the player's songs, artists, playlists and devices as serialized files 
 * and caches cover art images on disk. 
 */
public class FilePersistence implements PersistenceProvider {
	
	protected final static Logger logger = Logger.getLogger(FilePersistence.class.getName());
	
	private static boolean initialized = false;
	
	/**
	 * The startable reference is only used to trigger prepare() in case it was detected that the current persistence format is out of date. Can be null. 
	 */
	protected Startable config;
	
	/**
	 * Maps a file name such as songs.dat to that file's items keyed by extractor key; an entry
	 * appears only after loadGeneric has read the file, and clearing it forces the next load to
	 * reread disk.
	 */
	private Map<String, Map<Object, Object>> cache = new ConcurrentHashMap<String, Map<Object,Object>>(); 

	/**
	 * The id of the device for which to persist data. 
	 */
	protected Long deviceId;
	
	/**
	 * The location of the directory in which to persist data. 
	 */
	protected String baseDir;
	
	/**
	 * A null baseDir falls back to the platform data directory; a trailing separator is always
	 * ensured, so /data and /data/ both become /data/.
	 */
	public FilePersistence(Startable config, String baseDir) {
		this.config = config;
		
		if (baseDir == null) {
			this.baseDir = ApiUtils.getDataDirectory() + File.separator;
		} else {
			if (baseDir.endsWith(File.separator)) {
				this.baseDir = baseDir;
			} else {
				this.baseDir = baseDir + File.separator;
			}
		}
	}
	
	/**
	 * Opens a file output stream on the specified file, creating the file if necessary. 
	 * @param name the file name relative to the base directory 
	 * @param userSpecific true iff the file data depends on the deviceId used. 
	 */
	@Override
	public final synchronized OutputStream openOutput(String name, boolean userSpecific) throws IOException {
		// create true makes the file exist first; FileOutputStream then truncates it, so each
		// write replaces the earlier content.
		File f = resolveFile(name, userSpecific, true);
		if (f == null) {
			logger.severe("Error opening / creating file " + baseDir + name);
			throw new IOException("Error opening file " + baseDir + name);
		} else {
			return new FileOutputStream(f);
		}
	}
	
	/**
	 * Opens a file input stream on the specified file. 
	 * @param name the file name relative to the base directory 
	 * @param userSpecific true iff the file data depends on the deviceId used. 
	 */
	@Override
	public final InputStream openInput(String name, boolean userSpecific) throws FileNotFoundException {
		File f = resolveFile(name, userSpecific, false);
		// Null means missing or inaccessible, which getCoverArt treats as not cached.
		if (f == null) {
			throw new FileNotFoundException();
		} else {
			logger.info("Reading file " + f.getAbsolutePath());
			return new FileInputStream(f);
		}
	}
	
	private void deleteFile(String name, boolean userSpecific) {
		// Requires a deviceId even when userSpecific is false; a file that does not exist is left
		// alone.
		if (deviceId == null) {
			throw new IllegalStateException("Must set deviceId before loading persisted data!");
		} else {
			File f = resolveFile(name, userSpecific, false);
			if (f != null) {
				f.delete();
			}
		}
	}
	
	private File resolveFile(String name, boolean userSpecific, boolean create) {
		if (userSpecific && deviceId == null) {
			throw new IllegalStateException("Must set deviceId before loading user specific data!");
		} else {
			File f = null;

			// baseDir /data/, deviceId 42 and songs.dat give /data/42/songs.dat; shared files skip
			// the id directory.
			StringBuilder fname = new StringBuilder(baseDir);
			if (!baseDir.endsWith(File.separator)) {
				fname.append(File.separator);
			}
			if (userSpecific) {
				fname.append(deviceId).append(File.separator);
			} 
			fname.append(name);
			
			f = new File(fname.toString());
			try {

				f.getParentFile().mkdirs();
				
				if (!f.exists()) {
					if (create) {
						try {
							// A creation failure returns null at once, which openOutput turns into
							// an IOException.
							f.createNewFile();
						} catch (IOException e) {
							logger.severe("Unable to create local config file! " + fname.toString());
							return null;
						}
						// These permission setters may be absent on older platforms, so
						// NoSuchMethodError is only logged.
						try {
							f.setReadable(true);
							f.setWritable(true);
						} catch (NoSuchMethodError e) {
							logger.warning("Probably running under Android 2 (not implemented there)");
						}
						
						if (!f.exists()) {
							logger.warning("Unable to create non-existent file: " + fname.toString());
							f = null;
						} 
					} else {
						logger.warning("Unable to open file for read: " + fname.toString());
						f = null;
					}
				} else {
					try {
						// see if we can make it work
						if (!f.canRead()) {
							f.setReadable(true);
						}

						if (!f.canWrite()) {
 							f.setWritable(true);
						}

						// getFreeSpace counts bytes on the partition; below 500000 a warning shows
						// the amount in KB, for example 400000 bytes as 390 KB, and the file is
						// still returned.
						if (f.getFreeSpace() < 500000) {
							logger.warning("Low on disk space! Only " + f.getFreeSpace()/1024 + "+ KB left!");
						}
					} catch (NoSuchMethodError e) {
						logger.warning("Ignoring noSuchMethodError: " + e.getMessage());
					}
				}
			} catch (Exception e) {
				// Any other exception yields null, so callers see the same result as for a missing
				// file.
				LogFormatter.logSevere(logger, e, "Error accessing file " + name + " (error:" + e.getMessage() + ")");
				f = null;
			}
		
			return f;
		}

	}
	
	/**
	 * Serializes the given object into the user specific file with the given name. 
	 * @param o A serializeable object. 
	 * @param name Human readable name of data, e.g. songs.dat
	 */
	private synchronized void persistObject(Object o, String name) {
		// When the gate refuses entry nothing is written and no error is raised; exit runs only
		// after a successful enter.
		if (ReentrantGate.INSTANCE.enter()) {
			OutputStream os = null;
			try {
				
				os = openOutput(name, true);
				
				ObjectOutputStream oos = new ObjectOutputStream(os);
				oos.writeObject(o);
				oos.close();
				
			} catch (IOException e) {
				LogFormatter.logSevere(logger, e, "Error persisting object to file " + name);
			} finally {
				ReentrantGate.INSTANCE.exit();
				// On success closing oos already closed os; this covers paths where oos was never
				// created or closed.
				closeQuietly(os);
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				logger.warning("Error closing stream: " + e.getMessage());
			}
		}
	}

	/**
	 * Returns the deserialized object, or null when the gate refuses, the file is missing or
	 * unreadable, or its classes no longer match.
	 */
	private synchronized Object loadObject(String name) {
		if (ReentrantGate.INSTANCE.enter()) {
			InputStream is = null;
			try {
				
				is = openInput(name, true);
				
				ObjectInputStream ois = new ObjectInputStream(is);
				Object result = ois.readObject();
				ois.close();

				return result;
			} catch (IOException e) {
				logger.warning("Unable to read " + name + "!");
			} catch (ClassNotFoundException e) {
				logger.warning("Bad serialization error! Seems like update to new version was not backwards compatible? Reloading data from server.");
				// Incompatible data is discarded: the four list files are deleted, the cache
				// cleared, and config, if set, is asked to prepare again.
				deleteAllFiles();
				
				if (config != null) {
					config.prepare();
				}
			} finally {
				ReentrantGate.INSTANCE.exit();
				closeQuietly(is);
			}
		}
		return null;
	}
	
	
	@Override
	public Iterable<SongMsg> getSongs() {
		return loadGeneric("songs.dat", new SongIdKeyer(this));
	}
	
	@Override
	public void clearSongs() {
		deleteGeneric("songs.dat");
	}

	@Override
	public void saveSongs(Collection<SongMsg> current) {
		// Songs, artists and devices merge into existing data: items with a known key are
		// replaced, others are kept.
		persistGeneric("songs.dat", current, new SongIdKeyer(this), false);
	}

	@Override
	public void removeSongs(Collection<Long> songIdsToRemove) {
		// Ids are copied into an Object collection because removeGeneric matches them by equals
		// against the keys from SongIdKeyer.
		Collection<Object> songIds = new ArrayList<Object>();
		songIds.addAll(songIdsToRemove);
		
		removeGeneric("songs.dat", songIds);
	}
	

	@Override
	public final void saveArtists(Collection<ArtistMsg> artists) {
		persistGeneric("artists.dat", artists, new ArtistNameKeyer(this), false);
	}

	@Override
	public final Collection<ArtistMsg> getArtists() {
		return loadGeneric("artists.dat", new ArtistNameKeyer(this));
	}
	

	@Override
	public final Iterable<PlaylistMsg> getPlaylists() {
		return loadGeneric("playlists.dat", new PlaylistIdKeyer(this)); 
	}

	@Override
	public final void savePlaylists(Collection<PlaylistMsg> items) {
		// recreate true makes the stored set exactly the given playlists; ones absent from the
		// argument are dropped.
		persistGeneric("playlists.dat", items, new PlaylistIdKeyer(this), true);
	}

	
	/**
	 * Takes the URL and the size of the given image and generates a cache filename based on that
	 */
	private static String cacheKey(CoverArtMsg dto) {

		// A null dto or URL yields no key, so nothing is read or saved; size is appended before
		// hashing so each size of an image gets its own file.
		if (dto != null && dto.downloadUrl != null) {
			return ApiUtils.md5Base64((new String(dto.downloadUrl + dto.size)).getBytes());
		} else {
			return null;
		}
		
	}
	
	@Override
	public final byte[] getCoverArt(CoverArtMsg dto) {
		byte[] result = null;
		String key = cacheKey(dto);
		
		if (key != null) {
			if (ReentrantGate.INSTANCE.enter()) {
				InputStream is = null;
				try {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					
					is = openInput(key, false);
					// Reads the whole file in 16 KB chunks until read returns no more bytes.
					byte[] buf = new byte[16384];
					int numRead;
					while ((numRead = is.read(buf)) > 0) {
						os.write(buf, 0, numRead);
					}
					result = os.toByteArray();
				} catch (FileNotFoundException e1) {
					// not cached yet
				} catch (IOException e1) {
					// result is set only after a complete read, so a failed read returns null and
					// the damaged file is removed.
					logger.warning("Error reading cached image file " + dto + ". Deleting cache");
					deleteFile(key, false);
				} finally {
					ReentrantGate.INSTANCE.exit();
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	@Override
	public final void saveCoverArt(CoverArtMsg dto, byte[] result) {
		String key = cacheKey(dto);

		// Nothing is saved for a missing key or null bytes; an existing file for the key is
		// overwritten.
		if (key != null && result != null) {
			if (ReentrantGate.INSTANCE.enter()) {
				OutputStream os = null;
				try {
					os = openOutput(key, false);
					os.write(result);
					os.close();
				} catch (IOException e) {
					LogFormatter.logSevere(logger, e, "Error caching image file");
				} finally {
					ReentrantGate.INSTANCE.exit();	
					closeQuietly(os);
				}
			}
		}
	}

	@Override
	public final void saveDevices(Collection<DeviceMsg> devices) {
		persistGeneric("devices.dat", devices, new DeviceIdKeyer(this), false);
	}


	/**
	 * Returns a new list of all items in HashMap order, reading the file only on the first call
	 * per name since the cache was last cleared; if the file held two items with equal keys, the
	 * later one wins.
	 */
	@SuppressWarnings({ "unchecked" })
	private <Y> List<Y> loadGeneric(String name, KeyExtractor<Y> extractor) {
		List<Y> result = new ArrayList<Y>();
		
		// Device id 0, meaning unset or reset, gives an empty list without touching cache or disk.
		if (getDeviceId() == 0) {
			logger.warning("Not loading " + name + " because no deviceId set yet");
		} else {
			long start = System.currentTimeMillis();
			
			Map<Object, Object> store = cache.get(name);
			if (store == null) {
				// Checking again under the cache lock means only one thread reads a given file;
				// the others wait and reuse its map.
				synchronized (cache) {
					store = cache.get(name);
					if (store == null) {
						store = new HashMap<Object, Object>();
						
						synchronized(store) {
							Collection<Y> allFromFile = (Collection<Y>) loadObject(name);
							if (allFromFile != null) {
								Iterator<Y> it = allFromFile.iterator();
								while (it.hasNext()) {
									Y curr = it.next();
									
									store.put(extractor.key(curr), curr);
								}
							}
						}
						// The map is published only once filled, so lock-free readers never see it
						// half loaded; an unreadable file still publishes an empty map.
						cache.put(name, store);
					}
				}
			}

			if (!store.isEmpty()) {
				synchronized(store) {
					Iterator<Object> it = store.values().iterator();
					while (it.hasNext()) {
						result.add((Y) it.next());
					}
				}
			}
			
			logger.info("loadGeneric of " + name + ", requestedIds = all took " + (System.currentTimeMillis() - start) + " ms");
		}			
		
		return result;
	}
	
	/**
	 * Rewrites the whole file from the cached map after merging; recreate empties the map first,
	 * and null entries only rewrite what is cached.
	 */
	private <X> void persistGeneric(String name, Collection<X> entries, KeyExtractor<X> extractor, boolean recreate) {
		
		long start = System.currentTimeMillis();
		
		if (getDeviceId() == 0) {
			logger.warning("Not persisting " + name + " because no deviceId set yet");
		} else {
			Map<Object, Object> store = cache.get(name);
			if (store == null) {
				// Loading first pulls in what is on disk, so saving songs 2 and 3 over a file
				// holding 1 and 2 writes 1, 2 and 3 instead of losing 1.
				loadGeneric(name, extractor); // did not exist yet
				store = cache.get(name);
			}
			
			// synchronize access now
			synchronized (store) {
				if (recreate) {
					store.clear();
				}
				
				if (entries != null) {
					for (X item : entries) {
						store.put(extractor.key(item), item);
					}
				}
				
				Collection<Object> allToPersist = new ArrayList<Object>();
				allToPersist.addAll(store.values());
				
				persistObject(allToPersist, name);

			}
			
			logger.info("persistGeneric of " + name + " took " + (System.currentTimeMillis() - start) + " ms");
		}
	}		
	
	
	/**
	 * Throws IllegalStateException unless the list was loaded since the last cache clear, such as
	 * one after a device change.
	 */
	private void removeGeneric(String name, Collection<Object> toRemoveIds) {
		Map<Object, Object> store = cache.get(name);
		if (store == null) {
			throw new IllegalStateException("Not yet loaded: " + name);
		}
		synchronized (store) {
			Iterator<Object> it = toRemoveIds.iterator();
			while (it.hasNext()) {
				Object curr = it.next();
				store.remove(curr);
			}
		}
		
		// The null extractor is only tolerated because the store is already cached, so
		// persistGeneric never calls loadGeneric with it.
		persistGeneric(name, null, null, false); // will persist it without destroying it
	}
	
	/**
	 * Drops the cached map before the file, so the next load finds nothing and returns an empty
	 * list.
	 */
	private synchronized void deleteGeneric(String name) {
		cache.remove(name);
		deleteFile(name, true);
	}



	/**
	 * Deletes only the current device's four list files, not cover art; with no deviceId set,
	 * deleteFile throws IllegalStateException.
	 */
	public synchronized void deleteAllFiles() {
		deleteFile("artists.dat", true);
		deleteFile("devices.dat", true);
		deleteFile("songs.dat", true);
		deleteFile("playlists.dat", true);
		
		cache.clear();
	}

	@Override
	public final void setDeviceId(long id) {
		// The cache is cleared only when the id really changes, so setting the same id again keeps
		// loaded data.
		if (deviceId == null || deviceId.longValue() != id) {
			cache.clear();
		}
		
		deviceId = id;
	}
	

	@Override
	public final long getDeviceId() {
		// Returns 0 when unset, the value loadGeneric and persistGeneric treat as no device.
		return deviceId != null ? deviceId : 0;
	}


	/**
	 * Afterwards list loads and saves are skipped, while direct user-specific file access resolves
	 * under a directory named 0 instead of throwing.
	 */
	public final void resetDevice() {
		cache.clear();
		this.deviceId = 0L;
	}


	@Override
	public boolean isEmpty() {
		return false;
	}
	
}
