package com.drarara.streambuffer;

import com.drarara.StreamChannel;
import com.drarara.StreamSink;
import com.drarara.logging.LogFormatter;
import com.drarara.streamUtils.NextSongMarker;
import com.drarara.streamUtils.SongTruncater;
import com.drarara.util.ApiUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

/**
 * Buffers a music stream and hands its chunks out to all connected receivers.
 */
public class StreamBuffer implements StreamSink {
	/**
	 * Receivers only ever take the read lock (send, remove, write, startSong), so they run side by
	 * side; only housekeep and getReceivers take the write lock and exclude them.
	 */
	static final Logger log = Logger.getLogger(StreamBuffer.class.getName());

	/** triggers buffer compaction when this many old chunks are present */
	protected static int compactThreshold = 100;

	/** seconds after a song start before the newcomer position gets advanced by playback time */
	protected static int graceSeconds = 7;

	/** All live buffers. */
	protected static List<StreamBuffer> instances = new LinkedList<StreamBuffer>();

	/** No-op instance. */
	public static StreamBuffer devNullBuffer = new DevNullStreamBuffer("devNull");

	/** All Listeners with their current position pointer (#chunk) inside buffer (keeps track of missing data)  */
	protected Map<StreamChannel, Integer> receiverPositions;

	/** Chunks of stored data of the received input stream that need to be sent out. */
	protected ChunkBuffer chunks;

	/** Various Buffer related counters for various monitoring and calculation purposes */
	protected ConnectionStats pointers;

	/** Per-song state; reset when a new song starts */
	protected ReceiverState stats;

	/** To log a little bit more info every 10 HKs */
	int housekeepCount;

	/** Start positions of receivers by id; they also hold back the GC */
	protected Map<String, Integer> namedReceiverPositions;

	long createdTime;

	/**  to calculate MD5 */
	protected MessageDigest md5Digest;

	/** periodically runs the lock watchdog */
	Timer lockCheckTimer;
	
	/** to notify send() calls who are waiting for new data.. */
	private Object dataAvailable = new Object();

	/** shared housekeeping timer */
	protected static Timer housekeeperTimer;
	/** flag if housekeeping task has already been started once */
	protected static boolean housekeeperStarted;
	/** notified after every housekeeping run */
	private Object housekeepingDone = new Object();

	protected int cacheSize;
	protected String streamName;

	private ReentrantReadWriteLock.ReadLock readLock;
	private ReentrantReadWriteLock.WriteLock writeLock;

	/** Housekeeping of compacting ChunkBuffer and updating/dropping outdated receivers is done every X ms */
	protected int housekeepingPeriod;


	protected StreamBuffer(int cacheSize, String streamName, int housekeepingPeriod) {
		initBuffers();
		this.cacheSize = cacheSize;

		this.streamName = streamName;

		ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
		// Both timed locks wrap the same ReentrantReadWriteLock, so they exclude each other as one
		// read/write pair.
		this.readLock = new TimedReadLock(this, rwLock);
		this.writeLock = new TimedWriteLock(this, rwLock);


		if (cacheSize > 0) {
			synchronized (StreamBuffer.instances) {
				instances.add(this);
			}
		}

		this.housekeepingPeriod = housekeepingPeriod;
		startHousekeeper(housekeepingPeriod);
	}

	/**
	 * Creates necessary data structures to keep stats and buffer chunks.
	 */
	protected void initBuffers() {
		stats = new ReceiverState(this);
		pointers = new ConnectionStats(this);

		chunks = new ChunkBuffer(this);
		receiverPositions = new ConcurrentHashMap<StreamChannel, Integer>(); 
		namedReceiverPositions = new ConcurrentHashMap<String, Integer>();

		// periodically check the locks
		lockCheckTimer = new Timer("Timer_checkLock");
		// The first watchdog run is after 1000 ms, then every 1000 ms; reset() cancels this timer
		// and only initBuffers schedules a new one.
		lockCheckTimer.schedule(new LockWatchdogTask(this), ((1+1) * 500), 1000);
	}

