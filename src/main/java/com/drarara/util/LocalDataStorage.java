package com.drarara.util;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.drarara.ImageDownloadRequest;
import com.drarara.SongIdentifier;
import com.drarara.ReentrantGate;
import com.drarara.logging.LogFormatter;
import com.drarara.spi.PersistenceProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

/**
 * Singleton class for local storage of general data.
 * <p>
 * This class must be initialized by calling {@link #get(PersistenceProvider)} before it can be used.
 */
public class LocalDataStorage {
	/**
	 * Shared by the storage class and both nested data classes.
	 */
	protected static final Logger logger = Logger.getLogger(LocalDataStorage.class.getName());
	
	/**
	 * Set only by get(PersistenceProvider) and initDummy; get() throws while this is still null.
	 */
	private static LocalDataStorage instance = null;

	public PersistenceProvider persistence;
	
	/*
	 *  user data
	 */
	private User_Data user_data;

	/**
	 * Held in two files. Gson writes user.cfg, and Gson skips transient fields. The transient
	 * mediaIndex goes to files.dat through Java serialization.
	 */
	public static class User_Data {
		private final static String CFG_FILENAME = "user.cfg", MI_FILENAME = "files.dat";

		public static class MediaIndexEntry implements Serializable {
			private static final long serialVersionUID = 1L;

			public MediaIndexEntry() {
				// serialization constructor
			}
			
			/**
			 * When lengthInSeconds is null, the length comes from the payload size, and
			 * bytesPerSecond must then be non-zero. Example: fileSize 1,010,000, skippableBytes
			 * 10,000, bytesPerSecond 10,000 gives 1,000,000 * 1000 / 10,000 = 100,000 ms.
			 */
			public MediaIndexEntry(SongIdentifier identifier, int bytesPerSecond, long fileSize, byte importerId, long skippableBytes, Integer lengthInSeconds) {
				this.locationIdentifier = identifier;
				this.bytesPerSecond = bytesPerSecond;
				this.fileSize = fileSize;
				this.importerId = importerId;
				this.skippableBytes = skippableBytes;
				if (lengthInSeconds == null)
					this.lengthInMs = (int) ((fileSize - skippableBytes) * 1000 / bytesPerSecond);
				else
					this.lengthInMs = lengthInSeconds*1000;
			}

			/**
			 * ID which references this entry.
			 */
			public long id;
			
			/**
			 * Identifier which, alongside the importer ID, can be used to open a stream for the given media.
			 */
			public SongIdentifier locationIdentifier;
			
			/**
			 * Number of bytes which make up a second of playback time. (eg. roughly 10k for a 80kbps mp3)
			 */
			public int bytesPerSecond;
			
			/**
			 * Actual length of the file represented by this entry, in bytes.
			 */
			public long fileSize;
			
			/**
			 * Importer this entry may be streamed by.
			 */
			public byte importerId;
			
			/**
			 * Bytes to skip before starting stream.
			 */
			public long skippableBytes;
			
			/**
			 * Length in milliseconds.
			 */
			public int lengthInMs;
			
			@Override
			public String toString() {
				return locationIdentifier != null ? locationIdentifier.toString() : "no location?";
			}
			
			/**
			 * Uses a plain Gson rather than ApiUtils.createGson, so every non-transient field is
			 * written, id included.
			 */
			public String toJson() {
				return new Gson().toJson(this);
			}
		}
		
		/**
		 * persist copies downloadRequests into it, and load copies it back.
		 */
		@Expose
		private List<ImageDownloadRequest> _downloadRequests;

		/**
		 * Transient, so it is never part of user.cfg. load replaces it with the map read from
		 * files.dat; if that read fails, it stays the empty map created here.
		 */
		public transient ConcurrentHashMap<Long, MediaIndexEntry> mediaIndex = new ConcurrentHashMap<Long, MediaIndexEntry>();
		/**
		 * Transient and never written by persist, so its contents only live as long as this
		 * instance.
		 */
		public transient Map<Long, MediaIndexEntry> tempMediaIndex = new HashMap<Long, MediaIndexEntry>();

		/**
		 * Set in load from persistence.getDeviceId(); setUser compares the requested user against
		 * it.
		 */
		public transient long forDeviceId;
		public transient BlockingQueue<ImageDownloadRequest> downloadRequests = new LinkedBlockingQueue<>();
		
		/**
		 * Set only by load. Instances built directly with the constructor keep it null.
		 */
		private transient PersistenceProvider persistence;
		
		@Expose
		public boolean importsInitialized;
		@Expose
		public long lastStartVersion;
		
