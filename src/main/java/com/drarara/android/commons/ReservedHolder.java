/*
 * An empty public final class with no members and no declared constructor.
 */
package com.drarara.android.commons;

public final class ReservedHolder {
}