	private synchronized void startHousekeeper(int housekeepingPeriod) {
		// re-add instance in case reset() removed it
		synchronized (StreamBuffer.instances) {
			if (!instances.contains(this)) {
				instances.add(this);
			}	
		}

		// The timer is shared by all instances and starts at most once; a period of 0 returns
		// before the flag is set, so the period-0 no-op buffer does not block the first real
		// buffer from starting it.
		synchronized (StreamBuffer.class) {
			if (housekeeperStarted || housekeepingPeriod == 0) {
				return;
			}

			// start the shared housekeeping task
			housekeeperTimer = new Timer("StreamBufferHouseKeeper_" + this.streamName, true);  // daemon
			housekeeperTimer.scheduleAtFixedRate(new HousekeepingTask(this), housekeepingPeriod, housekeepingPeriod);
			housekeeperStarted = true;
		}
	}

	/**
	 * Use this to create a buffer for 1 broadcaster.
	 * 
	 * @param cacheSize buffers with a value above 0 are registered in the instance list
	 * @param streamName is just used for display reasons
	 */
	public static StreamBuffer create(int cacheSize, String streamName) {
		// Housekeeping runs every 1000 ms.
		return new StreamBuffer(cacheSize, streamName, 1000);
	}

	/**
	 * Drop all data and replace the buffers with empty ones.
	 */
	public void reset() {
		synchronized (StreamBuffer.instances) {
			instances.remove(this);
		}

		// The old chunks are released before the new, empty structures replace them.
		chunks.release(true);
		lockCheckTimer.cancel();

		stats = new ReceiverState(this);
		pointers = new ConnectionStats(this);

		chunks = new ChunkBuffer(this, false);
		receiverPositions = new ConcurrentHashMap<StreamChannel, Integer>(); 
		namedReceiverPositions = new ConcurrentHashMap<String, Integer>();
	}

	/** Resets and re-initialises the buffer. */
	public final void restart() {
		reset();
		initBuffers();
	}

	/**
	 * Compiles all relevant stats for this buffer. Prints performance, current buffer length, its unique sessions..
	 * @return Multi-Line String w. all relevant stats
	 */
	protected String buildStats(String str) {
		StringBuilder sb = new StringBuilder("StreamBuffer Housekeeping Stats (")
		.append(streamName).append(" - instance=").append(this.hashCode()).append(" - ").append(str).append(")\n");

		sb.append("Seconds elapsed = ")
		.append((System.currentTimeMillis() - stats.firstSentTime)/1000)
		.append(" (=").append(stats.lastSentTime).append(" bytes)\n");

		sb.append("Buffer = ").append(pointers.failedCount)
		.append(" | raw =").append(chunks.size())
		.append(" | gcPosition=").append(pointers.pendingCount)
		.append(" | bufferSizeInBytes = ").append(pointers.retryCount).append("\n");

		int freeHeap = (int)((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())/1024/1024);
		int heap = (int)(Runtime.getRuntime().totalMemory()/1024/1024);
		sb.append("Newcomer Pos = ").append(stats.sequence)
		.append(" | VM Mem = ").append(freeHeap).append("/").append(heap).append(" MB\n");

		for (Entry<StreamChannel, Integer> entry : receiverPositions.entrySet()) {
			sb.append("ReceiverPos (").append(entry.getKey()).append(") = ").append(entry.getValue()).append(" | ");	
		}
		sb.append("\n");

		return sb.toString();
	}

