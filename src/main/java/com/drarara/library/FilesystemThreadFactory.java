/*
 * Creates the threads, each named "FilesystemReader", on which the importer's metadata executor
 * runs its scan tasks.
 */
package com.drarara.library;

import java.util.concurrent.ThreadFactory;

final class FilesystemThreadFactory implements ThreadFactory {

	final LibraryImporter owner;

	FilesystemThreadFactory(LibraryImporter owner) {
		this.owner = owner;
	}

	@Override
	public final Thread newThread(Runnable task) {
		return new Thread(task, "FilesystemReader");
	}
}
