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

    /**
     * @return the configured port as a number, or null when no port is configured
     */
    public Integer getPort() {
        return (port == null || port.trim().isEmpty()) ? null : Integer.valueOf(port.trim());
    }

    public String getUser() {
        return user;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProxyConfiguration)) {
            return false;
        }
        ProxyConfiguration that = (ProxyConfiguration) o;
        return java.util.Objects.equals(host, that.host) && java.util.Objects.equals(port, that.port)
                && java.util.Objects.equals(user, that.user) && java.util.Objects.equals(proxyPassword, that.proxyPassword);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(host, port, user, proxyPassword);
    }
}
