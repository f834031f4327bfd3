/*
 * Extends the shout message with a nullable flag for a listener joining.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;

public class StationUpdateMsg extends ShoutMsg {
    private static final long serialVersionUID = 1L;

    @Expose
    public Boolean listenerJoined;
}
