/*
 * Contract for a component set up with an SCS file name and password string, then used to encrypt
 * plain text and decrypt cipher text; the constant is implicitly public static final.
 */
package com.appdynamics.platform.scs;

import java.security.GeneralSecurityException;

public interface IScsDecryptionUtilityManager {

    String DEFAULT_ENCRYPTION_SCHEME = "scs";

    boolean init(String scsFileName, String scsObfuscatedPassword);

    boolean isScsEnabled();

    boolean isInitialized();

    String decryptCipherText(String cypherText) throws GeneralSecurityException;

    String encryptPlainText(String plainText) throws GeneralSecurityException;

    String encryptPlainText(String plainText, String oldPlainText) throws GeneralSecurityException;

    String decryptIfScsInitialized(String cipherText);
}
