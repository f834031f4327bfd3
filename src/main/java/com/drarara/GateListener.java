package com.drarara;

/**
 * Told by {@link ReentrantGate} about every entry and about the moment when no thread holds the gate any more.
 */
public interface GateListener {

    /**
     * Both callbacks run inside ReentrantGate's synchronized methods, so they should return
     * quickly.
     */
    void onEnter();

    void onExit();
}
