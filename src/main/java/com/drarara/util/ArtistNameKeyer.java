/*
 * Supplies an artist message's artist name as its key, so FilePersistence keeps one artist per
 * name.
 */
package com.drarara.util;

import com.drarara.messaging.model.ArtistMsg;

final class ArtistNameKeyer implements KeyExtractor<ArtistMsg> {

	final FilePersistence outer;
	
	ArtistNameKeyer(FilePersistence outer) {
		this.outer = outer;
	}
	
	@Override
	public final Object key(ArtistMsg item) {
		return item.artistName;
	}

}
