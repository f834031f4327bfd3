/*
 * Cache entry that ties a cover art hash to its image file or audio file.
 */
package com.drarara.coverart;

import java.io.File;

public final class LocalCoverArt {

    protected String hash;

    protected File imageFile;
    protected File audioFile;

    protected LocalCoverArt() {}

}
