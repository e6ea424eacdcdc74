/*
 * Pairs a hash from the hashing service with the encoded key string handed to the client,
 * answering the hash fields by delegation and the encoded value from its own field.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.hashing.HashedWithSchema;
import com.appdynamics.platform.services.auth.ApiKeyHashedWithSchema;

/**
 * A hashed API key together with the encoded key handed to the client once.
 */
public class ApiKeyHashedWithSchemaImpl implements ApiKeyHashedWithSchema {

    private final HashedWithSchema hashedWithSchema;
    /**
     * Nothing here derives this from the hash; ApiKeyHashingAdminImpl builds both from the same
     * raw key.
     */
    private final String encodedValue;

    public ApiKeyHashedWithSchemaImpl(HashedWithSchema hashedWithSchema, String encodedValue) {
        this.hashedWithSchema = hashedWithSchema;
        this.encodedValue = encodedValue;
    }

    @Override
    public String getEncodedValue() {
        return encodedValue;
    }

    @Override
    public String getHashedValue() {
        // Each hash accessor reads the wrapped value on every call.
        return hashedWithSchema.getHashedValue();
    }

    @Override
    public String getHashedValueWithSchema() {
        return hashedWithSchema.getHashedValueWithSchema();
    }

    @Override
    public String getSchema() {
        return hashedWithSchema.getSchema();
    }

    @Override
    public String getAlgorithm() {
        return hashedWithSchema.getAlgorithm();
    }

    @Override
    public String getSalt() {
        return hashedWithSchema.getSalt();
    }

    @Override
    public int getIterations() {
        return hashedWithSchema.getIterations();
    }
}
