/*
 * Finds local cover art in the file system from two sources. findCoverFile finds image files in an
 * audio file's folder, and the static readEmbeddedArt registers artwork embedded in audio tags.
 * Both lead to LocalCoverArt entries keyed by hash in the resolver's cache, one kind with
 * imageFile set and one with audioFile set. loadLocalArt later opens a stream on whichever file is
 * present. Folder images are used only when the folder's readable audio files group into exactly
 * one album.
 */
package com.drarara.coverart;

import com.drarara.library.LibraryImporter;
import com.drarara.library.LibrarySong;
import com.drarara.logging.LogFormatter;
import com.drarara.messaging.model.AlbumMsg.AlbumGrouper;
import com.drarara.util.ApiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.datatype.Artwork;

public class FileCoverArtResolver extends LocalCoverArtResolver {

    private static final Logger logger = Logger.getLogger(FileCoverArtResolver.class.getName());

    /**
     * Registers the first embedded artwork of audioFile in localArtResolver's cache, under the
     * Base64 MD5 of its bytes, and returns that hash. Returns null when there is no tag, no
     * artwork, art that is too small, or any error. Identical art in several files maps to one
     * hash, and the entry for the file read last is kept.
     */
    public static String readEmbeddedArt(AudioFile audioFile, LocalCoverArtResolver localArtResolver) {
        try {
            Tag tag = audioFile.getTag();
            if (tag != null && tag.getFirstArtwork() != null) {
                byte[] rawArt = tag.getFirstArtwork().getBinaryData();
                // Art must exceed 4096 bytes. Folder images of exactly 4096 bytes pass their own
                // check in getHashForAlbumId, but embedded art of that size is rejected here.
                if (rawArt != null && rawArt.length > 4096) {
                    LocalCoverArt item = new LocalCoverArt();
                    item.hash = ApiUtils.md5Base64(rawArt);
                    item.audioFile = audioFile.getFile();

                    localArtResolver.localCoverArts.put(item.hash, item);

                    logger.info("found cover art in ID3 Tag for file " + item.audioFile.getAbsolutePath() + "! Size=" + rawArt.length);
                    return item.hash;
                }
            }
        } catch (Throwable e) {
            LogFormatter.logSevere(logger, e, "Error checking for coverArt in ID3 tag! assuming none there...");
        }

        return null;
    }

    @Override
    protected final File findCoverFile(String albumId) {
        File file = new File(albumId);
        if (!file.exists()) {
            logger.warning("could not open folder / albumId " + albumId + ". Are you using getHashForAlbumId(String) with a fully qualified filename?");
            return null;
        }
        File directory = file.getParentFile();

        // first try folder.jpg
        File jpeg = new File(directory + File.separator + "folder.jpg");
        if (!jpeg.exists()) {

            // try to find a suitable image in directory; prefer one named "_Large", else the last one listed
            File[] jpegFiles = directory.listFiles(new ImageFileNameFilter(this));
            // An empty listing skips the loop and leaves jpeg null, so the method returns null
            // below.
            if (jpegFiles.length == 1) {
                jpeg = jpegFiles[0];
            } else {
                jpeg = null;
                for (File fileCandidate : jpegFiles) {
                    jpeg = fileCandidate;
                    if (fileCandidate.getName().contains("_Large")) {
                        break;
                    }
                }
            }
        }

        if (jpeg == null) {
            logger.fine("no coverart found for " + file.getAbsolutePath());
            return null;
        }

        // The file at albumId is among these audio files when its name is a supported type.
        File[] files = directory.listFiles(new AudioFileNameFilter(this));

        AlbumGrouper tmpGrouper = new AlbumGrouper(true);
        for (File audioFile : files) {
            AudioFile audioFileHandle;
            try {
                // Unreadable files are skipped, so they cannot count as a second album.
                audioFileHandle = AudioFileIO.read(audioFile);
            } catch (Throwable e) {
                // cannot read file.. dismiss
                logger.warning("Could not read metadata from audio file '" + audioFile.getAbsolutePath() + "'. Excluding file from library..");
                logger.info("size = " + audioFile.length());
                logger.info("reading = " + ApiUtils.hashFile(audioFile));

                continue;
            }

            // Only the metadata is read, into a throwaway song, which is enough for grouping.
            LibrarySong tmpSong = new LibrarySong(null);
            LibraryImporter.readMetadata(audioFileHandle, tmpSong);
            tmpGrouper.addSong(tmpSong);
            // Reading stops once a second album appears, and the group count check below then
            // rejects the folder.
            if (tmpGrouper.estimateAlbumCount() > 1) {
                // too many albums in folder? You better not use a LocalCoverArt.
                break;
            }
        }

        // Zero groups, which happens when no audio file could be read, also rejects the folder.
        // For example, tracks from a single album give one group, and the image is returned.
        if (tmpGrouper.calculateGroupedSongs(false).size() != 1) {
            logger.warning("Folder contains more than one album. Ignoring locally found cover art. " + directory);
            return null;
        }
        return jpeg;
    }

    @Override
    protected final void loadLocalArt(LocalCoverArt localArt, CoverArtResult result) {
        if (localArt.imageFile != null) {
            super.loadLocalArt(localArt, result);
            return;
        }

        if (localArt.audioFile != null) {
            AudioFile audioFileHandle;
            try {
                audioFileHandle = AudioFileIO.read(localArt.audioFile);
                Artwork artwork = audioFileHandle.getTag().getFirstArtwork();

                // Copying to a temp file gives the upload a file-backed stream with a known
                // length, the same shape that createResult produces.
                result.tempFile = File.createTempFile("acmeapp_tmp_coverart_", null);
                try (OutputStream fileOutputStream = new FileOutputStream(result.tempFile)) {
                    fileOutputStream.write(artwork.getBinaryData());
                }

                result.stream = new FileInputStream(result.tempFile);
                result.length = result.tempFile.length();
                return;
            } catch (Exception e) {
                // The temp file is deleted here if it was already created, and control then falls
                // through to the log line below.
                logger.severe("unexpectedly could not read audio tag of file " + localArt.audioFile.getAbsolutePath());
                if (result.tempFile != null) {
                    result.tempFile.delete();
                    result.tempFile = null;
                }
            }
        }
        logger.severe("local coverart handle did not have any file associated!");
    }
}
