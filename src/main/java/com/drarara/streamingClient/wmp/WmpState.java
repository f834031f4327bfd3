/*
 * States of the shared WMP session; only INITIALIZED reports success.
 */
package com.drarara.streamingClient.wmp;

public enum WmpState {
    UNINITIALIZED,
    INITIALIZED,
    ERROR
}
