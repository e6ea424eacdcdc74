/*
 * Hashes secrets with PBKDF2 using a fresh random salt and returns the result as hex strings in a
 * HashedValueWithSchema. To check a candidate secret, it derives a key again using the algorithm,
 * salt, iteration count and length stored with the hash, then compares the two without stopping
 * early. shouldUpdateHash reports when a stored hash was made with settings other than the current
 * constants, so a caller can hash the secret again after it verifies. Checked crypto and decoding
 * exceptions are wrapped in RuntimeException.
 */
package com.appdynamics.platform.hashing;

import com.google.inject.Singleton;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

@Singleton
public class HashingService {

    /**
     * Salt length in bytes; 32 bytes becomes 64 hex characters.
     */
    private static final int SALT_SIZE = 32;
    private static final int ITERATIONS = 210000;
    /**
     * 256 bits is a 32-byte hash, stored as 64 hex characters.
     */
    private static final int KEY_LENGTH_IN_BITS = 256;
    private static final String HASHING_ALGORITHM = "PBKDF2WithHmacSHA512";
    private static final String RANDOM_ALGORITHM = "SHA1PRNG";

    public HashedWithSchema hash(char[] key) {
        SecureRandom random = getSecureRandom();
        byte[] salt = new byte[SALT_SIZE];
        // Each call draws a new salt, so hashing the same key twice gives two different results.
        random.nextBytes(salt);
        SecretKeyFactory skf = getSecretKeyFactory(HASHING_ALGORITHM);
        PBEKeySpec spec = new PBEKeySpec(key, salt, ITERATIONS, KEY_LENGTH_IN_BITS);
        byte[] hashedValue = getHashedValue(skf, spec);
        String encodedKey = new String(Hex.encodeHex(hashedValue));
        String saltString = new String(Hex.encodeHex(salt));
        return new HashedValueWithSchema(encodedKey, HASHING_ALGORITHM, saltString, ITERATIONS);
    }

    public boolean isValueCorrect(HashedWithSchema hashedValueWithSchema, char[] unhashedKey) {
        // A null stored hash or a null candidate simply fails the check instead of throwing.
        if (hashedValueWithSchema != null && unhashedKey != null) {
            SecretKeyFactory skf = getSecretKeyFactory(hashedValueWithSchema.getAlgorithm());
            byte[] salt = decodeHex(hashedValueWithSchema.getSalt().toCharArray());
            byte[] hash = decodeHex(hashedValueWithSchema.getHashedValue().toCharArray());
            PBEKeySpec spec = new PBEKeySpec(
                    unhashedKey, salt, hashedValueWithSchema.getIterations(), hash.length * 8);
            byte[] expectedPasswordHash = getHashedValue(skf, spec);
            // SecretKey.getEncoded may return null when a key has no encoding, and that case
            // counts as a mismatch.
            if (expectedPasswordHash != null)
                return slowEquals(hash, expectedPasswordHash);
            return false;
        } else {
            return false;
        }
    }

    /**
     * Checks run from cheapest to most costly and return at the first difference. A null argument
     * throws NullPointerException.
     */
    public boolean shouldUpdateHash(HashedWithSchema hashedValueWithSchema) {
        if (!HASHING_ALGORITHM.equals(hashedValueWithSchema.getAlgorithm())) {
            return true;
        }
        if (ITERATIONS != hashedValueWithSchema.getIterations()) {
            return true;
        }
        // Invalid hex in the stored salt or hash makes decodeHex throw a RuntimeException.
        byte[] salt = decodeHex(hashedValueWithSchema.getSalt().toCharArray());
        int saltSize = salt.length;
        if (SALT_SIZE != saltSize) {
            return true;
        }
        byte[] hashedKey = decodeHex(hashedValueWithSchema.getHashedValue().toCharArray());
        int keyLength = hashedKey.length * 8;
        if (KEY_LENGTH_IN_BITS != keyLength) {
            return true;
        }
        return false;
    }

    /**
     * Goes through every byte the two arrays share with no early exit, and folds the length
     * difference in with XOR. The time taken therefore does not show where the first mismatch is.
     * For example, two 32-byte arrays start with diff 0 and stay at 0 only if every byte pair
     * matches.
     */
    private static boolean slowEquals(byte[] a, byte[] b) {
        int diff = a.length ^ b.length;
        for (int i = 0; i < a.length && i < b.length; i++) {
            diff |= a[i] ^ b[i];
        }
        return diff == 0;
    }

    /**
     * An algorithm name the JVM does not support, such as one read from a stored hash, ends in a
     * RuntimeException.
     */
    private SecretKeyFactory getSecretKeyFactory(String algorithm) {
        try {
            SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm);
            return skf;
        } catch (NoSuchAlgorithmException exc) {
            throw new RuntimeException(exc);
        }
    }

    private SecureRandom getSecureRandom() {
        try {
            // Requests the named SHA1PRNG algorithm, creating a new instance on each hash call.
            SecureRandom random = SecureRandom.getInstance(RANDOM_ALGORITHM);
            return random;
        } catch (NoSuchAlgorithmException exc) {
            throw new RuntimeException(exc);
        }
    }

    private byte[] decodeHex(char[] hex) {
        try {
            return Hex.decodeHex(hex);
        } catch (DecoderException exc) {
            throw new RuntimeException(exc);
        }
    }

    /**
     * Runs the slow PBKDF2 derivation; an InvalidKeySpecException from the spec is rethrown
     * unchecked.
     */
    private byte[] getHashedValue(SecretKeyFactory skf, PBEKeySpec spec) {
        SecretKey secretKey;
        try {
            secretKey = skf.generateSecret(spec);
        } catch (InvalidKeySpecException exc) {
            throw new RuntimeException(exc);
        }
        return secretKey.getEncoded();
    }

}
