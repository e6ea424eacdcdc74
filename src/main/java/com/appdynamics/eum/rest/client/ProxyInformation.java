/*
 * Immutable proxy host, port and optional credentials.
 */
package com.appdynamics.eum.rest.client;

import com.google.common.base.Optional;

/**
 * The HTTP proxy to reach the EUM service through. Absent when no proxy host is configured.
 */
public class ProxyInformation {

    private final String host;
    private final int port;
    /**
     * User and password are absent when not configured.
     */
    private final Optional<String> user;
    private final Optional<String> password;

    public ProxyInformation(String host, int port, Optional<String> user, Optional<String> password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public Optional<String> getUser() {
        return user;
    }

    public Optional<String> getPassword() {
        return password;
    }

    @Override
    public String toString() {
        // Prints host, port and user; the password is left out.
        return "ProxyInformation{host='" + host + "', port=" + port + ", user=" + user + "}";
    }
}
