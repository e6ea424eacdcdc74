/*
 * Decides whether an encoded API key may be used. It decodes the key into an entity id and a raw
 * secret, loads the stored key by that id, and then rejects it if it is missing, expired, disabled
 * or has a secret that does not match the stored hash. It returns true only when every check
 * passes.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.controller.mds.auth.ApiKeyHashingAdminPassThrough;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.hashing.HashedValueWithSchema;
import com.appdynamics.platform.hashing.HashedWithSchema;
import com.appdynamics.platform.services.auth.DecodedApiKeyRequest;
import com.appdynamics.platform.services.auth.dto.Model;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.services.model.IControllerApiKeyAuthManager;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless
@Local({
        IControllerApiKeyAuthManager.class
})
@Interceptors({
        GuiceInterceptor.class
})
public class ControllerApiKeyAuthManagerBean implements IControllerApiKeyAuthManager {

    private static final Logger logger = Logger.getLogger(ControllerApiKeyAuthManagerBean.class.getName());

    @EJB
    private IControllerApiKeyManager apiKeyManager;
    @Inject
    private ApiKeyHashingAdminPassThrough apiKeyHashingAdmin;

    @Override
    public boolean isValidApiKey(String encodedApiKey) {


        // Decoding yields the key's entity id and its raw secret. A value that is no encoded key,
        // or whose id is no UUID, is no valid key.
        UUID id;
        String secret;
        try {
            DecodedApiKeyRequest decodedApiKey = apiKeyHashingAdmin.decode(encodedApiKey);
            id = UUID.fromString(decodedApiKey.getApiKeyEntityId());
            secret = decodedApiKey.getUnhashedApiKeyKey();
        } catch (IllegalArgumentException e) {
            logger.log(Level.FINER, "Not an encoded api key: " + e.getMessage());
            return false;
        }
        // Once decoding succeeds, a null id or secret throws NullPointerException rather than
        // returning false.
        Preconditions.checkNotNull(id, "API Key id cannot be null.");
        Preconditions.checkNotNull(secret,  "API Key secret cannot be null.");

        Model.ApiKey apiKey = apiKeyManager.getById(id);

        if (apiKey == null) {
            logger.log(Level.FINER, "No api key found for ApiKey Id: " + id);
            return false;
        }

        // Expiry applies only to keys marked as able to expire, and it uses strict less-than
        // against the current epoch milliseconds, so a key whose expiry equals the current
        // millisecond still passes.
        if (apiKey.getCanExpire() && apiKey.getExpiryDate() < System.currentTimeMillis()) {
            logger.log(Level.FINER, "API Key id:{0} has expired at this UTC timestamp: {1}", new Object[]{apiKey.getObjectReference().getId(),apiKey.getExpiryDate()});
            return false;
        }

        if (!apiKey.getIsEnabled()) {
            logger.log(Level.FINER, "API Key: {0} is not enabled.", new Object[]{apiKey.getObjectReference().getId()});
            return false;
        }

        // The stored key is wrapped with its hashing schema, and the decoded secret is checked
        // against it as a char array.
        HashedWithSchema hashedValueWithSchema = new HashedValueWithSchema(apiKey.getKey());
        if (!apiKeyHashingAdmin.isValueCorrect(hashedValueWithSchema, secret.toCharArray())) {
            logger.log(Level.FINER, "Secret mismatch for api key: " + apiKey.getObjectReference().getId());
            return false;
        }

        // This checks whether the stored hash's schema calls for an update, and the result only
        // produces a fine-level log line.
        if (apiKeyHashingAdmin.shouldUpdateHash(hashedValueWithSchema)) {
            logger.fine("Updating api key to be more secure");
        }

        logger.log(Level.FINER, "API key: {0} validated correctly", new Object[]{apiKey.getObjectReference().getId()});
        return true;
    }

    @Override
    public String extractApiKeyId(String encodedApiKey) {
        // Unlike isValidApiKey, nothing here catches a decoding failure, and the id is returned as
        // a string without being parsed as a UUID.
        return apiKeyHashingAdmin.decode(encodedApiKey).getApiKeyEntityId();
    }
}
