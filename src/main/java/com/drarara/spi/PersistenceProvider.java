/*
 * Declares the storage contract for a device's library: named input and output streams in private
 * or shared storage, plus operations that load, save or remove songs, playlists, artists, devices
 * and cover art. setDeviceId selects whose library is stored, and getDeviceId reports it.
 */
package com.drarara.spi;

import com.drarara.messaging.model.ArtistMsg;
import com.drarara.messaging.model.CoverArtMsg;
import com.drarara.messaging.model.DeviceMsg;
import com.drarara.messaging.model.PlaylistMsg;
import com.drarara.messaging.model.SongMsg;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

public interface PersistenceProvider {
	/**
	 * Opening input declares only FileNotFoundException, while openOutput declares the broader
	 * IOException.
	 */
	public abstract InputStream openInput(String filename, boolean private_storage) throws FileNotFoundException;
	public abstract OutputStream openOutput(String filename,boolean private_storage) throws IOException;
	public abstract void saveSongs(Collection<SongMsg> songs);
	/**
	 * Sets the id of the device whose library is stored (FilePersistence).
	 */
	public abstract void setDeviceId(long deviceId);
	public abstract Iterable<SongMsg> getSongs();
	public abstract void clearSongs();
	/**
	 * Songs are removed by their ids, not by message objects.
	 */
	public abstract void removeSongs(Collection<Long> songIds);
	public abstract Iterable<PlaylistMsg> getPlaylists();
	public abstract void savePlaylists(Collection<PlaylistMsg> playlists);
	public abstract Collection<ArtistMsg> getArtists();
	public abstract void saveArtists(Collection<ArtistMsg> artists);
	public abstract void saveDevices(Collection<DeviceMsg> devices);
	public abstract void saveCoverArt(CoverArtMsg coverArt, byte[] rawImageData);
	/**
	 * Returns the raw image bytes stored by saveCoverArt for the given cover art message.
	 */
	public abstract byte[] getCoverArt(CoverArtMsg coverArt);
	public abstract boolean isEmpty();

	/**
	 * Returns the device id set through setDeviceId, or 0 while it is unset.
	 */
	public abstract long getDeviceId();
}
