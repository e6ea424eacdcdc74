package com.appdynamics.voltron.rest.client.ssl;

import com.appdynamics.voltron.rest.client.VoltronFeign;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509KeyManager;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * {@link X509KeyManager} implementation used by default for Voltron's SSLContext.
 * Note that client authentication is, by default, disabled.
 * <p>
 * When client certificates are provided (see {@link ClientAuthentication}) a
 * {@link java.security.KeyStore} file can be provided.
 * At runtime the user may optionally specify their private key password (see
 * {@link KeyStorePrivateKeyPassword}), as well as a client key alias so that
 * the appropriate key is selected from the key store to assert identity.
 * That behavior is possible with a delegate KeyManager wrapper.
 */
class FlexibleX509KeyManager implements X509KeyManager {

    private static final Logger log = LoggerFactory.getLogger(FlexibleX509KeyManager.class);

    private final X509KeyManager delegate;
    private final Optional<String> keyAliasOpt;


    /**
     * Sets up a {@link javax.net.ssl.KeyManager} that specifies the client identity (client certificate).
     */
    @Inject
    FlexibleX509KeyManager(@VoltronFeign X509KeyManager delegate, @ClientKeyAlias @NonNull Optional<String> keyAliasOpt) {
        this.keyAliasOpt = keyAliasOpt;
        this.delegate = delegate;
    }

    /**
     * Get client aliases from the delegate
     */
    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return delegate.getClientAliases(keyType, issuers);
    }

    /**
     * Choose KeyStore alias for authentication.
     * <p>
     * If a {@link ClientKeyAlias} value was provided, then the given keyTypes will be interrogated
     * for any Key Alias that matches the indicated value exactly or ends with "." followed by it.
     * <p>
     * If no value is provided for {@link ClientKeyAlias}, then the delegate is used
     * to determine and return the Key Alias.
     */
    @Override
    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        // If no specific Key Alias is provided - use the delegate
        if (!keyAliasOpt.isPresent()) {
            String chosenAlias = delegate.chooseClientAlias(keyTypes, issuers, socket);
            log.debug("Client Authentication - KeyStore alias chosen is: {}", chosenAlias);
            return chosenAlias;
        }

        if (keyTypes == null || keyTypes.length == 0) {
            log.warn("Failing attempt to choose client key alias without any given keyTypes");
            return null;
        }

        String keyAlias = keyAliasOpt.get();
        String[] keyAliases;
        for (String keyType : keyTypes) {
            keyAliases = getClientAliases(keyType, issuers);
            if (keyAliases == null) {
                log.debug("Attempt to search client key Aliases of keyType: " + keyType + " returned nothing.");
                continue;
            }
            log.debug("Attempt to search client key Aliases of keyType: {} returned: {}", keyType, Arrays.toString(keyAliases));
            for (String candidateKeyAlias : keyAliases) {
                if (matchAlias(keyAlias, candidateKeyAlias)) {
                    log.info("Matched and selected Key alias: {}", candidateKeyAlias);
                    return candidateKeyAlias;
                }
            }
        }
        log.info("Could not find matching Client Key with alias: {}", keyAliasOpt);
        return null;
    }

    /**
     * Get server aliases from the delegate
     */
    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return delegate.getServerAliases(keyType, issuers);
    }

    /**
     * Choose server alias from the delegate
     */
    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return delegate.chooseServerAlias(keyType, issuers, socket);
    }

    /**
     * Get certificate chain from the delegate
     */
    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        return delegate.getCertificateChain(alias);
    }

    /**
     * Get private key from the delegate
     */
    @Override
    public PrivateKey getPrivateKey(String alias) {
        return delegate.getPrivateKey(alias);
    }

    /**
     * Matches keyAlias via exact or suffix match.
     */
    private boolean matchAlias(String keyAlias, String candidateKeyAlias) {
        if (candidateKeyAlias == null || candidateKeyAlias.length() < keyAlias.length()) {
            return false;
        }

        if (candidateKeyAlias.length() == keyAlias.length()) {
            return candidateKeyAlias.equals(keyAlias);
        }

        return candidateKeyAlias.endsWith("." + keyAlias);
    }
}
