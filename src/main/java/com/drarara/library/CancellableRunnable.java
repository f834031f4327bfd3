/*
 * A Runnable that can also be stopped through cancel.
 */
package com.drarara.library;

interface CancellableRunnable extends Runnable {void cancel();}
