/*
 * Keys an artist message by its artist name, the same key ArtistNameKeyer produces.
 */
package com.drarara.util;

import com.drarara.messaging.model.ArtistMsg;

final class ArtistNameLookup implements KeyExtractor<ArtistMsg> {

	final FilePersistence outer;
	
	ArtistNameLookup(FilePersistence outer) {
		this.outer = outer;
	}
	
	@Override
	public final Object key(ArtistMsg item) {
		return item.artistName;
	}

}
