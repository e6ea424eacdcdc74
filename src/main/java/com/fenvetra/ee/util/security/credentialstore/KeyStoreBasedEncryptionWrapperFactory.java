package com.fenvetra.ee.util.security.credentialstore;

import com.fenvetra.ee.util.security.credentialstore.exception.ObfuscationOperationFailureException;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Opens a credential store whose password is given in obfuscated form.
 */
public class KeyStoreBasedEncryptionWrapperFactory
{
    public KeyStoreBasedEncryptionWrapper createWithObfuscatedPassword(String storeFileName, String obfuscatedPassword)
            throws ObfuscationOperationFailureException, GeneralSecurityException, IOException
    {
        // The password is decoded first. If this call throws, its exception propagates and the
        // store file is never opened.
        String password = ObfuscationWrapper.deobfuscateString(obfuscatedPassword);
        return new KeyStoreBasedEncryptionWrapper(storeFileName, password.toCharArray());
    }
}