		/**
		 * Gson calls this no-arg constructor, so collections missing from the JSON stay empty
		 * instead of becoming null.
		 */
		public User_Data() {
			/*
			 * initialize fields here to make sure they'll be set in empty installations as well
			 */
			excludedLibraryIds = new ArrayList<Long>();
			libraryFolders = new ArrayList<String>();
			shownDialogs = new ArrayList<String>();
		}
		
		public Boolean isTempUser;
		public Collection<Long> excludedLibraryIds;
		@Expose
		public Collection<String> libraryFolders;
		@Expose
		public Collection<String> shownDialogs;
		public boolean wasDialogShownBefore(String tag) {
			return shownDialogs.contains(tag);
		}
		/**
		 * Writes user.cfg only when the tag is new, so repeated calls cost nothing. The media
		 * index is not written.
		 */
		public void markDialogShown(String tag) {
			if (!shownDialogs.contains(tag)) {
				this.shownDialogs.add(tag);
				this.persist(this.persistence, false);
			}
		}
		
		/**
		 * @return The last version the app was started from
		 */
		public long getLastStartVersion() {
			// Returns the previously stored value and stamps the fixed value below. It persists
			// only on change, so a second call returns the fixed value.
			long ret = lastStartVersion;
			lastStartVersion = 20140921L;
			if (ret != lastStartVersion)
				this.persist(this.persistence, false);
			return ret;
		}
		
		/**
		 * @return Loads user data. Will be initialized if not yet existing.
		 * 
		 * @param persistence Non-null persistence provider to be used.
		 */
		final static User_Data load(PersistenceProvider persistence) {
			// Reads config first, then the media index, each inside its own gate section. If the
			// first gate refuses entry, null is returned and nothing is read.
			if (persistence == null)
				throw new IllegalStateException("No PersistenceProvider set!");
			
			User_Data read = null;
			if (!ReentrantGate.INSTANCE.enter()) {
				return read;
			}
			try {
				InputStream in = null;
				try {
					in = persistence.openInput(CFG_FILENAME, true);
					
					String conf = ApiUtils.readText(in);
					
					read = ApiUtils.createGson().fromJson(conf, User_Data.class);
					
					in.close();
				} catch (Exception e) {
					logger.warning("Error reading file "+CFG_FILENAME);
					read = null;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							// already closed or unusable
						}
					}
				}
			} finally {
				ReentrantGate.INSTANCE.exit();
			}
			
			// A read or parse failure, or empty content (Gson then yields null), falls back to a
			// fresh default instance.
			if (read == null) {
				logger.warning("Unable to read config data. falling back to initial state");
				read = new User_Data();
			}
			
			// If the gate refuses here, the defaults are returned without a media index,
			// persistence or forDeviceId.
			if (!ReentrantGate.INSTANCE.enter()) {
				return read;
			}
			// Any failure, including a missing files.dat, is swallowed and keeps the empty index
			// from the field initializer.
			try (InputStream mis = persistence.openInput(MI_FILENAME, true);
					ObjectInputStream ois = new ObjectInputStream(mis)) {
					read.mediaIndex = (ConcurrentHashMap<Long, MediaIndexEntry>) ois.readObject();
					ois.close();
			} catch (Exception e) {
			} finally {
				ReentrantGate.INSTANCE.exit();
			}
			if(read._downloadRequests != null && !read._downloadRequests.isEmpty()) 
				read.downloadRequests.addAll(read._downloadRequests);
			
