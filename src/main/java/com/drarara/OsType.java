/*
 * Eight constants naming operating system or client kinds, UNKNOWN among them.
 */
package com.drarara;

public enum OsType {
    WIN,
    MAC,
    LINUX,

    ANDROID,
    IPAD,

    BROWSER,
    UNKNOWN,

    WINDOWS_SA,
}
