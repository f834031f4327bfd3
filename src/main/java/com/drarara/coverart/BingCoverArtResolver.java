/*
 * Builds a Bing image search from the artist and album, or from the artist alone. It fetches the
 * results page, cuts the first result link out of the HTML and downloads that image through
 * createResult. The host comes from a system property, so another host can be set at startup.
 */
package com.drarara.coverart;

import com.drarara.ImageDownloadRequest;
import com.drarara.messaging.model.CoverArtMsg.SOURCE_TYPE;
import com.drarara.util.ApiUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

/**
 * Resolves CoverArt using Bing image search.
 *
 */
public class BingCoverArtResolver extends CoverArtResolver {

    protected static final Logger logger = Logger.getLogger(BingCoverArtResolver.class.getName());

    /**
     * searchBing appends the URL-encoded query text to this prefix.
     */
    protected String searchUrl = System.getProperty("com.drarara.bingHost", "http://m.bing.com") + "/images/more?ii=0&dv=True&q=";

    public BingCoverArtResolver() {
        // super(1000) sets delayMs to 1000.
        super(1000);
    }

    @Override
    protected final CoverArtResult resolveAlbum(ImageDownloadRequest resolveMetadata) {
        // Album searches need both names, and a null name returns no result, so the manager moves
        // on to the next resolver.
        if (resolveMetadata.artistName == null || resolveMetadata.albumName == null) {
            return null;
        }
        StringBuilder query = new StringBuilder();
        // For example, artist "Foo" and album "Bar" give the query "foo bar Cover".
        query.append(resolveMetadata.artistName.toLowerCase()).append(" ");
        query.append(resolveMetadata.albumName.toLowerCase()).append(" Cover");
        return searchBing(query.toString());
    }

    @Override
    protected final CoverArtResult resolveArtist(ImageDownloadRequest resolveMetadata) {
        // There is no null check here because resolve() already rejects a null or empty artist
        // name before it calls this.
        return searchBing(resolveMetadata.artistName + " official artist picture");
    }

    private CoverArtResult searchBing(String query) {
        CoverArtResult result = null;
        // When the resolver is disabled, no request is made and null is returned.
        if (enabled) {
            try {
                String response = ApiUtils.httpGet(searchUrl + urlEncode(query));
                // The marker text ending in href= is 27 characters long, and the extra 1 skips the
                // opening quote, so startIndex points at the first character of the URL. The URL
                // then runs up to the next quote.
                int startIndex = response.indexOf("div class=\"fsLink\"><a href=") + 27 + 1;
                String resultUrl = response.substring(startIndex, response.indexOf('"', startIndex));
                try {
                    // The URL object is built only to check its syntax; a malformed value is
                    // logged and null is returned.
                    new URL(resultUrl);
                } catch (MalformedURLException e) {
                    logger.severe("cannot extract URL from Bing: " + resultUrl);
                    return result;
                }
                result = createResult(SOURCE_TYPE.BING, resultUrl);
            } catch (Exception e) {
                logger.warning("unable to retrieve cover art! " + e.getMessage());
            }
        }
        return result;
    }
}
