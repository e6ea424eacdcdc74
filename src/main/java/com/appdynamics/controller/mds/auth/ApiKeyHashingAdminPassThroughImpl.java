/*
 * Each method hands its arguments unchanged to the injected ApiKeyHashingAdmin and returns
 * whatever it returns, so results, nulls and exceptions all come from that delegate.
 * AuthDualWriteModule binds the delegate to ApiKeyHashingAdminImpl.
 */
package com.appdynamics.controller.mds.auth;

import com.appdynamics.platform.hashing.HashedWithSchema;
import com.appdynamics.platform.services.auth.ApiKeyHashingAdmin;
import com.appdynamics.platform.services.auth.DecodedApiKeyRequest;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Passes the controller's API key decoding and hash checks to the API key hashing of the auth
 * service.
 */
@Singleton
public class ApiKeyHashingAdminPassThroughImpl implements ApiKeyHashingAdminPassThrough {

    /**
     * The only state; since the class is a singleton, this one delegate serves every caller.
     */
    private final ApiKeyHashingAdmin apiKeyHashingAdmin;

    @Inject
    public ApiKeyHashingAdminPassThroughImpl(ApiKeyHashingAdmin apiKeyHashingAdmin) {
        this.apiKeyHashingAdmin = apiKeyHashingAdmin;
    }

    @Override
    public DecodedApiKeyRequest decode(String encodedApiKey) {
        return apiKeyHashingAdmin.decode(encodedApiKey);
    }

    @Override
    public boolean isValueCorrect(HashedWithSchema hashedValueWithSchema, char[] rawApiKey) {
        return apiKeyHashingAdmin.isValueCorrect(hashedValueWithSchema, rawApiKey);
    }

    @Override
    public boolean shouldUpdateHash(HashedWithSchema hashedValueWithSchema) {
        return apiKeyHashingAdmin.shouldUpdateHash(hashedValueWithSchema);
    }
}
