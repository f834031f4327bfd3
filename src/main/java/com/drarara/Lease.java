/*
 * Interface for a timed claim with a StreamChannel owner, which can be released and checked.
 */
package com.drarara;

public interface Lease {

    long getStartTime();

    StreamChannel getOwner();

    void release();

    boolean isActive();
}
