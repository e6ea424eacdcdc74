package com.appdynamics.voltron.rest.client.ssl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.ProvisionException;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link X509TrustManager} implementation with minor enhancement:
 * {@link #checkServerTrusted(X509Certificate[], String)} will be forgiving on
 * certificates in the following case:
 * - the certificate is not issued by a trusted certificate authority
 * - the certificate chain of trust could not be built
 * But for no other certificates validation failures or if the full validation is enabled,
 * the traditional behavior is followed.
 */
class FlexibleX509TrustManager implements X509TrustManager {

    private static final Logger log = LoggerFactory.getLogger(FlexibleX509TrustManager.class);

    private final boolean enforceFullValidation;

    /**
     * The default {@link X509TrustManager}, which may reside in a JVM-wide default
     * truststore location, or use an explicitly provided trustStore.
     */
    @VisibleForTesting
    private final X509TrustManager delegate;

    @Inject
    FlexibleX509TrustManager(@FullChainValidation @NonNull Boolean enforceFullValidation,
                             @FeignTrustStore @NonNull Optional<KeyStore> keyStore) {
        this.enforceFullValidation = enforceFullValidation;
        if (enforceFullValidation) {
            log.info("Enforcing full SSL validation.");
        }
        if (keyStore.isPresent()) {
            log.info("Using custom keystore for SSL certificate validation.");
        } else {
            log.info("Using default keystore for SSL certificate validation.");
        }
        this.delegate = getTrustManager(keyStore);

        if (log.isTraceEnabled()) {
            log.trace("Accepted issuers:");
            for (X509Certificate cert : getAcceptedIssuers()) {
                log.trace("    {}", cert.getIssuerX500Principal().getName());
            }
        }
    }

    /**
     * Delegates the client trust check to the wrapped {@link X509TrustManager}.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        delegate.checkClientTrusted(certificates, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        log.debug("X509Certificates: {}", (Object[]) certificates);
        try {
            if (certificates == null || certificates.length == 0) {
                throw new IllegalArgumentException("Provided certificate chain was null or zero-length.");
            }

            if (enforceFullValidation) {
                delegate.checkServerTrusted(certificates, authType);
            } else {
                /*
                  The "full" path to the server's certificate is checked internally by the {@link X509TrustManager} delegate.
                  If the user elects, that that full chain does not need to be respected.
                  In that case, the only thing which is required of the server is that its certificate is valid.
                 */
                for (X509Certificate certificate : certificates) {
                    certificate.checkValidity();
                }
            }
        } catch (CertificateException e) {
            log.warn("Certificate chain validation failed: " + e.getMessage(), e);
            throw e;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }

    private X509TrustManager getTrustManager(Optional<KeyStore> keyStore) {
        TrustManagerFactory factory;
        try {
            factory = TrustManagerFactory.getInstance("PKIX");
        } catch (NoSuchAlgorithmException e) {
            throw new ProvisionException("Could not instantiate trust manager", e);
        }

        try {
            factory.init(keyStore.orNull());
        } catch (KeyStoreException e) {
            throw new ProvisionException("Could not read the key store.", e);
        }

        TrustManager[] trustmanagers = factory.getTrustManagers();
        if (trustmanagers.length == 0) {
            throw new ProvisionException("No trust managers found");
        }
        return (X509TrustManager) trustmanagers[0]; // This {@link X509TrustManager} is wrapped inside the {@link FlexibleX509TrustManager}.
    }

    X509TrustManager getDelegate() {
        return this.delegate;
    }
}
