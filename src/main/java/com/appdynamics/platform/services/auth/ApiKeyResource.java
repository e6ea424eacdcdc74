/*
 * Service contract for API key records, covering validating a key string, creating keys with or
 * without an expiry, reading, updating, deleting, regenerating secrets and checking that
 * referenced entities exist. Keys are addressed by UUID or by ObjectReference, depending on the
 * method.
 */
package com.appdynamics.platform.services.auth;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.common.exception.EntityNotFoundException;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.Collection;
import java.util.UUID;

public interface ApiKeyResource {

    Model.ApiKey validate(String key);

    Model.ApiKey update(Model.ApiKey apiKey);

    void delete(CommonModel.ObjectReference objectReference) throws EntityNotFoundException;

    /**
     * Validity is given in milliseconds, and this is the only create method that declares
     * IllegalArgumentException.
     */
    Model.ApiKey createWithExpiryDate(UUID requestId, String displayName, String role, long validityPeriodInMillisecond, String apiKeyValue) throws IllegalArgumentException;

    Model.ApiKey createWithNoExpiryDate(UUID requestId, String displayName, String role, String apiKeyValue);

    Model.ApiKey getById(UUID apiKeyId);

    Collection<Model.ApiKey> getAllForCurrentAccount();

    Model.ApiKey getByObjectReference(CommonModel.ObjectReference objectReference);

    /**
     * Declares EntityNotFoundException for a reference, as delete does.
     */
    Model.ApiKey regenerateSecret(CommonModel.ObjectReference objectReference) throws EntityNotFoundException;

    void validateEntitiesExistence(Collection<EntityReference<UuidEntityId>> entities);
}
