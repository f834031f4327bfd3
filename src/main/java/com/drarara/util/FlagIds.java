package com.drarara.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Bitmask based flag management. Every id gets its own bit, so that a set of ids
 * can be represented as a bit mask.
 */
public final class FlagIds {

    private static Map<String, Long> idByName = new HashMap<String, Long>();
    private static Map<Long, Long> idByLong = new HashMap<Long, Long>();

    // the bit number assigned to the last new id
    private static long nextBit = 1;

    /**
     * Each new key gets the next bit number on first use, starting at 2 because nextBit is
     * pre-incremented from 1. Example: first keys 7 and 9 get bits 2 and 3, giving mask 12.
     */
    public static long toBitmask(Long[] keywords) {
        long mask = 0;
        for (Long key : keywords) {
            Long ki = idByLong.get(key);
            if (ki == null) {
                ki = ++nextBit;
                idByLong.put(key, ki);
            }
            mask |= (1L << ki);
        }
        return mask;
    }

    public static long bitmaskForName(String keywords) {
        if (keywords == null) {
            return 0;
        }
        // Cached per input string, so the same text always maps to the same mask.
        Long mask = idByName.get(keywords);
        if (mask == null) {
            Long[] keywordIds = ApiUtils.parseLongArray(keywords);
            mask = toBitmask(keywordIds);
            idByName.put(keywords, mask);
        }
        return mask;
    }

}
