package com.appdynamics.platform.services.auth.impl.saml.util;

import com.google.common.base.Splitter;
import com.onelogin.saml2.util.Util;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fingerprints of the identity provider certificates of SAML configurations.
 */
public final class FingerprintUtil {

    private static final String FINGERPRINT_ALGORITHM = "SHA-256";

    private static final Logger logger = Logger.getLogger(FingerprintUtil.class.getName());

    private FingerprintUtil() {
    }

    /**
     * The SHA-256 fingerprint of the base64 (PEM body) certificate as uppercase hex pairs joined by
     * colons, or null when the certificate is null or cannot be parsed.
     */
    public static String calculateCertificateFingerprint(String encodedCertificate) {
        if (encodedCertificate == null) {
            return null;
        }
        X509Certificate certificate;
        try {
            certificate = Util.loadCert(encodedCertificate);
        } catch (CertificateException e) {
            logger.log(Level.WARNING, "Unable to parse certificate", e);
            return null;
        }
        if (certificate == null) {
            return null;
        }
        String fingerprint = Util.calculateX509Fingerprint(certificate, FINGERPRINT_ALGORITHM);
        if (fingerprint == null) {
            return null;
        }
        return String.join(":", Splitter.fixedLength(2).split(fingerprint.toUpperCase()));
    }
}
