/*
 * Looks up songs by id, either one at a time or for a list of ids.
 */
package com.drarara;

import com.drarara.messaging.model.SongMsg;

import java.util.List;

public interface SongProvider {

	SongMsg getSong(final Long id);

	List<SongMsg> getSongs(final List<Long> ids);

}
