package com.fenvetra.ee.util.keystore;

import java.security.KeyStore;

/**
 * Key store holding the client key pair used for SSL client authentication, with the password of
 * the key and the alias of the key to present (null or empty: let the key manager choose).
 */
public class AsymmetricKeysStoreWrapper
{
    private final KeyStore keyStore;
    private final String asymmetricKeyPassword;
    private final String asymmetricKeyAlias;

    public AsymmetricKeysStoreWrapper(KeyStore keyStore, String asymmetricKeyPassword, String asymmetricKeyAlias)
    {
        this.keyStore = keyStore;
        this.asymmetricKeyPassword = asymmetricKeyPassword;
        this.asymmetricKeyAlias = asymmetricKeyAlias;
    }

    public KeyStore getKeyStore()
    {
        return keyStore;
    }

    public String getAsymmetricKeyPassword()
    {
        return asymmetricKeyPassword;
    }

    public String getAsymmetricKeyAlias()
    {
        return asymmetricKeyAlias;
    }
}
