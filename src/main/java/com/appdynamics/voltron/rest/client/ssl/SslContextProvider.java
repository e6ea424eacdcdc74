/*
 * Builds a new SSL context on each call from the injected protocol name, key manager and trust
 * manager; failures surface as Guice provision errors.
 */
package com.appdynamics.voltron.rest.client.ssl;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.ProvisionException;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Provides an SSL context of the configured protocol that uses the client's key manager and trust
 * manager.
 */
class SslContextProvider implements Provider<SSLContext> {

    private final String protocol;
    private final KeyManager keyManager;
    private final TrustManager trustManager;

    @Inject
    SslContextProvider(@SslProtocol String protocol,
                       @VoltronFeignSsl KeyManager keyManager,
                       @VoltronFeignSsl TrustManager trustManager) {
        this.protocol = protocol;
        this.keyManager = keyManager;
        this.trustManager = trustManager;
    }

    @Override
    public SSLContext get() {
        try {
            SSLContext sslContext = SSLContext.getInstance(protocol);
            // The context cannot be used until init runs; it gets exactly one key manager, one
            // trust manager and a new SecureRandom.
            sslContext.init(new KeyManager[] {keyManager}, new TrustManager[] {trustManager}, new SecureRandom());
            return sslContext;
        } catch (GeneralSecurityException e) {
            // An unknown protocol name and a failed init both end here, with the protocol named in
            // the message.
            throw new ProvisionException("Could not create the " + protocol + " SSL context.", e);
        }
    }
}
