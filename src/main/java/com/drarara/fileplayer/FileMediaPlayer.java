/*
 * Plays songs from local files for BaseMediaPlayer's read loop. startPlayback opens the entry's
 * file, skips its header bytes, fills in the marker's file type and playable size, swaps the new
 * stream into the shared field, and wakes any reader waiting on the player.
 */
package com.drarara.fileplayer;

import com.drarara.SongIdentifier;
import com.drarara.streamUtils.NextSongMarker;
import com.drarara.util.LocalDataStorage.User_Data.MediaIndexEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Media player that streams songs from local files.
 */
public class FileMediaPlayer extends BaseMediaPlayer {

	private static final Logger logger = Logger
			.getLogger(FileMediaPlayer.class.getName());
	@Override
	public final void startPlayback(MediaIndexEntry entry, NextSongMarker marker) {
		// A null entry leaves the current stream, marker and counters unchanged.
		if (entry == null) {
			logger.severe("cannot play null mediaDescriptor. Song was not found?");
			return;
		}

		this.bytesRead = 0;
		this.paused = false;
		this.currentMarker = marker;

		mediaEntry = entry;
		if (logger.isLoggable(Level.INFO)) {
			StringBuilder builder = new StringBuilder();
			builder.append("starting playback of song ");
			builder.append(marker.songId);
			builder.append(" (playId = " + marker.songPlayId);
			builder.append(", bps= ").append(entry.bytesPerSecond);
			builder.append(", size= ").append(entry.fileSize);
			builder.append(", skippableBytes= ").append(entry.skippableBytes);
			builder.append(", file= ").append(entry.locationIdentifier.toString());
			logger.info(builder.toString());
		}
		// The extension is written into the caller's marker, which later becomes currentMarker for
		// the read loop.
		marker.fileType = getFileExtension(entry.locationIdentifier);
		
		// A zero rate is replaced in the shared entry with 16 * 1000 = 16000 bytes per second.
		if (mediaEntry.bytesPerSecond == 0) {
			logger.severe("Ouch! TODO! We do not know the bytesPerSecond of this song");
			mediaEntry.bytesPerSecond = 16 * 1000;
		}

		String location = mediaEntry.locationIdentifier.getLocation();
		try {
			// The old stream is kept until the new file has been opened and skipped, and only then
			// closed.
			InputStream tmpStream = stream;
			File fileToPlay = new File(location);
			fileLength = fileToPlay.length();
			marker.totalBytes = fileLength;
			this.stream = new FileInputStream(fileToPlay);
			if (entry.skippableBytes > 0) {
				stream.skip(entry.skippableBytes);
				//subtract skippable bytes from total, since we cannot play them anyway
				marker.totalBytes -= entry.skippableBytes;
				logger.info("skipping the first "
						+ entry.skippableBytes + " bytes of the song (header)");
			}

			if (tmpStream != null) {
				tmpStream.close();
			}
		} catch (FileNotFoundException e) {
			logger.severe("unable to open file " + location + "!! Cannot play file (ignoring).");
			// With the field null, readBytes keeps waiting until another entry starts.
			stream = null;
			return;
		} catch (IOException e1) {
			logger.warning("unable to close old inputstream when playing new file?" + e1.getMessage());
		}

		synchronized (this) {
			// This wakes a readBytes call waiting up to 2000 ms on this player, so it picks up the
			// new stream at once.
			this.notifyAll();
		}
	}
	
	
	public static String getFileExtension(SongIdentifier id) {
		String location = id.getLocation();
		// "a/song.mp3" gives "mp3", "x.tar.gz" gives "gz", and "noext" gives "".
		String[] split = location.split("\\.");
		return split.length < 2 ? "" : split[split.length-1];
	}

	
	@Override
	public String toString() {
		return "FileMediaPlayer: " + (mediaEntry != null ? mediaEntry.toString() : " no song");
	}
}
