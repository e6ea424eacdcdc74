/*
 * Immutable value that Jackson builds through the annotated constructors from the hostname, port
 * and auth properties. A missing or null auth becomes an absent Optional instead of null, so
 * callers check isPresent before reading credentials.
 */
package com.appdynamics.voltron.rest.client;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Optional;

/**
 * HTTP proxy of the REST client: host, port and optional credentials.
 */
public class ProxyConfig {

    private final String hostname;
    /**
     * With Jackson's default settings a missing "port" property binds to 0, because the parameter
     * is a primitive int.
     */
    private final int port;
    private final Optional<Auth> auth;

    @JsonCreator
    public ProxyConfig(@JsonProperty("hostname") String hostname, @JsonProperty("port") int port,
                       @JsonProperty("auth") Auth auth) {
        this.hostname = hostname;
        this.port = port;
        this.auth = Optional.fromNullable(auth);
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public Optional<Auth> getAuth() {
        return auth;
    }

    /**
     * Proxy credentials; with preemptiveAuth they are sent with the first request instead of
     * after the proxy asks for them.
     */
    public static class Auth {

        private final String username;
        private final String password;
        /**
         * Likewise a missing "preemptiveAuth" property binds to false, so the non-preemptive mode
         * is the default.
         */
        private final boolean preemptiveAuth;

        @JsonCreator
        public Auth(@JsonProperty("username") String username, @JsonProperty("password") String password,
                    @JsonProperty("preemptiveAuth") boolean preemptiveAuth) {
            this.username = username;
            this.password = password;
            this.preemptiveAuth = preemptiveAuth;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public boolean isPreemptiveAuth() {
            return preemptiveAuth;
        }
    }
}
