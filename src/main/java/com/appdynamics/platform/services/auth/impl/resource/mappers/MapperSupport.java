package com.appdynamics.platform.services.auth.impl.resource.mappers;

import com.appdynamics.platform.scs.IScsDecryptionUtilityManager;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.security.GeneralSecurityException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers shared by the auth entity mappers: reading ids out of object references, and encrypting
 * secrets with SCS when it is initialized.
 */
final class MapperSupport {

    /** The encryption scheme recorded on an entity whose secret was encrypted with SCS. */
    static final String SCS_ENCRYPTION_SCHEME = "scs";

    private static final Logger logger = Logger.getLogger(MapperSupport.class.getName());

    private MapperSupport() {
    }

    static UuidEntityId idOf(CommonModel.ObjectReference reference) {
        if (reference == null || !reference.hasId()) {
            throw new IllegalArgumentException("The object reference has no id");
        }
        return new UuidEntityId(reference.getId());
    }

    static UuidEntityId accountIdOf(CommonModel.ObjectReference reference) {
        return reference.hasAccountId() && !reference.getAccountId().isEmpty()
                ? new UuidEntityId(reference.getAccountId()) : null;
    }

    static boolean scsReady(IScsDecryptionUtilityManager manager) {
        return manager != null && manager.isInitialized();
    }

    /**
     * Encrypts the plain text when SCS is initialized. Returns null when it is not (or encryption
     * fails), in which case the caller keeps the plain text and records no scheme.
     */
    static String encrypt(IScsDecryptionUtilityManager manager, String plainText, String previousCipherText) {
        if (!scsReady(manager) || plainText == null || plainText.isEmpty()) {
            return null;
        }
        try {
            return previousCipherText == null ? manager.encryptPlainText(plainText)
                    : manager.encryptPlainText(plainText, previousCipherText);
        } catch (GeneralSecurityException e) {
            logger.log(Level.WARNING, "Unable to encrypt a secret with SCS, it is kept unencrypted", e);
            return null;
        }
    }

    /**
     * Decrypts the stored value when it was encrypted with SCS and SCS is initialized; otherwise the
     * stored value is returned as is.
     */
    static String decrypt(IScsDecryptionUtilityManager manager, String stored, String encryptionScheme) {
        if (!SCS_ENCRYPTION_SCHEME.equals(encryptionScheme)) {
            return stored;
        }
        return decrypt(manager, stored);
    }

    /**
     * Decrypts the stored value when SCS is initialized; otherwise it is returned as is.
     */
    static String decrypt(IScsDecryptionUtilityManager manager, String stored) {
        if (stored == null || !scsReady(manager)) {
            return stored;
        }
        try {
            String plain = manager.decryptCipherText(stored);
            return plain == null ? stored : plain;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to decrypt a secret with SCS", e);
        }
    }
}
