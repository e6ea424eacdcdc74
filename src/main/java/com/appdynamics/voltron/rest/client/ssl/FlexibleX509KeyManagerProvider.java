/*
 * Builds the X509KeyManager that FlexibleX509KeyManager wraps. get() initializes the injected
 * KeyManagerFactory, passing it the key store and private key password only when client
 * authentication is enabled. It then returns the first key manager the factory produces. Each call
 * to get() re-initializes the same factory instance.
 */
package com.appdynamics.voltron.rest.client.ssl;

import com.appdynamics.voltron.utils.annotations.Nullable;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.ProvisionException;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

import lombok.NonNull;

/**
 * Provides the {@link X509KeyManager} created by the key manager factory, initialized with the
 * key store only when client authentication is enabled.  The result is wrapped by
 * {@link FlexibleX509KeyManager}.
 */
class FlexibleX509KeyManagerProvider implements Provider<X509KeyManager> {

    private final boolean clientAuthenticationEnabled;
    private final KeyManagerFactory keyManagerFactory;
    private final Optional<KeyStore> keyStore;
    private final Optional<String> privateKeyPassword;

    @Inject
    FlexibleX509KeyManagerProvider(@ClientAuthentication @NonNull Boolean clientAuthenticationEnabled,
                                   @FeignKeyStore KeyManagerFactory keyManagerFactory,
                                   @FeignKeyStore @NonNull Optional<KeyStore> keyStore,
                                   @KeyStorePrivateKeyPassword @NonNull Optional<String> privateKeyPassword) {
        this.clientAuthenticationEnabled = clientAuthenticationEnabled;
        this.keyManagerFactory = keyManagerFactory;
        this.keyStore = keyStore;
        this.privateKeyPassword = privateKeyPassword;
    }

    @Override
    public X509KeyManager get() {
        try {
            Optional<KeyStore> factoryKeyStore = Optional.absent();

            // When client authentication is off, the configured key store is withheld, so the
            // factory is initialized with a null key store even if a key store file was loaded.
            if (Boolean.TRUE.equals(clientAuthenticationEnabled)) {
                factoryKeyStore = keyStore;
            }

            char[] pvtKeyPassword = null;
            // The password is passed only together with a key store; with a key store but no
            // password, init receives a null password.
            if (factoryKeyStore.isPresent() && privateKeyPassword.isPresent()) {
                pvtKeyPassword = privateKeyPassword.get().toCharArray();
            }
            initKeyManagerFactory(factoryKeyStore.orNull(), pvtKeyPassword);
        } catch (KeyStoreException | UnrecoverableKeyException | NoSuchAlgorithmException e) {
            // The checked exceptions from init are wrapped in ProvisionException so that Guice
            // reports them as a provisioning failure.
            throw new ProvisionException("Could not read the key store.", e);
        }
        KeyManager[] keyManagers = getKeyManagers();
        // An empty array fails provisioning with a clear message instead of an index error on the
        // next line.
        if (keyManagers.length == 0) {
            throw new ProvisionException("No key managers found");
        }
        // Only the first key manager is used, and any further managers from the factory are
        // ignored.
        return (X509KeyManager) keyManagers[0]; // This {@link X509KeyManager} is wrapped inside the {@link FlexibleX509KeyManager}.
    }

    /**
     * Kept as a separate method so tests can replace factory initialization without a real key
     * store.
     */
    @VisibleForTesting
    void initKeyManagerFactory(@Nullable KeyStore keystore, char[] pvtKeyPassword)
            throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
        keyManagerFactory.init(keystore, pvtKeyPassword);
    }

    @VisibleForTesting
    KeyManager[] getKeyManagers() {
        return keyManagerFactory.getKeyManagers();
    }
}
