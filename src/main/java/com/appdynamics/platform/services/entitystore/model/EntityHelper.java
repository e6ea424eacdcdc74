/*
 * Computes a SHA-1 digest of a string's UTF-8 bytes and returns it as a hex string, giving a
 * fixed-length fingerprint of any text.
 */
package com.appdynamics.platform.services.entitystore.model;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

public abstract class EntityHelper {

    public static final int HASH_FACTOR = 31;

    public static String encryptToHexStringUsingSHA1(String plainString) {

        try {
            // Null input returns null without computing any digest.
            if (plainString == null) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA1");

            byte[] sha1String = digest.digest( plainString.getBytes("UTF-8") );

            // Hex.encodeHexString writes two lowercase hex characters per byte, so SHA-1's 20
            // bytes become 40 characters.
            return Hex.encodeHexString( sha1String );
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both checked exceptions are rewrapped unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

}
