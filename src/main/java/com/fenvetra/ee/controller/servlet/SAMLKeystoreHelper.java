/*
 * Loads the private key entry used to sign SAML authentication requests. The keystore file, the
 * alias and both passwords come from the controller flags, and each password passes through
 * decryptIfScsInitialized first. The keystore is read from disk on every call, and checked
 * security or I/O failures surface as a RuntimeException.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.platform.scs.IScsDecryptionUtilityManager;
import com.fenvetra.ee.controller.beans.ControllerFlags;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

public class SAMLKeystoreHelper
{
    private final ControllerFlags.DTO controllerFlagsDTO;
    private final IScsDecryptionUtilityManager scsDecryptionUtilityManager;

    protected SAMLKeystoreHelper(ControllerFlags.DTO controllerFlagsDTO, IScsDecryptionUtilityManager scsDecryptionUtilityManager)
    {
        this.controllerFlagsDTO = controllerFlagsDTO;
        this.scsDecryptionUtilityManager = scsDecryptionUtilityManager;
    }

    public KeyStore.PrivateKeyEntry getAuthnRequestKeys()
    {
        // Load keystore and get keyEntry
        try
        {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());

            String keyStoreFileName = this.controllerFlagsDTO.getSamlSignedRequestKeystoreFilename();
            String keyStorePassword = this.scsDecryptionUtilityManager.decryptIfScsInitialized(this.controllerFlagsDTO.getSamlSignedRequestKeystorePassword());
            // try-with-resources closes the file even when load fails, for example on a wrong
            // password.
            try (FileInputStream keyStoreStream = new FileInputStream(keyStoreFileName))
            {
                ks.load(keyStoreStream, keyStorePassword.toCharArray());
            }

            String keyAlias = this.controllerFlagsDTO.getSamlSignedRequestKeyAlias();
            String keyPassword = this.scsDecryptionUtilityManager.decryptIfScsInitialized(this.controllerFlagsDTO.getSamlSignedRequestKeyPassword());

            // getEntry returns null for an unknown alias, so this method then returns null; an
            // entry of another kind fails the cast with ClassCastException, which the catch does
            // not cover.
            KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(keyAlias, new KeyStore.PasswordProtection(keyPassword.toCharArray()));

            return keyEntry;

        }
        catch (GeneralSecurityException | IOException ex)
        {
            throw new RuntimeException("SAML Enveloped signature failure - Failed to create KeyEntry - ", ex);
        }
    }

}
