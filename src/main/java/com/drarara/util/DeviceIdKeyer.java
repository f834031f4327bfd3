/*
 * Keys device messages by their id, so devices.dat keeps one entry per id.
 */
package com.drarara.util;

import com.drarara.messaging.model.DeviceMsg;

final class DeviceIdKeyer implements KeyExtractor<DeviceMsg> {

	final FilePersistence outer;
	
	DeviceIdKeyer(FilePersistence outer) {
		this.outer = outer;
	}
	
	@Override
	public final Object key(DeviceMsg item) {
		return item.id;
	}
}
