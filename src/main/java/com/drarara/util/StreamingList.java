package com.drarara.util;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An object that can be used to visualize streamable collections. A streamable collection behaves just like an ArrayList
 * (as well as its Iterator) except that is can be read from while it is loaded.
 * 
 */
public final class StreamingList<T> extends ArrayList<T> {
  /** Generated Serial **/
  private static final long serialVersionUID = 1L;

  /** Object used to synchronize the iterators of this collection **/
  Object lock = new Object();

  /** Indicates if this collection has finished loading **/
  boolean loaded = false;

  /** Indicates if this collection is closed **/
  boolean closed = false;

  /**
   * Signals all the iterators waiting for additional content
   */
  private final void signalWaiters() {
    // notifyAll may only be called while holding the lock's monitor, hence the synchronized block.
    synchronized (lock) {
      lock.notifyAll();
    }
  }

  /**
   * Call this method to inform all the iterators that this collection load is complete
   */
  public final void finishLoading() {
    loaded = true;
    signalWaiters();
  }

  /**
   * Call this method to close this collection with an error.
   */
  public final void close() {
    // Setting loaded as well lets isEmpty report true and lets waiting iterators stop waiting.
    closed = true;
    loaded = true;
    signalWaiters();
  }

  @Override
  public final boolean add(final T object) {
    final boolean isRemoved;
    synchronized (lock) {
      isRemoved = super.add(object);
      // Waiters are woken only after the element is stored, so a woken iterator sees the larger
      // size.
      signalWaiters();
    }
    return isRemoved;
  }

  @Override
  public final T get(final int index) {
    synchronized (lock) {
      return super.get(index);
    }
  }

  @Override
  public final int size() {
    synchronized (lock) {
      return super.size();
    }
  }

  @Override
  public final boolean isEmpty() {
    // An empty list counts as empty only once loading has finished, because more elements may
    // still arrive.
    return super.isEmpty() && loaded;
  }

  @Override
  public final Iterator<T> iterator() {
    // Each call returns a new iterator that starts at the first element.
    return new StreamingIterator<T>(this);
  }

  public final StreamingIterator<T> newIterator() {
    return new StreamingIterator<T>(this);
  }

  @Override
  public final String toString() {
    return "Streaming Collection with " + super.size() + " elements" + (loaded ? "" : " (still loading)");
  }
}
