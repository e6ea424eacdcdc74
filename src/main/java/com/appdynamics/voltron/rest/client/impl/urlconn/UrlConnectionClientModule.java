/*
 * Binds the caller's Feign Client key to UrlConnClientImpl inside a private Guice module and
 * exposes only that key. The provider method below turns the optional ProxyConfig into a
 * UrlConnProxyConfig that stays inside this module.
 */
package com.appdynamics.voltron.rest.client.impl.urlconn;

import com.appdynamics.voltron.rest.client.ProxyConfig;
import com.appdynamics.voltron.rest.client.VoltronFeign;
import com.google.common.base.Optional;
import com.google.inject.Key;
import com.google.inject.PrivateModule;
import com.google.inject.Provides;

import feign.Client;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class UrlConnectionClientModule extends PrivateModule {

    private final Key<Client> clientKey;

    public UrlConnectionClientModule(Key<Client> clientKey) {
        this.clientKey = clientKey;
    }

    @Override
    protected void configure() {
        bind(clientKey).to(UrlConnClientImpl.class);
        bind(BasicSchemeAuthentication.class);
        // Only clientKey leaves the private module, so BasicSchemeAuthentication and
        // UrlConnProxyConfig stay invisible to the enclosing injector.
        expose(clientKey);
    }

    /*
        The proxy setup is kept private to this UrlConnection implementation.
     */
    @Provides
    private UrlConnProxyConfig provideUrlConnProxyConfig(@VoltronFeign Optional<ProxyConfig> proxyConfigOpt,
                                                         BasicSchemeAuthentication scheme) {
        if (!proxyConfigOpt.isPresent()) {
            // With no proxy configured, the shared NO_PROXY_CONFIG constant is returned and no
            // Proxy object is built.
            return UrlConnProxyConfig.NO_PROXY_CONFIG;
        }
        ProxyConfig proxyConfig = proxyConfigOpt.get();
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyConfig.getHostname(), proxyConfig.getPort()));

        Optional<String> authOpt = Optional.absent();
        if (proxyConfig.getAuth().isPresent()) {
            ProxyConfig.Auth proxyAuth = proxyConfig.getAuth().get();
            // Only when auth is present are the username and password turned into a string by the
            // scheme; otherwise authOpt stays absent and the proxy is configured without
            // credentials.
            authOpt = Optional.of(scheme.create(proxyAuth.getUsername(), proxyAuth.getPassword()));
        }

        return new UrlConnProxyConfig(proxy, authOpt);
    }
}
