/*
 * Counts of active channels and stations, plus the URL parameter name for requesting this report.
 */
package com.drarara.messaging.other;

import com.google.gson.annotations.Expose;

public class RelayHealthReport {
    public static final String GET_REPORT_URL_PARAM = "get_health";

    @Expose
    public int activeChannels;

    @Expose
    public int activeStations;
}
