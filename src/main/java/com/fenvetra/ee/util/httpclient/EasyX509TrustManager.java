/*
 * X509TrustManager that wraps the platform's default-algorithm trust manager, built from the given
 * keystore, and decides per instance how strictly server chains are checked. Client checks and
 * accepted issuers go straight to the wrapped manager. Server checks either delegate in full or,
 * in the minimal mode, only test certificate validity dates. Which path runs depends on a flag
 * fixed at construction from the constructor arguments, the keystore and a mode read once from a
 * system property. Every certificate failure is logged as a warning and rethrown.
 */
package com.fenvetra.ee.util.httpclient;

import com.fenvetra.ee.util.enums.EnumHelper;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.logging.SysOutLogger;
import com.fenvetra.ee.util.system.SystemUtils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * EasyX509TrustManager unlike default {@link javax.net.ssl.TrustManager}
 * accepts self-signed certificates.
 *
 * This class uses standard JSSE {@link javax.net.ssl.TrustManager} to do the actual
 * job.
 */
public class EasyX509TrustManager implements X509TrustManager {

    /**
     * Standard trustmanager that is being wrapped over.
     */
    private X509TrustManager standardTrustManager = null;

    /**
     * The property name whose value, when set, overrides whether full default
     * certificate validation is performed.
     */
    public static final String FORCE_DEFAULT_CERTIFICATE_VALIDATION_PROP_NAME =
            "appdynamics.force.default.ssl.certificate.validation";
    private static final String MINIMAL_VALIDATION_LOG_MESSAGE =
            "Minimal certificate chain validation performed";
    private static final String FULL_VALIDATION_MESSAGE_SEGMENT_1 =
            "Full certificate chain validation performed using ";
    private static final String FULL_VALIDATION_MESSAGE_SEGMENT_2 =
            " certificate file";
    private static final String FULL_VALIDATION_MESSAGE_DEFAULT_SEGMENT =
            "default";
    private static final String FULL_VALIDATION_MESSAGE_LOCAL_SEGMENT = "local";
    private static final String FAILED_VALIDATION_MESSAGE_SEGMENT_1 =
            "Certificate chain validation failed ";
    private static final String FAILED_VALIDATION_MESSAGE_SEGMENT_2 =
            " attempting validation.";
    /**
     * May be null, in which case the factory falls back to the platform's default trust store; it
     * also picks the default or local word in the full-validation log line.
     */
    private final KeyStore keystore;
    // Must be initialized before the property is read, since reading it may log.
    private static ILogger logger =
            new SysOutLogger(EasyX509TrustManager.class.getName());
    /**
     * Read once when the class loads, so changing the property afterwards does not affect new
     * instances.
     */
    private static final TrustManagerShouldDoDefaultValidation SHOULD_FORCE_DEFAULT_CERTIFICATE_VALIDATION_FROM_PROP = getForceDefaultCertificateValidation();
    private final TrustManagerShouldDoDefaultValidation overrideForceDefaultCertificateValidation;

    /**
     * The property value is upper-cased before the EnumHelper lookup. A missing property, a lookup
     * that throws (logged as an error) or a null result all end as UNSPECIFIED.
     */
    private static TrustManagerShouldDoDefaultValidation getForceDefaultCertificateValidation() {
        TrustManagerShouldDoDefaultValidation returnValue = null;
        String propValue = SystemUtils.getProperty(FORCE_DEFAULT_CERTIFICATE_VALIDATION_PROP_NAME);
        if (propValue != null) {
             try {
                  returnValue = EnumHelper.getEnum(TrustManagerShouldDoDefaultValidation.class, propValue.toUpperCase());
            } catch (Exception e) {
                logger.error(String.format("Invalid value for property %s: %s.  Exception: %s", FORCE_DEFAULT_CERTIFICATE_VALIDATION_PROP_NAME, propValue, e),e);
                returnValue = null;
            }
        }

        if (returnValue == null) {
            // if no value is set then we want to set the mode to unspecified
            // which is for backward compatibility.
           returnValue = TrustManagerShouldDoDefaultValidation.UNSPECIFIED;
        }
        return returnValue;
    }

    /**
     * Whether full certificate chain validation is always performed.
     */
    private final boolean forceDefaultCertificateValidation;

    /**
     * Constructor for EasyX509TrustManager.
     *
     * @param keystore
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     */
    public EasyX509TrustManager(KeyStore keystore, ILogger alternateLogger)
            throws NoSuchAlgorithmException, KeyStoreException {
       // Leaves the choice to the keystore and the system property: no forced flag and an
       // UNSPECIFIED override.
       this(keystore, alternateLogger, false, TrustManagerShouldDoDefaultValidation.UNSPECIFIED);
    }

    /**
     * The logger field is static, so a replacement passed to any constructor is used by all
     * instances from then on.
     */
    private static void setLogger(ILogger alternateLogger) {
        logger = alternateLogger;
    }

