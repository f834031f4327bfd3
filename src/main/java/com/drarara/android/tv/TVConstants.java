/*
 * Declares a final class that has no members.
 */
package com.drarara.android.tv;

public final class TVConstants {
}
