/*
 * Keys song messages by id, the keys removeSongs matches its ids against.
 */
package com.drarara.util;

import com.drarara.messaging.model.SongMsg;

final class SongIdKeyer implements KeyExtractor<SongMsg> {

	final FilePersistence outer;
	
	SongIdKeyer(FilePersistence outer) {
		this.outer = outer;
	}
	
	@Override
	public final Object key(SongMsg item) {
		return item.id;
	}

}
