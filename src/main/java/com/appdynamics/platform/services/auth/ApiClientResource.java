/*
 * Declares the API client operations: authentication by client id and secret, create, read, update
 * and delete, checking that referenced entities exist, and issuing, revoking, listing and purging
 * temporary tokens.
 */
package com.appdynamics.platform.services.auth;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.common.exception.EntityNotFoundException;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.Collection;

public interface ApiClientResource {

    Model.ApiClient authenticate(String clientId, String clientSecret);

    Model.ApiClient update(Model.ApiClient apiClient);

    /**
     * Declares the checked EntityNotFoundException, unlike the other methods here.
     */
    void delete(CommonModel.ObjectReference apiClientRef) throws EntityNotFoundException;

    Model.ApiClient create(Model.ApiClient apiClient);

    Model.ApiClient getById(String id);

    Collection<Model.ApiClient> getAllForCurrentAccount();

    Model.ApiClient getByObjectReference(CommonModel.ObjectReference objectReference);

    /**
     * Returns void, so a missing entity can be reported only by throwing.
     */
    void validateEntitiesExistence(Collection<EntityReference<UuidEntityId>> entityRefs);

    /**
     * Validity period is a duration in milliseconds, e.g. 3600000 for one hour.
     */
    String generateTemporaryToken(String clientID, long validityPeriodInMs);

    /**
     * Takes only a client id and no token string, so revocation is addressed by client.
     */
    void revokeTemporaryToken(String clientId);

    /**
     * Takes an explicit account id, unlike getAllForCurrentAccount, which takes none.
     */
    Collection<Model.RevokedToken> getAllRevokedTokensForAccount(String accountId);

    /**
     * The caller picks the batch size on each call, and the result is an int count.
     */
    int purgeExpiredTokens(int batchSize);
}
