/*
 * Describes one cover image by id, download URL and pixel size, optionally with raw image bytes,
 * and lists the sources an image can come from. Equality and hashing use id, URL and size only, so
 * two messages that differ only in their raw bytes compare equal and hash alike.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;
import com.drarara.util.ApiUtils;

import java.io.Serializable;

public class CoverArtMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    public String downloadUrl;

    @Expose
    public Long id;

    @Expose
    public int size;

    @Expose
    public byte[] rawImageData;

    public CoverArtMsg() {
        this(0);
    }

    public CoverArtMsg(int size) {
        // The id starts at 0 rather than null, so equality and hashing see a value before a caller
        // sets one.
        this.id = 0l;
        this.size = size;
    }

    public String getDownloadUrl(int imgSize) {
        // Appends a size suffix to the stored URL: base "u" with 200 gives "u=s200"; a null base
        // gives "null=s200".
        return downloadUrl + "=s" + imgSize;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CoverArtMsg)) return false;
        CoverArtMsg that = (CoverArtMsg) obj;
        return ApiUtils.objectsEqual(this.id, that.id) && ApiUtils.objectsEqual((Object) this.downloadUrl, (Object) that.downloadUrl) && ApiUtils.objectsEqual(Integer.valueOf(this.size), Integer.valueOf(that.size));
    }

    @Override
    public int hashCode() {
        return ApiUtils.xorHash(id, downloadUrl, Integer.valueOf(size));
    }

    public enum SOURCE_TYPE {

        /**
         * image provided by the user.
         */
        USER,

        /**
         * image from Discogs.
         */
        DISCOGS,

        /**
         * image from Google.
         */
        GOOGLE,

        /**
         * standard device icon
         */
        DEVICE_ICON,

        /**
         * image from Bing.
         */
        BING;

    }

}
