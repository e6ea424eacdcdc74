package com.appdynamics.platform.auth.hash;

import com.appdynamics.platform.hashing.HashedValueWithSchema;
import com.appdynamics.platform.hashing.HashingService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

/**
 * Password hashing of the controller. New hashes are PBKDF2 hashes with their schema
 * ("algorithm:iterations:salt:hash"); hashes without a schema are legacy SHA1 hex digests, which
 * are still accepted so that they can be replaced at the next login.
 */
public final class PasswordHashingUtil {

    private static final String SCHEMA_SEPARATOR = ":";
    private static final HashingService HASHING_SERVICE = new HashingService();

    private PasswordHashingUtil() {
    }

    public static String hashPassword(String password, IPasswordHasher.Algorithm algorithm) {
        if (password == null) {
            throw new IllegalArgumentException("null password");
        }
        switch (algorithm) {
            case PBKDF2_ALGORITHM:
                return HASHING_SERVICE.hash(password.toCharArray()).getHashedValueWithSchema();
            case SHA1_ALGORITHM:
                return encryptToHexStringUsingPlainSHA1(password);
            default:
                throw new IllegalArgumentException("Unknown algorithm " + algorithm);
        }
    }

    /**
     * Whether the password matches the stored hash; false when either is null.
     */
    public static boolean validatePassword(String password, String hashedPassword) {
        if (password == null || hashedPassword == null || hashedPassword.isEmpty()) {
            return false;
        }
        if (isLegacyPassword(hashedPassword)) {
            byte[] expected = hashedPassword.toLowerCase().getBytes(StandardCharsets.US_ASCII);
            byte[] actual = encryptToHexStringUsingPlainSHA1(password).getBytes(StandardCharsets.US_ASCII);
            return MessageDigest.isEqual(expected, actual);
        }
        return HASHING_SERVICE.isValueCorrect(new HashedValueWithSchema(hashedPassword), password.toCharArray());
    }

    /**
     * Whether the stored hash is a legacy SHA1 digest rather than a hash with its schema.
     */
    public static boolean isLegacyPassword(String hashedPassword) {
        return hashedPassword != null && !hashedPassword.contains(SCHEMA_SEPARATOR);
    }

    /**
     * The SHA1 digest of the UTF-8 bytes of the value, as lower case hex.
     */
    public static String encryptToHexStringUsingPlainSHA1(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return new String(Hex.encodeHex(digest.digest(value.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-1 is not available", e);
        }
    }
}
