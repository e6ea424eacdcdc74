package com.appdynamics.voltron.rest.client.ssl;

import com.google.common.base.Optional;
import com.google.inject.ProvisionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.KeyStore;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads KeyStore and TrustStore from file based on the class' input parameters.
 */
public class KeyStoreLoader {

    private static final Logger log = LoggerFactory.getLogger(KeyStoreLoader.class);

    private final Optional<String> keyStorePath;

    private final Optional<String> keyStorePasswordOptional;

    KeyStoreLoader(@NonNull Optional<String> keyStorePath, @NonNull Optional<String> keyStorePassword) {
        this.keyStorePath = keyStorePath;
        this.keyStorePasswordOptional = keyStorePassword;
    }

    /**
     * read the key stores and create an optional instance. If the keyStorePath optional element is present,
     * the file is read and the resulting {@link KeyStore} is returned; a failure to read it is thrown as a
     * {@link ProvisionException}. If the path is absent, the result is absent.
     * <p>
     * @return optional {@link KeyStore}
     */
    public Optional<KeyStore> read() {
        if (keyStorePath.isPresent()) {
            try {
                File keystoreFile = new File(keyStorePath.get());
                try (FileInputStream fis = new FileInputStream(keystoreFile)) {
                    KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
                    char[] keyStorePasswordCharArray = null;
                    if (keyStorePasswordOptional.isPresent()) {
                        keyStorePasswordCharArray = keyStorePasswordOptional.get().toCharArray();
                    }
                    keystore.load(fis, keyStorePasswordCharArray);
                    if (log.isDebugEnabled()) {
                        log.debug("Keystore file {} was successfully read.", keyStorePath.get());
                    }
                    return Optional.of(keystore);
                }
            } catch (FileNotFoundException e) {
                log.error("Keystore file {} was not found.", keyStorePath.get(), e);
                throw new ProvisionException("Failed to find specified KeyStore file " + keyStorePath.get(), e);
            } catch (Throwable t) {
                log.error("Failed to read keystore file " + keyStorePath.get(), t);
                throw new ProvisionException("Failed to read specified KeyStore file " + keyStorePath.get(), t);
            }
        }
        return Optional.absent();
    }
}