    /**
     * Constructor for EasyX509TrustManager.
     *
     * @param keystore
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     */
    public EasyX509TrustManager(KeyStore keystore, ILogger alternateLogger, boolean forceDefaultCertificateValidation, TrustManagerShouldDoDefaultValidation overrideForceDefaultCertValidation)
            throws NoSuchAlgorithmException, KeyStoreException {
        super();
        if (alternateLogger != null) {
            setLogger(alternateLogger);
        }
        
        this.keystore = keystore;
        // A property set to anything but UNSPECIFIED takes precedence over the constructor's
        // override argument.
        if (SHOULD_FORCE_DEFAULT_CERTIFICATE_VALIDATION_FROM_PROP != TrustManagerShouldDoDefaultValidation.UNSPECIFIED) {
            this.overrideForceDefaultCertificateValidation = SHOULD_FORCE_DEFAULT_CERTIFICATE_VALIDATION_FROM_PROP;
        } else {
            this.overrideForceDefaultCertificateValidation = overrideForceDefaultCertValidation;
        }
        // Full validation is forced when the flag, a TRUE override or a non-null keystore asks for
        // it, unless the override is FALSE, which always wins. For example, keystore null, flag
        // false and override UNSPECIFIED give false; a keystore with override FALSE also gives
        // false.
        this.forceDefaultCertificateValidation =  (forceDefaultCertificateValidation || this.overrideForceDefaultCertificateValidation == TrustManagerShouldDoDefaultValidation.TRUE || keystore != null) && (this.overrideForceDefaultCertificateValidation != TrustManagerShouldDoDefaultValidation.FALSE);
        
        TrustManagerFactory factory =
                TrustManagerFactory.getInstance(TrustManagerFactory.
                getDefaultAlgorithm());

        factory.init(keystore);

        TrustManager[] trustmanagers = factory.getTrustManagers();

        // An empty array from the factory is reported as NoSuchAlgorithmException; otherwise only
        // the first manager is kept, cast to X509TrustManager.
        if (trustmanagers.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }

        standardTrustManager = (X509TrustManager) trustmanagers[0];
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.X509TrustManager#checkClientTrusted(X509Certificate[], String)
     */
    public void checkClientTrusted(X509Certificate[] certificates, String authType)
            throws CertificateException {
        // Client chains always get the wrapped manager's full check, whatever the mode flags say.
        this.standardTrustManager.checkClientTrusted(certificates, authType);
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.X509TrustManager#checkServerTrusted(X509Certificate[], String)
     */
    public void checkServerTrusted(X509Certificate[] certificates, String authType)
            throws CertificateException {
        try {
            // With the flag set, the wrapped manager checks the chain, and the success line names
            // the default or local certificate source.
            if (forceDefaultCertificateValidation) {
                this.standardTrustManager.checkServerTrusted(certificates, authType);
                logger.info(FULL_VALIDATION_MESSAGE_SEGMENT_1 +
                        (keystore == null ? FULL_VALIDATION_MESSAGE_DEFAULT_SEGMENT :
                                FULL_VALIDATION_MESSAGE_LOCAL_SEGMENT) +
                        FULL_VALIDATION_MESSAGE_SEGMENT_2);
            } else {

                // The chain is dumped certificate by certificate, and only at debug level.
                if (certificates != null && logger.isDebugEnabled()) {
                    logger.debug("Server certificate chain:");

                    for (int i = 0; i < certificates.length; i++) {
                        logger.debug("X509Certificate[" + i + "]=" + certificates[i]);
                    }
                }

                // Reached only when full validation is not forced; a one-certificate chain then
                // passes if the current time lies within its validity period, whatever the
                // override.
                if (certificates != null && certificates.length == 1) {
                    // a single certificate is only checked for validity
                    X509Certificate certificate = certificates[0];
                    certificate.checkValidity();
                    logger.info(MINIMAL_VALIDATION_LOG_MESSAGE);
                } else {
                    // Since a TRUE override forces full validation, this branch never sees TRUE;
                    // FALSE checks just each certificate's dates, and a null chain passes with no
                    // checks.
                    if (overrideForceDefaultCertificateValidation == TrustManagerShouldDoDefaultValidation.FALSE) {
                        if (certificates != null) {
                            for (X509Certificate next : certificates) {
                                next.checkValidity();
                            }
                        }
                        logger.info(MINIMAL_VALIDATION_LOG_MESSAGE);
                    } else  {
                        // Chains that are empty, null or longer than one certificate, without a
                        // FALSE override, go to the wrapped manager for the full check.
                        this.standardTrustManager.checkServerTrusted(certificates, authType);
                        logger.info(FULL_VALIDATION_MESSAGE_SEGMENT_1 +
                                    (keystore == null ? FULL_VALIDATION_MESSAGE_DEFAULT_SEGMENT :
                                            FULL_VALIDATION_MESSAGE_LOCAL_SEGMENT) +
                                    FULL_VALIDATION_MESSAGE_SEGMENT_2);
                    }
                }
            }
        } catch (CertificateException exc) {
            // The failure is logged and rethrown unchanged, so the handshake still fails with the
            // original exception.
            logger.warn(FAILED_VALIDATION_MESSAGE_SEGMENT_1 + exc.toString() +
                    FAILED_VALIDATION_MESSAGE_SEGMENT_2);
            throw exc;
        }
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
     */
    public X509Certificate[] getAcceptedIssuers() {
        // Accepted issuers come unchanged from the wrapped manager, even in the minimal mode.
        return this.standardTrustManager.getAcceptedIssuers();
    }
}
