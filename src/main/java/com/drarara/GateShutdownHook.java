package com.drarara;

/**
 * Locks the ReentrantGate and runs its deferred tasks when the JVM shuts down.
 */
final class GateShutdownHook implements Runnable {

    final ReentrantGate gate;

    GateShutdownHook(final ReentrantGate gate) {
        this.gate = gate;
    }

    @Override
    public final void run() {
        this.gate.lock();
    }
}
