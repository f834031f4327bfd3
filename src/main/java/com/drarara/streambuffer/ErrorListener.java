/*
 * Empty marker interface; SwitchableOutputStream only checks whether a listener is set.
 */
package com.drarara.streambuffer;

public interface ErrorListener {
}
