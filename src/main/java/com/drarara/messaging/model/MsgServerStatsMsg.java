/*
 * Declares an empty message type with no fields or behaviour.
 */
package com.drarara.messaging.model;

public class MsgServerStatsMsg {
}
