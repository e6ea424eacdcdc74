/*
 * Builds compact HS256 JSON web tokens from a principal and checks their signatures.
 * createAuthToken serializes a header map and a claims map with the shared Jackson mapper and
 * base64url-encodes each. It joins them with a dot and appends the HMAC SHA-256 signature of that
 * joined text, computed by sign with the UTF-8 bytes of the secret key. hasValidSignature
 * recomputes the signature over everything before the last dot and compares it with the last
 * segment. readClaims only decodes the middle segment. All state is static and shared: one mapper
 * and one encoder.
 */
package com.appdynamics.platform.auth.token;

import com.appdynamics.platform.services.common.Principal;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Creates signed access tokens: JSON web tokens with the principal as claims, signed with HMAC
 * SHA-256 under the secret key of the account.
 */
public final class AuthTokenUtil {

    private static final String HMAC_ALGORITHM = "HmacSHA256";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * URL-safe alphabet with no '=' padding, the form JWT segments use. The same encoder writes
     * both the token segments and the signature, so hasValidSignature can compare text produced
     * the same way.
     */
    private static final Base64.Encoder ENCODER = Base64.getUrlEncoder().withoutPadding();

    private AuthTokenUtil() {
    }

    public static String createAuthToken(Principal principal, String secretKey, int expirationInMins) {
        // JWT times are seconds since the epoch, so milliseconds are truncated. For example,
        // expirationInMins 30 makes exp equal iat + 1800.
        long issuedAtSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        // LinkedHashMap keeps insertion order, so the serialized header and claims always list
        // their fields in the order they are put here.
        Map<String, Object> header = new LinkedHashMap<>();
        header.put("alg", "HS256");
        header.put("typ", "JWT");
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("sub", principal.getId());
        claims.put("accountId", principal.getAccountId());
        // A principal without a type is written as a JSON null instead of failing on name().
        claims.put("principalType", principal.getType() == null ? null : principal.getType().name());
        claims.put("name", principal.getName());
        claims.put("accountName", principal.getAccountName());
        claims.put("iat", issuedAtSeconds);
        claims.put("exp", issuedAtSeconds + TimeUnit.MINUTES.toSeconds(expirationInMins));
        String content = encode(header) + "." + encode(claims);
        // The signature covers exactly the two encoded segments and the dot between them.
        // hasValidSignature rebuilds this same input from the text before the token's last dot.
        return content + "." + ENCODER.encodeToString(sign(content, secretKey));
    }

    /**
     * The claims of a token, read without checking its signature, or null when the token is not a
     * well formed token. Check the signature with {@link #hasValidSignature} before trusting them.
     */
    public static Map<String, Object> readClaims(String token) {
        if (token == null) {
            return null;
        }
        // The dot is escaped because split takes a regex. String.split drops trailing empty
        // strings, so "a.b." yields two parts and is rejected below.
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> claims = MAPPER.readValue(Base64.getUrlDecoder().decode(parts[1]), Map.class);
            return claims;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Whether the token was signed with the given secret key.
     */
    public static boolean hasValidSignature(String token, String secretKey) {
        // An empty key returns false here instead of reaching the IllegalArgumentException that
        // sign would throw.
        if (token == null || secretKey == null || secretKey.isEmpty()) {
            return false;
        }
        // The last dot separates the signed content from the signature. A token with no dot has no
        // signature and fails at once.
        int lastDot = token.lastIndexOf('.');
        if (lastDot < 0) {
            return false;
        }
        byte[] expected = ENCODER.encodeToString(sign(token.substring(0, lastDot), secretKey))
                .getBytes(StandardCharsets.UTF_8);
        byte[] actual = token.substring(lastDot + 1).getBytes(StandardCharsets.UTF_8);
        // Both sides are compared as base64url text. MessageDigest.isEqual compares the whole
        // arrays, with a running time that does not depend on where they first differ, and returns
        // false when the lengths differ.
        return MessageDigest.isEqual(expected, actual);
    }

    private static String encode(Map<String, Object> json) {
        try {
            // Only maps of plain values are written, so the checked exception is rethrown
            // unchecked, not declared.
            return ENCODER.encodeToString(MAPPER.writeValueAsBytes(json));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Cannot write token", e);
        }
    }

    private static byte[] sign(String content, String secretKey) {
        // SecretKeySpec rejects an empty key, so an empty key is caught here with a clearer
        // message.
        if (secretKey == null || secretKey.isEmpty()) {
            throw new IllegalArgumentException("A secret key is required to sign tokens");
        }
        try {
            // A new Mac is created on each call, because Mac instances hold state and cannot be
            // shared across threads the way the static mapper and encoder are.
            Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), HMAC_ALGORITHM));
            return mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException("Cannot sign token", e);
        }
    }
}
