/*
 * Four constants naming device kinds, with no behaviour of their own.
 */
package com.drarara;

public enum DeviceType {

    MP,

    SH,

    SC,

    CT,
}
