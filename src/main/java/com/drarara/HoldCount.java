/*
 * Mutable counter that ReentrantGate keeps per thread id and updates only under its lock.
 */
package com.drarara;

final class HoldCount {
    int holdCount;
}