	/**
	 * Throttles the speed of receivers and drops the just passed chunks once not needed anymore
	 * @return false if the write lock could not be obtained
	 * @throws InterruptedException 
	 */
	@SuppressWarnings("unchecked")
	public boolean housekeep() throws InterruptedException {
		// A skipped run returns before the try, so the housekeeping timestamp is not refreshed and
		// no waiter is notified.
		if (!writeLock.tryLock(5, TimeUnit.MILLISECONDS)) {   // small timeout; skip this run if the lock is busy
			return false;
		}

		try {

			int head;
			boolean poisonedListenerFound = false;  // set when playback progressed during this run
			if (stats.lastSentTime >= stats.sentBytes && stats.lastSentTime > 0) {  // => all bytes of the song are through
				if (stats.lastAckTime == 0) {
					setPlaybackActive(true);
					log.info("reached end of song.");
				}
			} else if (stats.lastAckTime > 0) {
				poisonedListenerFound = true;
			}


			// While lastAckTime is set, the song clock stands still. For example, with
			// firstSentTime T, lastAckTime T+60000 and now T+61000, firstSentTime becomes T+1000,
			// so 60 s still elapse.
			if (stats.lastAckTime > 0) {
				// exclude the time since lastAckTime from the elapsed song time
				stats.firstSentTime += System.currentTimeMillis() - stats.lastAckTime;
				stats.lastAckTime = System.currentTimeMillis();
			}

			// seconds elapsed since song start
			int origSecsElapsed = (int) (System.currentTimeMillis() - stats.firstSentTime)/1000;

			// Bytes that playback time allows. For example, 10 s at 16000 bytes/s gives 160000
			// bytes; the long cast keeps the product from overflowing an int.
			long guaranteedSize = ((long)origSecsElapsed * (long)stats.currentMarker.bytesPerSecond);

			// grace time after song start
			if (origSecsElapsed > graceSeconds) {

				// The newcomer position advances whole chunks while the advanced bytes are below
				// guaranteedSize. It only starts after graceSeconds (8 s and up), and it can
				// overshoot by up to one chunk.
				head = stats.sequence;
				// advance the newcomer position as far as the playback time allows
				while (head < chunks.size() && stats.lastSentTime < guaranteedSize) {

					BufferChunk chunk = chunks.getChunk(head);

					int size;
					if (chunk.data != null) {
						size = chunk.data.length;
					} else {
						size = (int)chunk.file.length();
					}
					stats.lastSentTime += size;
					pointers.retryCount -= size;
					stats.sequence++;

					poisonedListenerFound = true;
					head++;
				}
			}


			if (poisonedListenerFound) {
				pointers.lastActivity = System.currentTimeMillis();
			}

			// number of chunks behind the newcomer position
			pointers.failedCount = chunks.size() - stats.sequence;


			// =========================================== rate control

			if (stats.lastSentTime < guaranteedSize && stats.sentBytes > 0) {
				// player outpaced the stream; no action taken
				int grace = graceSeconds;
			}



			// find minimum location for GC to the right 
			int tail = stats.sequence;
			// The tail starts at the newcomer position, so GC never passes it. Each kept receiver
			// can only lower it.
			for (Iterator<Entry<StreamChannel, Integer>> iter = receiverPositions.entrySet().iterator(); iter.hasNext(); ) {
				Entry<StreamChannel, Integer> entry = iter.next();

				int nodePos;
				if (entry.getValue() == null) {
					nodePos = Integer.MAX_VALUE;
				} else {
					nodePos = entry.getValue();
				}

				// drop client if he is so far behind the newcomer position
				if (nodePos < stats.sequence) {

					// Bytes between the receiver and the newcomer position. Above 5 MiB (5242880
					// bytes) the receiver is dropped and left out of the tail, so its chunks can
					// be collected.
					int lagBytes = 0;
					for (int i=nodePos; i < stats.sequence; i++) {
						lagBytes += chunks.getChunkData(i).length;
					}

					// grace 5 mb to receiver.. if he can't cope with that, dismiss him
					if (lagBytes > 5*1024*1024) {
						log.severe("dismissing receiver " + entry.getKey() + " because it fell behind too far! " + lagBytes + " bytes");
						entry.getKey().stop();
						iter.remove();
						continue;
					}
				}

				tail = Math.min(tail, nodePos);
			}

			// named receivers also hold back the GC
			for (int nodePos : namedReceiverPositions.values()) {
				tail = Math.min(tail, nodePos);
			}


			// GC 
			for (int i=pointers.pendingCount; i < tail; i++) {
				// Chunks below the tail are removed, but indices keep their meaning until
				// compaction below.
				chunks.removeChunk(i);
			}


			pointers.pendingCount = tail;


			// CLEAR MARKER LIST behind locations
			{
				// The keys are collected first, because removing from a HashMap while looping over
				// its keySet throws ConcurrentModificationException.
				List<Integer> removals = new ArrayList<Integer>();
				for (int i : stats.markersByKey.keySet()) {
					if (i < pointers.pendingCount) {
						removals.add(i);
					}
				}

				for (int i : removals) {
					stats.markersByKey.remove(i);
				}
			}
			{
				Iterator<Entry<Integer, NextSongMarker>> iter = stats.pendingMarkers.entrySet().iterator();
				while (iter.hasNext()) {
					Entry<Integer, NextSongMarker> entry = iter.next();
					if (entry.getKey() < pointers.pendingCount) {
						iter.remove();
					}
				}
			}
			// END CLEAR MARKERS



			// compact by reallocating
			if (tail > StreamBuffer.compactThreshold) {

				// All kept positions are at or above the tail, so shifting by -tail never goes
				// negative. For example, with tail 120, a receiver at 130 moves to 10.
				ChunkBuffer tmp = chunks;
				chunks = new ChunkBuffer(this);


				// build new chunk buffer w. all chunks from tail on
				for (int i=tail; i<tmp.size(); i++) {
					chunks.addChunk(tmp.getChunk(i));
				}
				tmp.release(false);

				// shift all positions by the dropped chunks
				for (Entry<StreamChannel, Integer> entry : receiverPositions.entrySet()) {
					entry.setValue(entry.getValue()-tail);
				}
				for (Entry<String, Integer> entry : namedReceiverPositions.entrySet()) {
					entry.setValue(entry.getValue()-tail);
				}



				// shift marker positions
				{
					Map<Integer, NextSongMarker> shifted = new HashMap<Integer, NextSongMarker>();
					for (Entry<Integer, NextSongMarker> entry : stats.markersByKey.entrySet()) {
						shifted.put(entry.getKey()-tail, entry.getValue());
					}
					stats.markersByKey = shifted;
				}
				{
					Map<Integer, NextSongMarker> shift = new HashMap<Integer, NextSongMarker>();
					for (Entry<Integer, NextSongMarker> entry : stats.pendingMarkers.entrySet()) {
						int listenerPos = entry.getKey();
						// Entries below pendingCount were already cleared above; this check also
						// drops any that remain negative.
						if (listenerPos - tail >= 0) {
							shift.put(listenerPos-tail, entry.getValue());
						}
					}
					stats.pendingMarkers = shift;
				}

				stats.sequence -= tail;
				// The new ChunkBuffer starts at the old tail, so nothing lies before index 0
				// anymore.
				pointers.pendingCount = 0;

				pointers.failedCount = chunks.size() - stats.sequence;


				// wake up listeners who block on empty buffer
				synchronized (dataAvailable) {
					// Positions were rewritten, so waiting send() calls wake up and read again.
					dataAvailable.notifyAll();
				}
			}
		} catch (RuntimeException e) {
			log.severe("ERROR while housekeeping!" + e.getMessage());
			throw e;
		} finally {
			// The timestamp is refreshed even after an exception; send() runs housekeeping itself
			// once it is older than 10 s.
			writeLock.unlock();

			// so never ever any eventual error shall make it that we don't tick
			pointers.totalBytes = System.currentTimeMillis();

			// make all willing readers go ahead and gather new data
			synchronized (housekeepingDone) {
				housekeepingDone.notifyAll();
			}

			// ---------------------------------------- [ logging ] --------------------------------------

			if (++housekeepCount % 10 == 0) {
				// Stats are logged every 10th completed run, which is about every 10 s at the 1000
				// ms period.
				log.info(buildStats("after_housekeeping"));
			}
		}

		return true;
	}



