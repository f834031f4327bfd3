/*
 * Keys a playlist message by its id, the same key PlaylistIdKeyer produces.
 */
package com.drarara.util;

import com.drarara.messaging.model.PlaylistMsg;

final class PlaylistIdLookup implements KeyExtractor<PlaylistMsg> {

	final FilePersistence outer;
	
	PlaylistIdLookup(FilePersistence outer) {
		this.outer = outer;
	}
	
	@Override
	public final Object key(PlaylistMsg curr) {
		return curr.id;
	}

}
