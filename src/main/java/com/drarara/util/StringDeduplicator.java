package com.drarara.util;

import java.util.logging.Logger;

/**
 * String deduplicator class.
 */
public class StringDeduplicator {

    private static final Logger logger = Logger.getLogger(StringDeduplicator.class.getName());
    private static long replacedCount;
    private static long savedBytes;
    private static long checkedCount;

    /**
     * This returns the "interned" version of a string, in order to save memory. If we are reusing the same String
     * values over and over again, e.g. when receiving JSON Objects like our collections, we can save memory by cleaning
     * them of unnecessary copies occupying space on the heap.
     */
    public static final String intern(String ref) {
        if (ref == null) {
            return null;
        }
        // intern() returns the canonical instance. A different reference means an equal string had
        // already been interned.
        String ret = ref.intern();
        checkedCount++;
        if (ref != ret) {
            // "ref" is a duplicate of an already interned string.
            replacedCount++;
            // Counts chars, not encoded bytes.
            savedBytes += ref.length();
        }
        return ret;
    }

    public static void logStats() {
        // Also guards the percentage division against zero. Example: 40 replaced out of 200
        // checked logs 20%.
        if (checkedCount == 0) {
            logger.info("no strings checked yet");
        } else {
            logger.info("String DeDuplication checked " + checkedCount + " strings. Replaced " + replacedCount
                    + " Strings (" + ((replacedCount * 100) / checkedCount) + "%, " + savedBytes + " bytes saved)");
        }
    }

}
