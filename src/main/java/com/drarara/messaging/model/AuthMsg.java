/*
 * Carries a user's id, email, name, profile and verifier URLs, access token pair and a
 * second-phase URL as exposed fields, with no behaviour.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AuthMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    public Long id;

    @Expose
    public String email;

    @Expose
    public String firstName;

    @Expose
    public String lastName;

    @Expose
    public String userURL;

    @Expose
    public String verifierRetrievalURL;

    @Expose
    public String accessToken;

    @Expose
    public String accessTokenSecret;

    @Expose
    public String phase2URL;

}
