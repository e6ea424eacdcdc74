/*
 * Tracks a config-change timestamp row per application for analytics type-conversion configs, read
 * by application id and written through an upsert. The upsert first queries the application's
 * rows, then either builds a new entity from a DTO and persists it through the inherited create,
 * or runs a bulk JPQL update of configChangeTimestamp. The read method reports a row only when
 * exactly one exists for the application.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionTimestampConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AnalyticsBTTypeConversionTimestampConfigEntity;

import java.util.List;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class AnalyticsBTTypeConversionTimestampConfigDao extends JPADao<Long,AnalyticsBTTypeConversionTimestampConfigEntity> implements IAnalyticsBTTypeConversionTimestampConfigDao {
    /**
     * Selects by application id only; the account is not part of the lookup.
     */
    private static final String GET_BT_TYPE_CONVERSION_CONFIGS_TIMESTAMP_QUERY = "select e from AnalyticsBTTypeConversionTimestampConfigEntity e where e.applicationId = :appId";
    private static final String UPDATE_TIMESTAMP_FOR_BT_TYPE_CONVERSION_CONFIGS_QUERY = "update AnalyticsBTTypeConversionTimestampConfigEntity set configChangeTimestamp = :timestamp where applicationId = :appId and accountId = :accountId";

    @Inject
    public AnalyticsBTTypeConversionTimestampConfigDao(Provider<EntityManager> emProvider)
    {
        super(emProvider);
    }

    @Override
    public Optional<AnalyticsBTTypeConversionTimestampConfigEntity> getTimestampedTypeConversionForApp(Long appId) {
        Query query = getEntityManager().createQuery(GET_BT_TYPE_CONVERSION_CONFIGS_TIMESTAMP_QUERY);
        query.setParameter("appId", appId);
        List<AnalyticsBTTypeConversionTimestampConfigEntity> results = query.getResultList();
        // Zero rows and more than one row both give Optional.empty().
        return results != null && results.size() == 1 ? Optional.of(results.get(0)) : Optional.empty();
    }

    @Override
    public void createOrUpdateAnalyticsBTTypeConfigChangeTimestamp(long applicationId, long accountId, long timestamp) throws IllegalObjectStateException {
        Query query = getEntityManager().createQuery(GET_BT_TYPE_CONVERSION_CONFIGS_TIMESTAMP_QUERY);
        query.setParameter("appId", applicationId);

        List results = query.getResultList();

        // The existence check uses applicationId alone while the update also filters on accountId,
        // so when the application's row holds a different account id the update changes nothing.
        if (results != null && results.isEmpty()) {
                createConfig(applicationId, accountId, timestamp);
            } else {
                updateConfig(applicationId, accountId, timestamp);
            }

    }

    /**
     * The DTO is filled first and copied into the entity through fromDTO before the inherited
     * create persists it.
     */
    private void createConfig(long applicationId, long accountId, long timestamp) throws IllegalObjectStateException {
        AnalyticsBTTypeConversionTimestampConfig timestampDTO = new AnalyticsBTTypeConversionTimestampConfig();
        AnalyticsBTTypeConversionTimestampConfigEntity timestampEntity = new AnalyticsBTTypeConversionTimestampConfigEntity();
        timestampDTO.setApplicationId(applicationId);
        timestampDTO.setConfigChangeTimestamp(timestamp);
        timestampDTO.setAccountId(accountId);
        timestampEntity.fromDTO(timestampDTO, getEntityManager());
        create(timestampEntity);
    }

    /**
     * Bulk update: it bypasses the persistence context, so an entity already loaded for this
     * application keeps its old timestamp in memory, and the updated row count is ignored.
     */
    private void updateConfig(long applicationId, long accountId, long timestamp) {
        Query updateQuery = getEntityManager().createQuery(UPDATE_TIMESTAMP_FOR_BT_TYPE_CONVERSION_CONFIGS_QUERY);
        updateQuery.setParameter("timestamp", timestamp);
        updateQuery.setParameter("appId", applicationId);
        updateQuery.setParameter("accountId", accountId);
        updateQuery.executeUpdate();
    }
}
