/*
 * PersistenceProvider that keeps nothing. Each data method logs a warning and then either does
 * nothing or returns an empty result. Writes go to an in-memory stream that is then dropped, reads
 * fail as if the file did not exist, and lists come back empty, so callers behave as on a first
 * run with no stored data.
 */
package com.drarara.util;

import com.drarara.messaging.model.ArtistMsg;
import com.drarara.messaging.model.CoverArtMsg;
import com.drarara.messaging.model.DeviceMsg;
import com.drarara.messaging.model.PlaylistMsg;
import com.drarara.messaging.model.SongMsg;
import com.drarara.spi.PersistenceProvider;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Logger;

/**
 * This is a dummy PersistenceProvider that can be used on devices where no persistence should be used. This class is
 * only slightly more helpful than just be making all PersistentProvider method implementations empty, because it
 * outputs warning messages to the log, so we can easily see if someone mistakenly is using this PersistenceProvider
 * when one should be used.
 */
public class DummyPersistenceProvider implements PersistenceProvider {

        private static Logger logger = Logger.getLogger(DummyPersistenceProvider.class.getName());

        @Override
        public final void setDeviceId(long deviceId) {
                logger.warning("dummy persistence provider! No Data is stored persistent!");
        }

        @Override
        public final OutputStream openOutput(String filename, boolean computeStats) {
                logger.warning("dummy persistence provider! No Data is stored persistent!");
                // The caller can write as usual; the bytes stay in this ByteArrayOutputStream and
                // are lost along with it.
                return new ByteArrayOutputStream();
        }

        @Override
        public final InputStream openInput(String filename, boolean computeStats) throws FileNotFoundException {
                logger.warning("dummy persistence provider! No Data is stored persistent!");
                // Throwing FileNotFoundException instead of returning an empty stream sends
                // callers down their missing-file path. ActivityTracker.load, for example, ignores
                // this exception and keeps its current statistics.
                throw new FileNotFoundException(filename);
        }

        @Override
        public final Iterable<SongMsg> getSongs() {
                logger.warning("dummy persistence provider! No Data is stored persistent!");
                // Collections.emptyList is immutable, so callers must not add to the returned
                // collection.
                return Collections.emptyList();
        }

        @Override
        public final void clearSongs() {
                logger.warning("dummy persistence provider! No Data is stored persistent!");
        }

        @Override
        public final void saveSongs(Collection<SongMsg> songs) {
                logger.warning("dummy persistence provider! No Data is stored persistent!");
        }

        @Override
        public final void removeSongs(Collection<Long> songIds) {
                logger.warning("dummy persistence provider! No Data is stored persistent!");
        }

        @Override
        public final void saveArtists(final Collection<ArtistMsg> artists) {
                logger.warning("dummy persistence provider! No Data is stored persistent!");
        }

        @Override
        public final Iterable<PlaylistMsg> getPlaylists() {
                logger.warning("dummy persistence provider! No Data is stored persistent!");
                // Returned on every call, so playlists passed to savePlaylists are never seen
                // again.
                return Collections.emptyList();
        }

        @Override
        public final void savePlaylists(Collection<PlaylistMsg> playlists) {
                logger.warning("dummy persistence provider! No Data is stored persistent!");
        }

		@Override
		public final Collection<ArtistMsg> getArtists() {
            logger.warning("dummy persistence provider! No Data is stored persistent!");
            return Collections.emptyList();
		}

        @Override
        public final byte[] getCoverArt(CoverArtMsg song) {
                logger.warning("dummy persistence provider! No Data is stored persistent!");
                // No cover art is ever found. Callers get null, not an empty array, and must check
                // for it.
                return null;
        }

        @Override
        public final void saveCoverArt(CoverArtMsg song, byte[] coverArtData) {
                logger.warning("dummy persistence provider! No Data is stored persistent!");
        }

        @Override
        public final void saveDevices(Collection<DeviceMsg> devices) {
                logger.warning("dummy persistence provider! No Data is stored persistent!");
        }

        @Override
        public final long getDeviceId() {
                // Unlike the data methods, getDeviceId and isEmpty do not log a warning.
                return 0;
        }

        @Override
        public final boolean isEmpty() {
                // Reports false even though nothing is stored, so code that checks isEmpty will
                // not treat this provider as empty.
                return false;
        }
}
