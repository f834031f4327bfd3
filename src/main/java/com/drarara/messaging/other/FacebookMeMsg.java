/*
 * Holds a user profile response from an external API, with the picture URL nested two levels deep
 * and an error string.
 */
package com.drarara.messaging.other;

import com.google.gson.annotations.Expose;

public class FacebookMeMsg {

    private static class Picture {
        private static class Data {
            @Expose
            public String url;
        }

        @Expose
        public Data data;
    }

    @Expose
    public String error;

    // server/member vars - these must conform to the json structure produced by server API responses
    @Expose
    public Picture picture;

    @Expose
    public Long id;

    @Expose
    public String email;

    @Expose
    public String first_name;

    @Expose
    public String last_name;

    @Expose
    public String name;

    public String getPictureUrl() {
        // Returns null if any level of the picture, data and url chain is missing.
        return picture == null || picture.data == null || picture.data.url == null ? null : picture.data.url;
    }
}
