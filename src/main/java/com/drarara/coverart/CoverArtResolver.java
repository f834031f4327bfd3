/*
 * Base class for every image source. fetchAsync queues a ResolveTask on this resolver's own pool,
 * and the task calls resolve, which checks that the request has enough data and dispatches to
 * resolveAlbum or resolveArtist in the subclass. Online subclasses turn a found URL into a result
 * through createResult. It downloads into a temp file, sets an MD5 label and opens a stream on the
 * file for the upload. setEnabled can hold back downloads that have not yet started reading.
 */
package com.drarara.coverart;

import com.drarara.ImageDownloadRequest;
import com.drarara.ResultCallback;
import com.drarara.logging.LogFormatter;
import com.drarara.messaging.model.CoverArtMsg.SOURCE_TYPE;
import com.drarara.util.ApiUtils;
import com.drarara.util.HttpConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import org.apache.http.client.methods.HttpGet;

public abstract class CoverArtResolver {

    private static final Logger logger = Logger.getLogger(CoverArtResolver.class.getName());
    /**
     * Each resolver instance owns its own pool of 20 threads, so up to 20 requests per resolver
     * can run at once.
     */
    ExecutorService executor = Executors.newFixedThreadPool(20);
    private long lastRefresh = 0;

    protected long delayMs;
    /**
     * Subclasses read this before searching, and downloadTo waits while it is false.
     */
    protected boolean enabled;

    protected CoverArtResolver(int delayMs) {
        this.delayMs = delayMs;
        this.enabled = true;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        logger.info("resolver " + getClass().getSimpleName() + " enabled = " + enabled);
    }

    public final void fetchAsync(ImageDownloadRequest request, ResultCallback<CoverArtResult> callback) {
        executor.execute(new ResolveTask(this, request, callback));
    }

    /**
     * An album request fails here only when it carries a localCoverArtHash but lacks an album or
     * artist. All other album requests go to resolveAlbum, which makes its own checks. An artist
     * request needs a non-empty artist name. Returns null when nothing is found.
     */
    protected final CoverArtResult resolve(ImageDownloadRequest resolveMetadata) {
        CoverArtResult result = null;
        if (resolveMetadata.isAlbumResolver) {
            if (resolveMetadata.localCoverArtHash != null && (resolveMetadata.albumName == null || resolveMetadata.artistName == null || resolveMetadata.albumName.equals("") || resolveMetadata.artistName.equals(""))) {
                // not enough information for local cover art!
                logger.severe("ignoring cover art for request " + resolveMetadata + ". not enough information to resolve!");
            } else {
                result = resolveAlbum(resolveMetadata);
            }

        } else {
            if (resolveMetadata.artistName == null || resolveMetadata.artistName.equals("")) {
                // not enough information for artist image!
                logger.severe("ignoring artist image for request " + resolveMetadata + ". not enough information to resolve!");
            } else {
                result = resolveArtist(resolveMetadata);
                if (result != null) {
                    // For artist images the label becomes the artist name, which replaces the MD5
                    // that createResult set.
                    result.label = resolveMetadata.artistName;
                }
            }
        }

        return result;
    }

    protected abstract CoverArtResult resolveArtist(ImageDownloadRequest resolveMetadata);

    protected abstract CoverArtResult resolveAlbum(ImageDownloadRequest resolveMetadata);

    /**
     * Streams the response body into output while hashing it, and returns the Base64 MD5 of the
     * bytes. A null or empty url returns null and leaves output open for the caller to close.
     */
    private String downloadTo(String url, OutputStream output) throws IOException, InterruptedException {
        String md5 = null;

        if (url != null && !url.equals("")) {
            MessageDigest md5Digest = ApiUtils.md5Digest();

            HttpConnection connection = null;
            try {
                // The connection is opened before the enabled check, so a disabled resolver keeps
                // it open while it waits.
                connection = HttpConnection.open(new HttpGet(url));

                // Polls every 10 seconds until setEnabled(true) is called; an interrupt ends the
                // wait with InterruptedException.
                while (!enabled) {
                    logger.warning("deferring download of cover art since not on Wifi!");
                    Thread.sleep(10000);
                }

                int readLen;
                byte[] buffer = new byte[8192];
                while ((readLen = connection.getResponseStream().read(buffer)) >= 0) {
                    md5Digest.update(buffer, 0, readLen);
                    output.write(buffer, 0, readLen);
                }

                md5 = ApiUtils.base64Encode(md5Digest.digest());
            } finally {
                // output is closed here on both success and failure, so the caller must not write
                // to it afterwards.
                output.close();
                if (connection != null) {
                    connection.close();
                }
            }
        }
        return md5;
    }

    /**
     * Returns null for a null url, a temp file that cannot be created, an empty download or any
     * exception. Otherwise the result holds an open stream on the temp file and its length, and
     * the upload task closes the stream and deletes the file.
     */
    protected final CoverArtResult createResult(SOURCE_TYPE source, String url) {
        CoverArtResult result = null;
        if (url != null) {
            result = new CoverArtResult(source);
            try {
                result.tempFile = File.createTempFile("acmeapp_tmp_coverart_", null);
            } catch (IOException e) {
                logger.warning("unable to create temp file! Cannot download image from URL " + url);
                return null;
            }

            OutputStream outputStream;
            try {
                outputStream = new FileOutputStream(result.tempFile);
                // label holds the MD5 of the downloaded bytes; null means downloadTo read nothing.
                result.label = downloadTo(url, outputStream);
                if (result.label == null) {
                    // nothing was downloaded. Clean up, then return null
                    outputStream.close();
                    result.tempFile.delete();
                    return null;
                }
                // The file is reopened for reading only after downloadTo has closed the writing
                // stream.
                result.stream = new FileInputStream(result.tempFile);
                result.length = result.tempFile.length();
            } catch (Exception e) {
                LogFormatter.logSevere(logger, e, "unable to download image from Url " + url);
                if (result.tempFile != null) {
                    result.tempFile.delete();
                    result.tempFile = null;
                }
                result = null;
            }
        }
        return result;
    }

    /**
     * For example, "a b&c" becomes "a+b%26c". The Java platform always supports UTF-8, so the
     * catch branch should not run; if it did, an empty string would be returned.
     */
    protected static String urlEncode(String str) {
        String encoded = "";
        try {
            encoded = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogFormatter.logSevere(logger, e, "cannot happen exception :)");
        }
        return encoded;
    }


}
