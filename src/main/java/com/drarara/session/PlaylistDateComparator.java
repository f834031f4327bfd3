/*
 * Comparator for PlaylistMsg objects that puts the newest creation date first and uses
 * fallbackDate for a null playlist or a null date.
 */
package com.drarara.session;

import com.drarara.messaging.model.PlaylistMsg;

import java.util.Comparator;
import java.util.Date;

/**
 * 
 * Sorts playlists by creation date, newest first. Missing dates use the fallback date.
 *
 */
final class PlaylistDateComparator implements Comparator {
	final LocalPlayerBackend owner;
	final Date fallbackDate;
	
	PlaylistDateComparator(LocalPlayerBackend x, Date date) {
		owner = x;
		fallbackDate = date;
	}
	
	@Override
	public final int compare(Object o1, Object o2) {
		
		PlaylistMsg p1 = (PlaylistMsg)o1;
		PlaylistMsg p2 = (PlaylistMsg)o2;
		
		Date d1 = (p1 == null || p1.creationDate == null) ?
				fallbackDate : p1.creationDate;
		Date d2 = (p2 == null || p2.creationDate == null) ?
				fallbackDate : p2.creationDate;
		
		// Negating reverses the ascending order: March against January compares positive, becomes
		// negative, so March sorts first.
		return d1.compareTo(d2) * -1;
	}
}
