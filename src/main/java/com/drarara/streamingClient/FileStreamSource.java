/*
 * Serves a file as a StreamSource: each openStream call opens a new FileInputStream on it, and
 * length reads the file's current size.
 */
package com.drarara.streamingClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

final class FileStreamSource implements StreamSource {

	final File file;

	FileStreamSource(final File sourceFile) {
		file = sourceFile;
	}

	@Override
	public final InputStream openStream() {
		FileInputStream open = null;
		try {
			open = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Null when the file could not be opened.
		return open;
	}

	@Override
	public final long length() {
		return file.length();
	}
}
