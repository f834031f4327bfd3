/*
 * Names the target devices, a shared message body, optional per-device bodies keyed by device id,
 * and a server list.
 */
package com.drarara.messaging.other;

import com.google.gson.annotations.Expose;
import com.drarara.messaging.model.MessageServersMsg;

import java.util.Collection;
import java.util.Map;

public class MessageServerTestMsg {
    @Expose
    public Collection<Long> targetDevices;

    @Expose
    public String messageBody;

    @Expose
    public Map<Long, String> bodyByDevice;

    @Expose
    public MessageServersMsg servers;
}
