/*
 * Keys playlist messages by id, so playlists.dat keeps one entry per playlist id.
 */
package com.drarara.util;

import com.drarara.messaging.model.PlaylistMsg;

final class PlaylistIdKeyer implements KeyExtractor<PlaylistMsg> {

	final FilePersistence outer;
	
	PlaylistIdKeyer(FilePersistence outer) {
		this.outer = outer;
	}
	
	@Override
	public final Object key(PlaylistMsg item) {
		return item.id;
	}
	
}
