/*
 * Accepts file names whose last four characters, compared as given or lower-cased, appear in the
 * importer's extension list, so "Song.MP3" passes; names beginning with a dot or shorter than four
 * characters are rejected.
 */
package com.drarara.library;

import java.io.File;
import java.io.FilenameFilter;

final class AudioFileFilter implements FilenameFilter {

	@Override
	public final boolean accept(File dir, String filename) {
		boolean match = false;
		if (!(filename.startsWith(".")) && filename.length() >= 4) {
			String endOfName = filename.substring(filename.length() - 4,
					filename.length());
			if (AbstractImporter.supportedExtensions.contains(endOfName)
					|| AbstractImporter.supportedExtensions.contains(endOfName.toLowerCase())) {
				match = true;
			}
		}
		return match;
	}
}
