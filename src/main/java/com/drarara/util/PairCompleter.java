package com.drarara.util;

/**
 * A helper class that is collecting 2 items, that are asynchronously produced by something else, and which gets them
 * both to deliver them into a callback.
 *
 * Use it with setFirst and setSecond to create a pair of items and let the ready function get called with them.
 *
 * This class is used internally.
 *
 */
public final class PairCompleter<X, Y> {

        private X first;
        private Y second;
        private PairCallback<X, Y> callback;
        /**
         * notified makes onReady fire at most once, even if a value is set again later.
         */
        private boolean notified;

        public PairCompleter(PairCallback<X, Y> callback) {
                if (callback == null) {
                        throw new IllegalArgumentException("need callback parameter!");
                }
                this.callback = callback;
        }

        /**
         * synchronized, so each setter sees the other's value. The callback runs while the lock on
         * this is held.
         */
        public final synchronized void setFirst(X v) {
                if (v == null) {
                        // null is rejected because null marks a value not yet delivered.
                        throw new NullPointerException("must not pass null");
                }
                first = v;
                if ((second != null) && !notified) {
                        notified = true;
                        // Later setFirst or setSecond calls replace the stored value but never
                        // call back again.
                        callback.onReady(v, second);
                }
        }

        public final synchronized void setSecond(Y v) {
                if (v == null) {
                        throw new NullPointerException("must not pass null");
                }
                second = v;
                if ((first != null) && !notified) {
                        notified = true;
                        callback.onReady(first, v);
                }
        }
}
