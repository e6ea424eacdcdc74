/*
 * Computes SHA-256 fingerprints of an encoded X.509 certificate or private key and formats them as
 * uppercase hex pairs joined by colons. When parsing fails, a warning is logged and null is
 * returned instead of an exception.
 */
package com.fenvetra.ee.controller.util;

import com.google.common.base.Splitter;
import com.onelogin.saml2.util.Util;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.digest.DigestUtils;

public class FingerprintUtil {

    private static final String FINGERPRINT_ALGORITHM = "SHA-256";

    private static final Logger logger = Logger.getLogger(FingerprintUtil.class.getName());

    public static String calculateCertificateFingerprint(String encodedCertificate) {
        X509Certificate certificate;
        try {
             certificate = Util.loadCert(encodedCertificate);
        } catch (CertificateException e) {
            logger.log(Level.WARNING, "Unable to parse encryption certificate", e);
            return null;
        }
        if (certificate != null) {
            // The SAML library hashes the certificate with the algorithm named by the constant
            // above; the hex result is reformatted below.
            String fingerprint = Util.calculateX509Fingerprint(certificate, FINGERPRINT_ALGORITHM);
            return formatFingerprint(fingerprint);
        }
        return null;
    }

    public static String calculateKeyFingerprint(String encodedKey) {
        PrivateKey privateKey;
        try {
            privateKey = Util.loadPrivateKey(encodedKey);
        } catch (GeneralSecurityException e) {
            logger.log(Level.WARNING, "Unable to parse encryption key", e);
            return null;
        }

        if (privateKey != null) {
            // Hashes the key's encoded bytes into 64 lowercase hex characters.
            String fingerprint = DigestUtils.sha256Hex(privateKey.getEncoded());
            return formatFingerprint(fingerprint);
        }

        return null;
    }

    private static String formatFingerprint(String fingerprint) {
        if (fingerprint == null) {
            return null;
        }
        String formatted = fingerprint.toUpperCase();
        // Example: "ab12cd" becomes "AB:12:CD", and 64 hex characters give 32 groups; an
        // odd-length input would leave one single-character group at the end.
        return String.join(":", Splitter.fixedLength(2).split(formatted));
    }
}
