package com.appdynamics.voltron.rest.client.impl.apache;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;

/**
 * Credentials of the Apache HTTP client for one scope (host and port), with the scheme to use and
 * whether they are sent before being asked for.
 */
public class AuthInfo {

    private final AuthScope authScope;
    private final AuthScheme authScheme;
    private final Credentials credentials;
    private final boolean preemptive;

    public AuthInfo(AuthScope authScope, AuthScheme authScheme, Credentials credentials, boolean preemptive) {
        this.authScope = authScope;
        this.authScheme = authScheme;
        this.credentials = credentials;
        this.preemptive = preemptive;
    }

    public AuthScope getAuthScope() {
        return authScope;
    }

    public AuthScheme getAuthScheme() {
        return authScheme;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public boolean isPreemptive() {
        return preemptive;
    }
}
