package com.appdynamics.voltron.rest.client.impl.urlconn;

import com.google.common.base.Optional;

import java.net.Proxy;

/**
 * The proxy the URL connections go through and, when the proxy needs it, the value of the
 * Proxy-Authorization header.
 */
class UrlConnProxyConfig {

    static final UrlConnProxyConfig NO_PROXY_CONFIG = new UrlConnProxyConfig(Proxy.NO_PROXY, Optional.<String>absent());

    private final Proxy proxy;
    private final Optional<String> proxyAuthorization;

    UrlConnProxyConfig(Proxy proxy, Optional<String> proxyAuthorization) {
        this.proxy = proxy;
        this.proxyAuthorization = proxyAuthorization;
    }

    Proxy getProxy() {
        return proxy;
    }

    Optional<String> getProxyAuthorization() {
        return proxyAuthorization;
    }
}
