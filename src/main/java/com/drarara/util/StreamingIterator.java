package com.drarara.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * An iterator that can be read while its streamable collection is still under construction
 */
public final class StreamingIterator<X extends Object> implements Iterator<X> {
  /** Reference to the collection that this iterator is reading */
  StreamingList<?> source;

  /** Stores the current position of this iterator */
  int position;

  /**
   * Creates a new iterator to read a streamable collection
   * 
   * @param source
   *          The streamable collection
   */
  public StreamingIterator(final StreamingList<?> source) {
    this.source = source;
  }

  /**
   * Returns true if this iterator has finished or an error has happened.
   * 
   * @return true if this iterator has finished or an error has happened. False otherwise
   */
  public final synchronized boolean isExhausted() {
    // A closed source counts as exhausted even if unread elements remain.
    return source.closed || (position == source.size() && source.loaded);
  }

  /**
   * Returns a batch of up to 100 elements.
   * 
   * @return a batch of elements from this iterator
   */
  public final synchronized Collection<X> nextBatch() {
    final Collection<X> batch = new ArrayList<X>();
    // The size is read once, so elements added during the loop wait for the next call. With 250
    // available, calls return 100, 100, then 50.
    for (int i = source.size(); position < i && batch.size() < 100;) {
      batch.add((X) source.get(position++));
    }
    return batch;
  }

  /**
   * Returns the number of available elements in the current location
   * 
   * @return the number of available elements in the current location
   */
  public final int available() {
    // A closed source reports 0 even when unread elements remain.
    return source.closed ? 0 : source.size() - position;
  }

  @Override
  public final synchronized boolean hasNext() {
    if (!source.closed) {
      if (position < source.size()) {
        return true;
      } else if (source.loaded) {
        return false;
      } else {
        // wait for more content or the end of loading, then check again
        synchronized (source.lock) {
          try {
            // There is no timeout: this returns only after add, finishLoading or close notifies,
            // or on interrupt. Checked again under the lock, so a notify that came after the
            // checks above is not missed.
            if (position >= source.size() && !source.loaded && !source.closed) source.lock.wait();
          } catch (final InterruptedException e) {
            // The interrupt flag is restored, and the iteration ends as if no more elements exist.
            Thread.currentThread().interrupt();
            return false;
          }
        }
        // This checks again because the wake-up may come from an added element or from the end of
        // loading.
        return hasNext();
      }
    }
    return false;
  }

  @Override
  public final synchronized X next() {
    // There is no hasNext check, so reading past the current size throws
    // IndexOutOfBoundsException.
    return (X) source.get(position++);
  }

  @Override
  public final synchronized void remove() {
    // Stepping back keeps the element that shifted into the removed slot as the next one returned.
    source.remove(--position);
  }

  public final boolean isLoading() {
    return !source.loaded && !source.closed;
  }
}
