/*
 * Central lookup for identities: it creates identity entities and resolves the current identity as
 * an entity or as a protobuf message. It maps an identity entity to the user, API key or API
 * client behind it. It also renames and soft-deletes identities by string id and removes an
 * account's API clients and API keys.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.platform.services.auth.dto.Model;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.IdentityType;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

public interface IIdentityManager {
    IdentityEntity createIdentityEntity(IdentityType identityType, String id, String name);

    IdentityEntity getCurrentIdentityEntity() throws UnauthorizedAccessException;

    /**
     * @return Protocol buffer representation of the currently logged in user corresponding to the current identity
     * @throws UnauthorizedAccessException
     */
    @Deprecated
    UserProto.User getCurrentUserProto() throws UnauthorizedAccessException;

    Model.ApiKey getApiKeyFromIdentity(IdentityEntity identityEntity);

    Model.ApiClient getApiClientFromIdentity(IdentityEntity identityEntity);

    /**
     * Returns Guava's Optional, not java.util.Optional, so callers test for absence with isPresent
     * instead of a null check.
     */
    Optional<IdentityEntity> getIdentityEntityByMappedEntityId(String entityId);

    IdentityEntity getIdentityEntityById(long identityEntityId);

    IdentityProto.Identity getCurrentIdentityProto() throws UnauthorizedAccessException;

    UserEntity getUserEntityFromIdentity(IdentityEntity identityEntity);

    public void updateIdentityName(String id, String name);

  void softDelete(String id);

  /**
   * The only method here that takes an account id and the only one that declares
   * IllegalAccessException, like the account-scoped methods of the API client and key managers.
   */
  void deleteApiClientsAndApiKeys(long accountId) throws IllegalAccessException;
}
