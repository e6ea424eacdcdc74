/*
 * Loads a JCEKS key store, keeps the first secret key it finds and uses that key for AES in GCM
 * mode. Each encryption draws a new random IV and returns Base64 of the IV, the cipher text and
 * the authentication tag. Decryption splits that layout apart again and fails if the tag does not
 * match.
 */
package com.fenvetra.ee.util.security.credentialstore;

import com.fenvetra.ee.util.security.credentialstore.exception.CryptoOperationFailureException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Enumeration;

/**
 * Encrypts and decrypts strings with the secret (AES) key of a credential key store (JCEKS).
 * Cipher texts are Base64 of a random 12 byte IV followed by the AES/GCM encrypted UTF-8 text.
 */
public class KeyStoreBasedEncryptionWrapper
{
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;

    private final SecretKey secretKey;
    /**
     * One SecureRandom may be shared between threads, but a Cipher may not, so each call creates
     * its own Cipher.
     */
    private final SecureRandom random = new SecureRandom();

    /**
     * @throws GeneralSecurityException when the store cannot be read or holds no secret key
     */
    public KeyStoreBasedEncryptionWrapper(String keyStoreFileName, char[] keyStorePassword)
            throws GeneralSecurityException, IOException
    {
        KeyStore keyStore = KeyStore.getInstance("JCEKS");
        try (InputStream in = new FileInputStream(keyStoreFileName))
        {
            // The store password is also used to open each key entry below.
            keyStore.load(in, keyStorePassword);
        }
        SecretKey found = null;
        Enumeration<String> aliases = keyStore.aliases();
        // Aliases come in the store's own order. The loop stops at the first secret key and passes
        // over entries that hold private keys or certificates.
        while (found == null && aliases.hasMoreElements())
        {
            String alias = aliases.nextElement();
            if (keyStore.isKeyEntry(alias))
            {
                Key key = keyStore.getKey(alias, keyStorePassword);
                if (key instanceof SecretKey)
                {
                    found = (SecretKey) key;
                }
            }
        }
        if (found == null)
        {
            throw new GeneralSecurityException("No secret key in key store " + keyStoreFileName);
        }
        this.secretKey = found;
    }

    public String encryptPlainTextString(String plainText) throws CryptoOperationFailureException
    {
        if (plainText == null)
        {
            throw new CryptoOperationFailureException("Cannot encrypt null");
        }
        try
        {
            byte[] iv = new byte[IV_LENGTH];
            // GCM must never reuse an IV with the same key, so every call draws a fresh one.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // For "abc", 12 IV bytes, 3 encrypted bytes and the 16 byte tag (128 bits) make 31
            // bytes, which Base64 writes as 44 characters.
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
        }
        catch (GeneralSecurityException e)
        {
            throw new CryptoOperationFailureException("Failed to encrypt", e);
        }
    }

    public String decryptCipherTextString(String cipherText) throws CryptoOperationFailureException
    {
        if (cipherText == null)
        {
            throw new CryptoOperationFailureException("Cannot decrypt null");
        }
        try
        {
            // trim drops surrounding whitespace, such as a trailing newline read from a file.
            // Invalid Base64 throws IllegalArgumentException, which is caught below.
            byte[] data = Base64.getDecoder().decode(cipherText.trim());
            // Data no longer than the IV holds no cipher text. This exception is itself a
            // GeneralSecurityException, so the catch below rewraps it as "Failed to decrypt".
            if (data.length <= IV_LENGTH)
            {
                throw new CryptoOperationFailureException("Cipher text is too short");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(TAG_LENGTH_BITS, data, 0, IV_LENGTH));
            // doFinal checks the tag over the bytes after the IV; a wrong key or altered text
            // throws AEADBadTagException instead of returning data.
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException | IllegalArgumentException e)
        {
            throw new CryptoOperationFailureException("Failed to decrypt", e);
        }
    }
}