	/**
	 * Sends the next chunk to the given receiver, registering it on its first call.
	 * @throws IOException 
	 */
	@Override
	public void send(StreamChannel receiver) throws IOException  {
		// run the housekeeping from here if it hasn't run for 10 seconds
		if (pointers.totalBytes > 0 && System.currentTimeMillis() - pointers.totalBytes > 10000) {
			// pointers.totalBytes holds the time of the last completed housekeeping run. It is 0
			// before the first run, which disables this fallback. The call may skip if the lock is
			// busy.
			try {
				log.warning("housekeeper falling behind! Manually executing it from receiver thread!");
				housekeep();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		try {
			readLock.lockInterruptibly();  // use interruptible one here as we're getting called by servlet stuff..
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return;
		}

		int pos;
		NextSongMarker songStart = null;
		NextSongMarker songEnd = null;
		boolean joinedMidSong = false;
		byte[] tmp;
		boolean hasLock = true;
		try {
			Integer currentPos = receiverPositions.get(receiver);
			if (currentPos == null) {

				int startDirect = stats.sequence;			

				// Receivers that share an id start where the first one of the current song
				// started; startSong clears these entries.
				if (receiver.getId() != null) {
					if (namedReceiverPositions.get(receiver.getId()) == null) {
						startDirect = stats.sequence;				
						namedReceiverPositions.put(receiver.getId(), startDirect);
					} else {
						startDirect = namedReceiverPositions.get(receiver.getId());
					}
				}

				receiverPositions.put(receiver, startDirect);


				// If nothing has been written at the start position yet, the receiver counts as
				// joining at the song start.
				if (stats.markersByKey.get(startDirect) == null  && startDirect < chunks.size()) {
					log.info("new receiver adding in the middle of a song: " + receiver);
					// he needs to be told the remaining song length
					joinedMidSong = true;
				} else {
					log.info("new receiver added at beginning of song: " + receiver);
				}
				pos = startDirect;
			} else {
				// keep current pos
				pos = currentPos;
			}


			if (pos < chunks.size()) {
				tmp = chunks.getChunkData(pos);

				if (tmp == null) {
					// the chunk before is there, so the last one may just not be filled yet
					if (pos > 0 && pos + 1 == chunks.size() && chunks.getChunkData(pos - 1) != null) {
						readLock.unlock();
						hasLock = false;
						log.info("caught and fixed concurrency issue (buffer null read)");
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
						return;
					}

					System.out.println(buildStats("NULL FROM BUFFER"));
					readLock.unlock();
					hasLock = false;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					log.severe("read null from buffer?? ignoring.. ( tried to read " + pos + " but buffer length was " + chunks.size());
					return;
				}

				// The position advances before the write, which happens after the lock is
				// released; if the write fails, the receiver is removed anyway.
				receiverPositions.put(receiver, pos+1);
				pointers.lastActivity = System.currentTimeMillis();
				songStart = stats.markersByKey.get(pos);
				songEnd = stats.pendingMarkers.get(pos);

			} else {
				// caught up with the writer: wait for new data

				readLock.unlock();    
				// Each call sends at most one chunk. Here it waits up to 2000 ms for a write or
				// compaction, then returns so the caller can call again.
				hasLock = false;

				// let requester know about it to react 
				if (Thread.interrupted()) {
					// Thread.interrupted() clears the flag before returning.
					return;
				}

				// information about dead channel..
				if (!receiver.isActive()) {
					throw new IOException("Receiver was closed already!");
				}

				// no data written for 5 minutes
				if (System.currentTimeMillis() - pointers.lastActivity >= 300000) {
					// That is 300000 ms (5 minutes) without activity. Writes, newcomer advances
					// and successful reads all refresh lastActivity.
					throw new IOException("StreamBuffer was deactivated!");
				}

				synchronized (dataAvailable) {
					try {
						dataAvailable.wait(2000);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return;
					}
				}
				return;
			}
		} catch (IllegalStateException e) {
			log.severe(e.getMessage());
			IOException e1 = new IOException(e);
			throw e1;
		} catch (RuntimeException e) {
			throw e;
		} finally {
			if (hasLock) {
				readLock.unlock();
			}
		}



		// sending is done outside the lock

		try {
			// At a song start, only the marker is handed over and the chunk there (the divider
			// written by startSong) is not written.
			if (songStart != null) {
				// a song starts at this position
				receiver.addNextSongMarker(songStart);
			} else {
				if (joinedMidSong) {
					// tell the receiver the remaining length of the current song
					NextSongMarker marker = stats.currentMarker.copy();
					// Remaining bytes are the song total minus the bytes the newcomer position has
					// passed. For example, 4000000 - 1500000 = 2500000.
					marker.totalBytes -= stats.lastSentTime;
					receiver.addNextSongMarker(marker);
				}

				receiver.write(tmp);

				// pendingMarkers is keyed by the last chunk index of a song, so this runs after
				// that chunk is written.
				NextSongMarker m = songEnd;
				if (m != null) {
					// the song ended for THIS receiver
					receiver.removeNextSongMarker(m);
				}
			}
		} catch (IOException e) {
			receiverPositions.remove(receiver);
			receiver.stop();
			throw e;
		} catch (Exception e) {
			receiverPositions.remove(receiver);
			receiver.stop();

			LogFormatter.logSevere(log, e, "error writing to receiver");
			throw new IOException("error writing to receiver");
		}
	}

	@Override
	public void remove(StreamChannel receiver) {
		if (receiver == null || chunks == null) {  // nothing to remove from
			return;
		}

		boolean hasLock;
		try {
			// Waits up to 5 s. Removal goes ahead without the lock, since receiverPositions is a
			// ConcurrentHashMap.
			hasLock = readLock.tryLock(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			log.severe("Cannot remove listener! Interrupted!!");
			Thread.currentThread().interrupt();
			return;
		}
		if (!hasLock) {
			log.severe("unable to obtain read lock! removing receiver anyways!");
		}


		try {
			receiverPositions.remove(receiver);
		} finally {
			if (hasLock) {
				readLock.unlock();
			}
		}
	}



	/**
	 * Appends data to the buffer and wakes up waiting receivers.
	 */
	public void write(byte[] b) {
		// Set before locking, so even an interrupted write counts as activity.
		pointers.lastActivity = System.currentTimeMillis();
		// Add to buffer for newcomers to copy from 
		try {
			readLock.lockInterruptibly();
		} catch (InterruptedException e1) {
			Thread.currentThread().interrupt();
			return;
		}


		boolean hasLock = true;
		try {


			try {

				chunks.add(b);

				pointers.failedCount = chunks.size() - stats.sequence;
				pointers.retryCount += b.length;
				stats.idleTime += b.length;

				// update MD5

				try {
					// null between markEndOfSong and the next startSong, or when MD5 is
					// unavailable.
					if (md5Digest != null) {
						md5Digest.update(b);
					}
				} catch (Exception e) {
					log.warning("MD5 update error: " + e.getMessage());
				}


				readLock.unlock();
				// Keeps the finally block from unlocking a second time.
				hasLock = false;
				// notify readers and kick them over
				synchronized (dataAvailable) {
					dataAvailable.notifyAll();
				}
			} catch (IllegalStateException e) {
				log.severe(e.getMessage());
				IOException ex = new IOException(e);
				// The IOException escapes although write() declares none.
				throw sneakyThrow(ex);
			} catch (RuntimeException e) {
				throw e;
			}
		} finally {
			if (hasLock) {
				readLock.unlock();
			}
		}
	}


	/**
	 * Use this to notify the stream this is the end of the current song
	 * 
	 * @param marker to inform receivers about end of song. Its md5 sum is replaced here by the one
	 * calculated over the written data
	 */
	public void markEndOfSong(final NextSongMarker marker) {
		// The index of the last chunk written so far, or -1 when the buffer is empty.
		final int endLocation;
		readLock.lock();
		try {
			endLocation = chunks.size()-1;
			stats.pendingMarkers.put(endLocation, marker);
		} finally {
			readLock.unlock();
		}


		// TIMER > delay call notify w. ~2000 ms
		for (final Entry<StreamChannel, Integer> entry : receiverPositions.entrySet()) {
			// This receiver already read past endLocation before the entry existed, so send() will
			// not see it; a one-shot Timer per such receiver fires after 2000 ms.
			if (entry.getValue() != null && entry.getValue()-1 == endLocation) {
				log.info("almost missed receiver " + entry.getKey() + " notification of endOfSong.");

				final Timer t = new Timer("Timer_callEndOfSong");
				t.schedule(new DelayedSongTask(this, t, entry, marker), 2000);
			}
		}




		try {
			if (md5Digest != null && marker != null) {
				// digest() covers every write since startSong and resets the digest; nulling it
				// stops hashing until the next song.
				marker.contentMD5Hash = ApiUtils.base64Encode(md5Digest.digest());
			}
		} catch (Exception e) {
			log.warning("MD5 hashing not working: " + e.getMessage());
		}
		md5Digest = null;

		ApiUtils.logSongEnd(marker, stats.idleTime, "SB");		
	}

	/**
	 * Marks the beginning of a new song
	 * @param nextSongMarker
	 */
	public void startSong(NextSongMarker nextSongMarker) {
		// ensure the housekeeper is running
		startHousekeeper(housekeepingPeriod);

		try {
			readLock.lockInterruptibly();
		} catch (InterruptedException e1) {
			log.severe("interrupted while locking to mark a new song start?");
			Thread.currentThread().interrupt();
			return;
		}
		try {

			// reset named receiver positions
			namedReceiverPositions.clear();



			// Clearing lastAckTime restarts the song clock that housekeep pauses.
			setPlaybackActive(false);
			stats.firstSentTime = System.currentTimeMillis();
			stats.currentMarker = nextSongMarker;

			// Newcomers now start at the divider of the new song.
			stats.sequence = chunks.size();                  

			stats.lastSentTime = 0;

			pointers.failedCount = 0;
			pointers.retryCount = 0;

			// housekeep compares the advanced bytes against this total to detect the song end.
			stats.sentBytes = nextSongMarker.totalBytes;

			// The marker is stored before the write so the divider lands at its key.
			stats.markersByKey.put(stats.sequence, nextSongMarker);
			write(SongTruncater.createDivider(nextSongMarker));
			

			try {
				// Created after the divider write, so the divider is not part of the song hash.
				md5Digest = MessageDigest.getInstance("MD5");
			} catch (Exception e) {
				log.warning("MD5 hashing not supported on system. " + e.getMessage());
				md5Digest = null;
			}


		} catch (RuntimeException e) {
			throw e;
		} finally {
			readLock.unlock();
		}
	}

	public void setPlaybackActive(boolean active) {
		if (active) {
			stats.lastAckTime = System.currentTimeMillis();
		} else {
			stats.lastAckTime = 0;
		}
	}

	/**
	 * EXPENSIVE METHOD CALL!! Takes the write lock.
	 * @return current list of receivers available on this stream; 
	 * returns empty list if interrupted
	 */
	@SuppressWarnings("boxing")
	protected final List<StreamChannel> getReceivers() {
		try {
			// Waits for every current reader and writer; the result is a copy, and any Throwable
			// yields an empty list.
			writeLock.lockInterruptibly();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return new ArrayList<StreamChannel>();
		}
		try {
			List<StreamChannel> list = new ArrayList<StreamChannel>();
			list.addAll(receiverPositions.keySet());
			return list;
		} catch (Throwable e) {
			// falls through to an empty list
		} finally {
			writeLock.unlock();
		}
		return new ArrayList<StreamChannel>();
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so a checked exception is rethrown unchanged; the return type lets
		// callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}


}
