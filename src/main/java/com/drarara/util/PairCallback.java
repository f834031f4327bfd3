package com.drarara.util;

/**
 * Abstract class for a {@link PairCompleter} callback. See the documentation of {@link PairCompleter} for usage.
 *
 * This class is used internally.
*/
public abstract class PairCallback<X, Y> {

        /**
         * This method is called when a {@link PairCompleter} has both of its components available.
         */
        protected abstract void onReady(X first, Y second);
}
