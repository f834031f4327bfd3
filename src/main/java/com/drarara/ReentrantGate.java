package com.drarara;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Counts re-entrant entries per thread. The listener is told about every entry and about the moment when no thread
 * holds the gate any more. Tasks can be deferred.
 */
public class ReentrantGate {

    private static final Logger LOG = Logger.getLogger(ReentrantGate.class.getName());

    public static final  ReentrantGate INSTANCE = new ReentrantGate();

    private       boolean locked;
    private GateListener listener;
    private Map<Long, HoldCount> holdCounts = new HashMap<Long,HoldCount>();
    private Collection<Runnable> deferredTasks = new ArrayList<Runnable>();

    /**
     * Do not instantiate.
     */
    private ReentrantGate() {
        // The deferred tasks run when the JVM shuts down.
        Runtime.getRuntime().addShutdownHook(new Thread(new GateShutdownHook(this), "ControlledShutdown"));
    }

    public final void setListener(final GateListener _l) {
        this.listener = _l;
    }

    public final synchronized boolean enter() {
        final Long threadId = Thread.currentThread().getId();
        HoldCount hc = this.holdCounts.get(threadId);
        // While locked, only threads that are already inside may enter again; all others are
        // refused.
        if (this.locked && (hc == null || hc.holdCount == 0)) {
            return false;
        }
        if (hc == null) {
            this.holdCounts.put(threadId, hc = new HoldCount());
        }
        // Each successful enter must be matched by exactly one exit on the same thread.
        hc.holdCount++;
        if (this.listener != null) {
            // The listener runs while the monitor is held, so it must not wait on another thread
            // that uses the gate.
            this.listener.onEnter();
        }
        return true;
    }

    public final synchronized void exit() {
        final Long threadId = Thread.currentThread().getId();
        HoldCount hc = this.holdCounts.get(threadId);
        // exit on a thread holding no count is ignored.
        if (hc != null) {
            hc.holdCount--;
            if (hc.holdCount == 0) {
                this.holdCounts.remove(threadId);
            }
            // onExit fires only once the last holding thread has left.
            if (this.holdCounts.isEmpty() && listener != null) {
                this.listener.onExit();
            }
        }
    }

    public final synchronized void defer(final Runnable _task) {
        this.deferredTasks.add(_task);
    }

    /**
     * Locks the gate, so only threads already inside may enter again, and runs the deferred tasks once.
     */
    public final void lock() {
        final Collection<Runnable> tasks;
        synchronized (this) {
            this.locked = true;
            tasks = this.deferredTasks;
            this.deferredTasks = new ArrayList<Runnable>();
        }
        for (final Runnable task : tasks) {
            try {
                task.run();
            } catch (final RuntimeException e) {
                LOG.warning("deferred task failed: " + e);
            }
        }
    }
}
