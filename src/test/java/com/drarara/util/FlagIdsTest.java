package com.drarara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Library ids become bits of a mask, so a song's libraries can be tested with one AND. */
public class FlagIdsTest {

	@Test
	public void everyLibraryIdGetsABitOfItsOwn() {
		Set<Long> masks = new HashSet<Long>();
		for (long id = 900001; id <= 900040; id++) {
			long mask = FlagIds.bitmaskForName(Long.toString(id));
			assertEquals(1, Long.bitCount(mask));
			masks.add(mask);
		}
		assertEquals(40, masks.size());
		long both = FlagIds.bitmaskForName("900001;900040");
		assertEquals(FlagIds.bitmaskForName("900001") | FlagIds.bitmaskForName("900040"), both);
		assertTrue((both & FlagIds.toBitmask(new Long[] {900040L})) != 0);
	}
}
