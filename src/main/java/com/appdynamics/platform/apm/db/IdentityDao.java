/*
 * Wraps IdentityEntity persistence so that soft-deleted rows are treated as absent. findById,
 * findAll and batchFindById each drop rows whose deleted flag is set, and findByMappedEntityId
 * does the same for its lookup. softDelete marks the flag and writes it through update, and direct
 * delete is refused. deleteByMappedEntityId reuses findByMappedEntityId, so it only acts on
 * identities that lookup would return.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.IdentityEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

@Singleton
public class IdentityDao extends JPADao<Long, IdentityEntity> {

    private static final String MAPPED_ENTITY_ID = "mappedEntityId";

    /**
     * JPQL; the :mappedEntityId parameter name must match MAPPED_ENTITY_ID.
     */
    private static final String GET_IDENTITY_ENTITY_BY_IDENTITY_ID = "select i from IdentityEntity i where i.mappedEntityId = :mappedEntityId";

    @Inject
    public IdentityDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    /**
     * More than one identity entity can have the same mappedEntityId.
     * This method returns the first result if it is not deleted.
     *
     * @param mappedEntityId
     */
    public Optional<IdentityEntity> findByMappedEntityId(String mappedEntityId) {
        Query query = emProvider.get().createQuery(GET_IDENTITY_ENTITY_BY_IDENTITY_ID);
        query.setParameter(MAPPED_ENTITY_ID, mappedEntityId);
        List<IdentityEntity> results = query.getResultList();

        // Only the first row is checked. If rows [deleted A, live B] come back, the result is
        // absent even though B is live, and the query sets no ordering.
        if (results.isEmpty() || results.get(0).isDeleted()) {
            return Optional.absent();
        }

        return Optional.of(results.get(0));
    }

    @Override
    public IdentityEntity findById(Long pk) {
        IdentityEntity identityEntity = super.findById(pk);
        // A soft-deleted row is reported as null, the same as a missing key.
        if (identityEntity != null && identityEntity.isDeleted()) {
            return null;
        }
        return identityEntity;
    }

    @Override
    public List<IdentityEntity> findAll() {
        List<IdentityEntity> identityEntities = super.findAll();
        return filterOutSoftDeleted(identityEntities);
    }

    @Override
    public List<IdentityEntity> batchFindById(List<Long> list, boolean defaultReadUncommitedMode) {
        List<IdentityEntity> identityEntities = super.batchFindById(list, defaultReadUncommitedMode);
        return filterOutSoftDeleted(identityEntities);
    }

    /**
     * Package-private; the row stays in the table, and every finder here then hides it.
     */
    void softDelete(IdentityEntity entity) {
        entity.setDeleted(true);
        update(entity);
    }

    /**
     * NOTE: Intentionally unsupported - {@link IdentityEntity}'s must be soft deleted
     * @param entity
     */
    @Override
    public void delete(IdentityEntity entity) {
        // Removal must go through softDelete.
        throw new UnsupportedOperationException("Cannot delete an IdentityEntity directly");
    }

    private List<IdentityEntity> filterOutSoftDeleted(List<IdentityEntity> identityEntities) {
        List<IdentityEntity> filteredOutDeletedIdentities = Lists.newArrayList();
        for (IdentityEntity identityEntity : identityEntities) {
            if (!identityEntity.isDeleted()) {
                filteredOutDeletedIdentities.add(identityEntity);
            }
        }
        return filteredOutDeletedIdentities;
    }

    /**
     * Method removes, for each mapped entity id in the list, the identity found for it.
     *
     * @param tierIDs
     */
    public void deleteByMappedEntityId(List<String> tierIDs) {
        // Each id is looked up separately, and the match is removed through the EntityManager, not
        // through delete(), which throws. Ids with no match, or whose first match is soft-deleted,
        // are skipped.
        tierIDs.forEach(tierId -> {
            Optional<IdentityEntity> entity = findByMappedEntityId(tierId);
            if (entity.isPresent()) {
                emProvider.get().remove(entity.get());
            }
        });
    }
}
