/*
 * Each call returns a new, uninitialized key manager factory for the algorithm named by the
 * security property ssl.KeyManagerFactory.algorithm, or for the JDK fallback.
 */
package com.appdynamics.voltron.rest.client.ssl;

import com.google.inject.Provider;
import com.google.inject.ProvisionException;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManagerFactory;

/**
 * Provides a key manager factory for the platform's default key manager algorithm.
 */
class DefaultKeyManagerFactoryProvider implements Provider<KeyManagerFactory> {

    @Override
    public KeyManagerFactory get() {
        try {
            return KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        } catch (NoSuchAlgorithmException e) {
            // Wrapping the error in ProvisionException makes the injection fail with the cause
            // attached.
            throw new ProvisionException("No key manager factory for the default algorithm.", e);
        }
    }
}