			// Assigned only after both reads, so markDialogShown and getLastStartVersion can
			// persist through it.
			read.persistence = persistence;
			read.forDeviceId = persistence.getDeviceId();
			return read;
		}
		
		/**
		 * The JSON is built before entering the gate. If the gate refuses the first section,
		 * neither file is written. The index is written only when requested and non-null.
		 */
		final void persist(PersistenceProvider persistence, boolean mediaIndex) {
			/*
			 * exclude transient mediaIndex writer
			 */
			_downloadRequests = new ArrayList<ImageDownloadRequest>(downloadRequests);
			String out = ApiUtils.createGson().toJson(this);

			if (!ReentrantGate.INSTANCE.enter()) {
				logger.severe("Not saving UserData "+(mediaIndex ? "and media index" : "")+" due to shutdown");
				return;
			}
			try (OutputStream os = persistence.openOutput(CFG_FILENAME, true)) {
					os.write(ApiUtils.toUtf8Bytes(out));
					os.close();
			} catch (Throwable t) {
				LogFormatter.logSevere(logger, t, "Cannot persist device specific data!");
			} finally {
				ReentrantGate.INSTANCE.exit();
			}
			
			if (mediaIndex && this.mediaIndex != null) {
				if (!ReentrantGate.INSTANCE.enter()) {
					logger.severe("Not saving media index due to shutdown");
					return;
				}
				try (OutputStream mos = persistence.openOutput(MI_FILENAME, true);
						ObjectOutputStream oos = new ObjectOutputStream(mos)) {
					oos.writeObject(this.mediaIndex);
					oos.close();
				} catch (IOException ex) {
					LogFormatter.logSevere(logger, ex, "Cannot persist device specific data!");
				} finally {
					ReentrantGate.INSTANCE.exit();
				}
			}
		}
		
	}

	/*
	 *  device data
	 */
	private Device_Data device_data;

	public static class Device_Data {
		private final static String FILENAME = "device.cfg";
		
		public Device_Data() {
			/*
			 * Empty
			 */
		}
		
		public Device_Data(boolean firstStart) {
			this.firstStart = firstStart;
		}
		
		@Expose
		public boolean useBrowserChannels;
		
		@Expose
		public boolean useLongPolling;
		
		@Expose
		public Integer maxSupportedLongPollingInterval;
		
		@Expose 
		public Long globalDeviceId;
		
		@Expose
		public String userEmail;
		
		/**
		 * Transient, so it is never stored. It is true only after a failed device load or via
		 * Device_Data(true), and setToken clears it.
		 */
		transient boolean firstStart;
		
		@Expose
		public String tokenCrypt;
		
		@Expose
		public String vlcFile;
		
		@Expose
		public Collection<String> flags;
		
		/**
		 * Creates the list lazily because Gson leaves it null when absent. Duplicates are ignored.
		 */
		public void setFlag(String flag) {
			if (flags == null) flags = new ArrayList<>();
			if (!flags.contains(flag))
				flags.add(flag);
		}
		
		public boolean isFlagSet(String flag) {
			return (flags != null && flags.contains(flag));
		}
		
		public String getToken() {
			return ApiUtils.decrypt(tokenCrypt);
		}

		/**
		 * Storing any token, including the null from logout, clears firstStart.
		 */
		public void setToken(String token) {
			tokenCrypt = ApiUtils.encrypt(token);
			firstStart = false;
		}
		
		public boolean isFirstStart() {
			return firstStart;
		}
		
		public boolean deviceLoggedIn() {
			return globalDeviceId != null;
		}
		
		public boolean hasCredentialsStored() {
			return tokenCrypt != null && userEmail != null;
		}
		
		/**
		 * @return Loads device data. Will be initialized if not yet existing.
		 * 
		 * @param persistence Non-null persistence provider to be used.
		 */
		final static Device_Data load(PersistenceProvider persistence) {
			Device_Data read = null;
			if (!ReentrantGate.INSTANCE.enter()) {
				return new Device_Data();
			}
			InputStream in = null;
			
			try {
				in = persistence.openInput(FILENAME, false);
				String conf = ApiUtils.readText(in);
				read = ApiUtils.createGson().fromJson(conf, Device_Data.class);
			} catch (Exception e) {
				read = new Device_Data();
				read.firstStart = true;
			} finally {
				ReentrantGate.INSTANCE.exit();
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return read;
		}
		
		/**
		 * Unlike User_Data.persist, this rejects a null provider before doing anything.
		 */
		final void persist(PersistenceProvider persistence) {
			if (persistence == null)
				throw new IllegalStateException("No PersistenceProvider set!");
				
			String out = ApiUtils.createGson().toJson(this);

			if (!ReentrantGate.INSTANCE.enter()) {
				logger.severe("Not saving DeviceData due to shutdown!");
				return;
			}
			try (OutputStream os = persistence.openOutput(FILENAME, false)) {
					os.write(ApiUtils.toUtf8Bytes(out));
					os.close();
			} catch (Throwable t) {
				LogFormatter.logSevere(logger, t, "Cannot persist device specific data!");
			} finally {
				ReentrantGate.INSTANCE.exit();
			}
		}
	}
	
	/**
	 * Internal usage. Prevent the singleton class from being instantiated.
	 */
	protected LocalDataStorage() {
		super();
	}
	
	public void setUser(Long user, Boolean isTemp) {
		// only reload user data if not same user...
		if (user == null || user_data == null || user_data.forDeviceId != user) {
			User_Data prev = user_data;
			user_data = null;
			// A null user reloads the data of the device already set.
			if (user != null)
				persistence.setDeviceId(user.longValue());
			
			// use this param only if it's true
			final boolean resolvedIsTemp;
			// Only an explicit TRUE marks a temporary user; null and false both mean regular.
			if (isTemp != null && isTemp.booleanValue())
				resolvedIsTemp = true;
			else
				resolvedIsTemp = false;
			
			// carry the library folders over when switching from a temporary to a regular user
			if (prev != null && prev.isTempUser != null && prev.isTempUser.booleanValue() && !resolvedIsTemp) {
				User_Data current = getUserData();
				current.libraryFolders = prev.libraryFolders;
				current.persist(persistence, false);
			}
			
			// user_data was cleared above, so this getUserData call reloads from persistence, and
			// user.cfg is written again afterwards.
			getUserData().isTempUser = resolvedIsTemp;
			getUserData().persist(persistence, false);
		}
	}
	
	/**
	 * The next getters reload from persistence, so unpersisted changes are lost unless persisted
	 * first.
	 */
	public void reloadData() {
		this.user_data = null;
		this.device_data = null;
	}
	
	/**
	 * Retrieves runtime user data.
	 * 
	 * @return User data entity
	 */
	synchronized public User_Data getUserData() {
		if (user_data == null) {
			user_data = User_Data.load(persistence);
			/*
			 * write the loaded (or initial) data back right away
			 */
			user_data.persist(persistence, false);
		}
		return user_data;
	}
	
	/**
	 * Saves runtime user data, optionally including the media index.
	 */
	public void persistUserData(boolean persistMediaIndex) {
		if (user_data != null)
			user_data.persist(persistence, persistMediaIndex);
	}

	public Device_Data getDeviceData() {
		if (persistence == null)
			throw new IllegalStateException("No PersistenceProvider set!");
		
		Device_Data read = device_data;
		
		if (read == null) {
			read = Device_Data.load(persistence);
		}
		
		// Device_Data.load yields null for empty content, which is then treated as a first start.
		if (read == null) {
			read = new Device_Data(true);
		}
		
		if (device_data == null)
			device_data = read;
		
		return read;
	}
	
	public void persistDeviceData() {
		if (device_data != null)
			device_data.persist(persistence);
	}
	
	/**
	 * Uses DummyPersistenceProvider and blank data objects, so nothing is loaded. If an instance
	 * already exists, it is returned unchanged.
	 */
	public static LocalDataStorage initDummy() {
		if (instance == null) {
			LocalDataStorage.get(new DummyPersistenceProvider());
			instance.device_data = new Device_Data();
			instance.user_data = new User_Data();
			return instance;
		} else {
			logger.warning("LocalDataStorage already initialized? Ignoring initDummy!");
			return LocalDataStorage.instance;
		}
	}
	
	/**
	 * @return The singleton instance of this class.
	 */
	public static LocalDataStorage get() {
		if (instance == null) {
			throw new IllegalStateException("LocalDataProvider not yet initialized!");
		}
		return instance;
	}
	
	/**
	 * Initializes the data storage and provides the singleton instance.
	 * <p>
	 * A non-null PersistenceProvider different from the current one replaces it.
	 * 
	 * @return The singleton instance of this class.
	 */
	public static synchronized LocalDataStorage get(PersistenceProvider persistence) {
		if (instance == null) {
			instance = new LocalDataStorage();
			instance.persistence = persistence;			
		}
		
		if (persistence != null && persistence != instance.persistence) {
			logger.severe("Replaced persistence "+instance.persistence+" with "+persistence);
			instance.persistence = persistence;
		}
		
		return instance;
	}
	
	/**
	 * @return <code>true</code> if this singleton was initialized with a PersistenceProvider, <code>false</code> otherwise.
	 */
	public static boolean isInitialized() {
		return instance != null && instance.persistence != null;
	}
	
	@Override
	public String toString() {
		return ApiUtils.createGson().toJson(this);
	}

	Timer delayedPersister;
	/**
	 * Calls within the 5,000 ms window after the first share one write of device and user data,
	 * without the media index. The field is cleared before writing, so a call during the write
	 * schedules a new one.
	 */
	public void persistDelayed() {
		if (delayedPersister == null) {
			final Timer timer = new Timer("LDS_DelayedPersits_Timer");
			delayedPersister = timer;
			delayedPersister.schedule(new TimerTask() {
				
				@Override
				public void run() {
					timer.cancel();
					delayedPersister = null;
					persistDeviceData();
					persistUserData(false);
				}
			}, 5*1000);
		}
	}

	/**
	 * Device fields are cleared first. Switching to user 0 then reloads user data, and the device
	 * data is written last.
	 */
	public void logout() {
		getDeviceData().userEmail = null;
		getDeviceData().globalDeviceId = null;
		getDeviceData().setToken(null);
		setUser(Long.valueOf(0L), false);
		persistDeviceData();
	}
}
