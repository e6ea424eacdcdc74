/*
 * Result of decoding an API key string, giving an entity id and an unhashed key.
 */
package com.appdynamics.platform.services.auth;

public interface DecodedApiKeyRequest {
    String getApiKeyEntityId();

    String getUnhashedApiKeyKey();
}
