package com.drarara.session;

import com.drarara.LibraryImportListener;
import com.drarara.messaging.model.SettingsMsg.LibraryImporterSettings;
import com.drarara.spi.PersistenceProvider;

import java.util.logging.Logger;

/**
 * 
 * Contains methods to read and change the settings of the library importer.
 *
 */
public class LibraryImporter {

	private static final Logger logger = Logger.getLogger(LibraryImporter.class.getName());
	
	private LocalPlayerBackend app;
	private PersistenceProvider persistence;
	private LibraryImportListener settingsStore;
	
	
	/**
	 * Constructor.
	 * 
	 * @param application
	 * @param settingsStore
	 * @param persistenceProvider
	 */
	public LibraryImporter(LocalPlayerBackend application, LibraryImportListener settingsStore, PersistenceProvider persistenceProvider) {
		this.app = application;
		this.persistence = persistenceProvider;
		this.settingsStore = settingsStore;
	}

	/**
	 * Returns the import settings.
	 */
	public final LibraryImporterSettings getLibraryImporterSettings() {
		// Reads from the settings store on every call, and nothing is cached here.
		return this.settingsStore.getLibrarySettings();
	}
	
	/**
	 * Saves the import settings and sends the user an info message.
	 * 
	 * @param settings
	 */
	public final void setLibraryImporterSettings(LibraryImporterSettings settings) {
		// The notice is shown right after the settings are handed over, without waiting for a scan
		// result.
		this.settingsStore.onLibrarySettings(settings);
		
		this.app.showMessage("Scanning folders.<br/>It might take up to 30 seconds for your music to show up.");
	}
}
