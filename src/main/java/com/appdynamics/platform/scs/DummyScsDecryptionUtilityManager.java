/*
 * Pass-through IScsDecryptionUtilityManager in which every status check reports true, init ignores
 * its arguments, and encryption and decryption return the input text unchanged without ever
 * throwing.
 */
package com.appdynamics.platform.scs;

import java.security.GeneralSecurityException;

public class DummyScsDecryptionUtilityManager implements IScsDecryptionUtilityManager {
    @Override
    public boolean init(String scsFileName, String scsObfuscatedPassword) {
        return true;
    }

    @Override
    public boolean isScsEnabled() {
        return true;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public String decryptCipherText(String cypherText) throws GeneralSecurityException {
        // Returns the same reference it receives, so a null input gives a null result.
        return cypherText;
    }

    @Override
    public String encryptPlainText(String plainText) throws GeneralSecurityException {
        return plainText;
    }

    @Override
    public String encryptPlainText(String plainText, String oldPlainText) throws GeneralSecurityException {
        // oldPlainText is ignored and the result is plainText itself.
        return plainText;
    }

    @Override
    public String decryptIfScsInitialized(String cipherText) {
        return cipherText;
    }
}
