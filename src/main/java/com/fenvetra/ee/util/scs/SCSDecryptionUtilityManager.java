package com.fenvetra.ee.util.scs;

import com.appdynamics.platform.scs.IScsDecryptionUtilityManager;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.util.security.credentialstore.KeyStoreBasedEncryptionWrapper;
import com.fenvetra.ee.util.security.credentialstore.ObfuscationWrapper;
import com.fenvetra.ee.util.security.credentialstore.exception.CryptoOperationFailureException;
import com.fenvetra.ee.util.security.credentialstore.exception.ObfuscationOperationFailureException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * SCSDecryptionUtilityManager provides utility methods for cipherText decryption.
 */
public class SCSDecryptionUtilityManager implements IScsDecryptionUtilityManager {

    private static final Logger logger = Logger.getLogger(SCSDecryptionUtilityManager.class.getName());
    /**
     * Built with the private constructor, so the SCS flag stays false and nothing is initialized
     * until init runs.
     */
    private static final SCSDecryptionUtilityManager INSTANCE = new SCSDecryptionUtilityManager();

    /**
     * Set true only after the keystore wrapper is built; being volatile, the write made in init is
     * seen by later readers of isInitialized.
     */
    private volatile boolean initialized = false;
    private KeyStoreBasedEncryptionWrapper encryptionWrapper;
    private boolean isScsEnabled;

    /**
     * Derives the SCS flag from the given manager, false when it is null, and leaves the manager
     * uninitialized.
     */
    @VisibleForTesting
    SCSDecryptionUtilityManager(IAccountManagerInternal accountMgr) {
        isScsEnabled = accountMgr != null && isScsEnabledForSystemAccount(accountMgr);
    }

    private SCSDecryptionUtilityManager() {
    }

    /**
     * True only when the system account's scheme is present and exactly equals "scs"
     * (case-sensitive); an empty Optional gives false.
     */
    private boolean isScsEnabledForSystemAccount(IAccountManagerInternal accountMgr) {
        Optional<String> encryptionScheme = accountMgr.getEncryptionSchemeByAccountName("system");
        return encryptionScheme.isPresent() && "scs".equals(encryptionScheme.get());
    }

    @Override
    public boolean isScsEnabled() {
        return this.isScsEnabled;
    }

    @Override
    public boolean init(String scsFileName, String scsObfuscatedPassword) {
        try {
            IAccountManagerInternal accountMgr = ContextImpl.getInstance().getGlobalBeanInstance(IAccountManagerInternal.class);
            this.isScsEnabled = isScsEnabledForSystemAccount(accountMgr);
            logger.info("ID000268 SCS is enabled: " + this.isScsEnabled);
        } catch (Exception e) {
            // The SCS flag keeps its previous value after a failed bean lookup, so a fresh
            // instance stays disabled and just returns the current flag.
            logger.log(Level.SEVERE, "Failed to initialize beans.", e);
        }
        if (this.isScsEnabled) {
            String scsPassword;
            try {
                // A bad password throws IllegalStateException after logging, leaving initialized
                // false and the wrapper unset.
                scsPassword = ObfuscationWrapper.deobfuscateString(scsObfuscatedPassword);
            } catch (ObfuscationOperationFailureException obfuscationOperationFailureException) {
                String message = "ID000268 SCS-Keystore not properly configured - Password Encryption is OFF -Validate correctness of obfuscated-password: <Check-DB ~ hidden> - ErrorDetails: "
                        + obfuscationOperationFailureException.getMessage();
                logger.warning(message);
                initialized = false;
                throw new IllegalStateException(message);
            }
            try {
                // Keystore load failures are handled the same way, so init either builds the
                // wrapper or throws.
                this.encryptionWrapper = new KeyStoreBasedEncryptionWrapper(scsFileName, scsPassword.toCharArray());
            } catch (GeneralSecurityException | IOException exception) {

                String message = "ID000268 SCS-Keystore not properly configured - Password Encryption is OFF - Validate correctness of scs-FileName: "
                        + scsFileName
                        + "obfuscated-password: <Check-DB ~ hidden> - ErrorDetails: "
                        + exception.getMessage();
                logger.warning(message);
                this.initialized = false;
                throw new IllegalStateException(message);
            }
            logger.info("ID000268 Initialized SCS key store successfully");
            this.initialized = true;
        }
        // When SCS is disabled nothing is built and whatever value initialized already held is
        // returned.
        return initialized;
    }

    public static IScsDecryptionUtilityManager getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String decryptCipherText(String cipherText) throws CryptoOperationFailureException {
        if (!isInitialized()) {
            throw new CryptoOperationFailureException("Failed to decrypt - Failed to initialize SCS Encryption Framework.");
        }
        return encryptionWrapper.decryptCipherTextString(cipherText);
    }

    public String encryptPlainText(String plainText) throws CryptoOperationFailureException {
        // Passes no old ciphertext, so an empty plainText makes the two-argument form return null
        // instead of a ciphertext.
        return encryptPlainText(plainText, null);
    }

    public String encryptPlainText(String plainText, String oldCipherText) throws CryptoOperationFailureException {
        if (!isInitialized()) {
            throw new CryptoOperationFailureException("ID000268 Failed to encrypt - Failed to initialize SCS Encryption Framework.");
        }
        String oldPlainText = "";
        // An old ciphertext that cannot be decrypted is only logged at fine level, and the
        // comparison then runs against an empty string.
        if (StringUtils.isNotEmpty(oldCipherText)) {
            try {
                oldPlainText = decryptCipherText(oldCipherText);
            } catch (Exception exception) {
                logger.fine("ID000268 Unable to decrypt old cipherText for comparison, continue to generate new cipherText.  - ErrorLog: " + exception.getMessage());
            }
        }
        // Reuses the existing ciphertext when it already holds this plaintext: if "X" decrypts to
        // "secret" and plainText is "secret", "X" comes back and no new ciphertext is made.
        if (oldPlainText.equals(plainText)) {
            return oldCipherText;
        }
        return encryptionWrapper.encryptPlainTextString(plainText);
    }

    @Override
    public String decryptIfScsInitialized(String cipherText) {
        // Without initialization the input is returned untouched. Once initialized, a decryption
        // failure becomes an unchecked RuntimeException.
        String plainText = cipherText;
        if (isInitialized()) {
            try {
                plainText = decryptCipherText(cipherText);
            }
            catch (CryptoOperationFailureException ex) {
                throw new RuntimeException("ID000268 Failed to decrypt cipherText - ", ex);
            }
        }
        return plainText;
    }
}
