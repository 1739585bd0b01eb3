package com.opera.android.hub.internal.cricket.authapi.auth;

/** The content hub's answer to a token request. */
public class Auth {
    public String access_token;
}
