package com.appdynamics.platform.services.auth;

import com.appdynamics.platform.hashing.HashedWithSchema;

import java.util.UUID;

/**
 * Encoding, hashing and verification of API keys. hash and isValueCorrect take raw keys as char
 * arrays, while encode takes a String. isValueCorrect accepts any HashedWithSchema, so a key can
 * be checked first and then passed to shouldUpdateHash to see if it needs re-hashing.
 */
public interface ApiKeyHashingAdmin {
    /**
     * @param value
     *         secret needs to be decoded
     *
     * @return decoded secret
     */
    DecodedApiKeyRequest decode(String value);

    /**
     * encodes api key into an encoded format
     *
     * @param apiKeyId
     *         api key id
     *
     * @param rawApiKey
     *         api key to be encoded
     *
     * @return encoded api key
     */
    String encode(String apiKeyId, String rawApiKey);

    /**
     * creates hashed version of the raw api key using given salt
     *
     * @param rawApiKey
     *         raw api key
     * @param salt
     *         salt used for hashing
     *
     * @return hashed api key result
     */
    ApiKeyHashedWithSchema hash(char[] rawApiKey, UUID salt);

    /**
     * checks if api key hashed is generated from given raw api key.
     *
     * @param hashedApiKey
     *         hashed api key
     * @param rawApiKey
     *         raw api key to compare
     *
     * @return true if both hashed key and raw api key matches
     */
    boolean isValueCorrect(HashedWithSchema hashedApiKey, char[] rawApiKey);

    /**
     * checks if raw api key should be re-hashed using latest hashing technique
     *
     * @param hashedApiKey
     *         hashed api key to be compared.
     *
     * @return true if hashed key should be generated using latest algorithm
     */
    boolean shouldUpdateHash(HashedWithSchema hashedApiKey);
}
