package com.appdynamics.platform.services.config.model;

/**
 * Proxy settings of an outgoing connection. The port is kept as configured text, and the password
 * is the one stored in the configured password file.
 */
public class ProxyConfiguration {

    private final String host;
    private final String port;
    private final String user;
    private final String proxyPassword;

    public ProxyConfiguration(String host, String port, String user, String proxyPassword) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.proxyPassword = proxyPassword;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }
}
