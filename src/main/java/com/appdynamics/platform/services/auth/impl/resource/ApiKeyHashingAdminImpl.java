package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.hashing.HashedWithSchema;
import com.appdynamics.platform.hashing.HashingService;
import com.appdynamics.platform.services.auth.ApiKeyHashedWithSchema;
import com.appdynamics.platform.services.auth.ApiKeyHashingAdmin;
import com.appdynamics.platform.services.auth.DecodedApiKeyRequest;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

/**
 * API keys handed to clients are the base64 form of "keyId:key", so a request carries both the id
 * of the key entity and the raw key; only a salted hash of the key is stored.
 */
@Singleton
public class ApiKeyHashingAdminImpl implements ApiKeyHashingAdmin {

    private static final String SEPARATOR = ":";

    private final HashingService hashingService;

    @Inject
    public ApiKeyHashingAdminImpl(HashingService hashingService) {
        this.hashingService = hashingService;
    }

    /**
     * @throws IllegalArgumentException when the value is not an encoded API key
     */
    @Override
    public DecodedApiKeyRequest decode(String value) {
        if (value == null) {
            throw new IllegalArgumentException("No API key given");
        }
        String decoded = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
        int separator = decoded.indexOf(SEPARATOR);
        if (separator < 0) {
            throw new IllegalArgumentException("Malformed API key");
        }
        return new Decoded(decoded.substring(0, separator), decoded.substring(separator + 1));
    }

    /**
     * The id must not contain ':'.
     */
    @Override
    public String encode(String apiKeyId, String rawApiKey) {
        if (apiKeyId == null || apiKeyId.contains(SEPARATOR) || rawApiKey == null) {
            throw new IllegalArgumentException("Invalid API key id or key");
        }
        return Base64.getEncoder().encodeToString((apiKeyId + SEPARATOR + rawApiKey).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Hashes the key; the encoded value carries the given id (the key entity id) with the raw key.
     */
    @Override
    public ApiKeyHashedWithSchema hash(char[] rawApiKey, UUID salt) {
        HashedWithSchema hashed = hashingService.hash(rawApiKey);
        return new ApiKeyHashedWithSchemaImpl(hashed, encode(salt.toString(), new String(rawApiKey)));
    }

    @Override
    public boolean isValueCorrect(HashedWithSchema hashedApiKey, char[] rawApiKey) {
        return hashingService.isValueCorrect(hashedApiKey, rawApiKey);
    }

    @Override
    public boolean shouldUpdateHash(HashedWithSchema hashedApiKey) {
        return hashingService.shouldUpdateHash(hashedApiKey);
    }

    private static final class Decoded implements DecodedApiKeyRequest {
        private final String apiKeyEntityId;
        private final String unhashedApiKeyKey;

        private Decoded(String apiKeyEntityId, String unhashedApiKeyKey) {
            this.apiKeyEntityId = apiKeyEntityId;
            this.unhashedApiKeyKey = unhashedApiKeyKey;
        }

        @Override
        public String getApiKeyEntityId() {
            return apiKeyEntityId;
        }

        @Override
        public String getUnhashedApiKeyKey() {
            return unhashedApiKeyKey;
        }
    }
}
