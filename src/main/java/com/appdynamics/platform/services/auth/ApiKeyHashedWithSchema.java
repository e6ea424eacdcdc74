package com.appdynamics.platform.services.auth;

import com.appdynamics.platform.hashing.HashedWithSchema;

/**
 * Adds the client-facing encoded form to a hashed value and its schema.
 */
public interface ApiKeyHashedWithSchema extends HashedWithSchema {

    /**
     * Returns the api key encoded in the format that will be delivered to the client.
     *
     * @return string value that represents the encoded api key
     */
    String getEncodedValue();
}
