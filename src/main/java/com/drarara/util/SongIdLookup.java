/*
 * Keys a song message by its id, the same key SongIdKeyer produces.
 */
package com.drarara.util;

import com.drarara.messaging.model.SongMsg;

final class SongIdLookup implements KeyExtractor<SongMsg> {

	final FilePersistence outer;
		
	SongIdLookup(FilePersistence outer) {
		this.outer = outer;
	}
	
	@Override
	public final Object key(SongMsg curr) {
		return curr.id;
	}

}
