/*
 * Receives library-import traffic: importer settings, media-provider messages and library updates.
 * It also hands back the settings it currently holds through getLibrarySettings.
 */
package com.drarara;

import com.drarara.messaging.control.MediaProviderMessage;
import com.drarara.messaging.model.LibUpdateMsg;
import com.drarara.messaging.model.SettingsMsg;

public interface LibraryImportListener {

	void onLibrarySettings(final SettingsMsg.LibraryImporterSettings settings);
	void onMediaProviderMessage(final MediaProviderMessage message);
	void onLibraryUpdate(final LibUpdateMsg updateMsg);
	SettingsMsg.LibraryImporterSettings getLibrarySettings();

}
