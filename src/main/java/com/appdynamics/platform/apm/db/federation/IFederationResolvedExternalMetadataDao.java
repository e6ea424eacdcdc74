/*
 * Contract for the resolved external metadata store: one lookup by config key, entity id and type,
 * paged listing by config key, bulk delete by entity ids, and batch name updates, the last two
 * declaring ServerException.
 */
package com.appdynamics.platform.apm.db.federation;

import com.appdynamics.apm.federation.api.FederationEntityStatus;
import com.appdynamics.db.IJPADao;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.federation.FederationResolvedExternalMetadataEntity;

import java.util.Collection;
import java.util.List;

public interface IFederationResolvedExternalMetadataDao extends IJPADao<Long, FederationResolvedExternalMetadataEntity> {
    /**
     * The implementation returns null when nothing matches.
     */
    FederationResolvedExternalMetadataEntity findFederatedMetadataByUniqueKeyset(String federationConfigKey, String federatedEntityId, EntityType type);

    List<FederationResolvedExternalMetadataEntity> findEntitiesByFederationConfigKey(String federationConfigKey, int offset, int limit);

    int deleteFederatedMetadata(EntityType entityType, List<String> entityIds, String federationConfigKey) throws ServerException;

    void updateFederatedEntityNameInBatch(Collection<FederationEntityStatus> entityStatuses, String federationConfigKey) throws ServerException;
}
