/*
 * Yields the key FilePersistence stores an item under; items with equal keys overwrite each other.
 */
package com.drarara.util;

interface KeyExtractor<Y> {

	Object key(Y current);
	
}
