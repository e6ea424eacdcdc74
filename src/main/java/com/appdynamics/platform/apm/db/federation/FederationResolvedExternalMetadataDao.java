/*
 * Reads and writes resolved metadata rows for federated entities, keyed by federation config key,
 * entity id and entity type. The lookups and the delete go through the EntityManager from the
 * injected provider, with Hibernate query-cache hints on one shared region. The batch name update
 * runs plain JDBC on the injected DataSource, outside the persistence context. Empty or null
 * inputs return before any database work.
 */
package com.appdynamics.platform.apm.db.federation;

import com.appdynamics.apm.federation.api.FederationEntityStatus;
import com.appdynamics.db.JPADao;
import com.appdynamics.platform.ControllerDataSource;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.federation.FederationResolvedExternalMetadataEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.sql.DataSource;

import org.apache.commons.collections.CollectionUtils;

public class FederationResolvedExternalMetadataDao extends JPADao<Long, FederationResolvedExternalMetadataEntity> implements IFederationResolvedExternalMetadataDao {
    private static final String FIND_FEDERATED_META_DATA_BY_FEDERATION_CONFIG_KEY_AND_ENTITY_ID =
            "select e from FederationResolvedExternalMetadataEntity e where " +
                    " e.federationConfigKey = :federation_config_key and " +
                    " e.federatedEntityId = :federated_entity_id and " +
                    " e.entityType = :entity_type ";

    /**
     * Native SQL, so it names the table and columns directly and compares entity_type with the
     * enum's string form; the IN list is expanded from a bound collection.
     */
    private static final String DELETE_FEDERATION_METADATA_BY_UNIQUE_KEY = "delete e from federated_entity_metadata e"
            + " where e.entity_type = :entityType and e.federation_config_key = :federationConfigKey and e.federated_entity_id in (:entityIds)";

    /**
     * Positional placeholders in the order resolved name, last-seen time, entity type, entity id,
     * config key; the batch update binds them in exactly that order.
     */
    private static final String UPDATE_FEDERATION_NAME_BY_UNIQUE_KEY = "update federated_entity_metadata set resolved_name=?," +
            " last_seen_timestamp=? where entity_type=? and federated_entity_id=? and federation_config_key=?";

    private static final String FIND_ALL_ENTITIES_BY_FEDERATION_CONFIG_KEY = "select e from FederationResolvedExternalMetadataEntity e where e.federationConfigKey = :federationConfigKey";

    /**
     * Used only by the batch name update, which needs a raw JDBC connection rather than the
     * EntityManager.
     */
    private DataSource dataSource;

    @Inject
    public FederationResolvedExternalMetadataDao(Provider<EntityManager> emProvider, @ControllerDataSource DataSource dataSource) {
        super(emProvider);
        this.dataSource = dataSource;
    }

    @Override
    public FederationResolvedExternalMetadataEntity findFederatedMetadataByUniqueKeyset(String federationConfigKey, String federatedEntityId, EntityType type) {
        TypedQuery<FederationResolvedExternalMetadataEntity> query = getEntityManager().createQuery(FIND_FEDERATED_META_DATA_BY_FEDERATION_CONFIG_KEY_AND_ENTITY_ID, FederationResolvedExternalMetadataEntity.class);
        query.setParameter("federation_config_key", federationConfigKey);
        query.setParameter("federated_entity_id", federatedEntityId);
        query.setParameter("entity_type", type);

        // COMMIT flush mode stops pending changes from being flushed before the query runs, so
        // unflushed edits in the current persistence context may not show in the result.
        query.setFlushMode(FlushModeType.COMMIT);
        // Marks the result cacheable in the Hibernate query cache under a named region that the
        // other queries here also use.
        query.setHint(org.hibernate.annotations.QueryHints.CACHEABLE, true);
        query.setHint(org.hibernate.annotations.QueryHints.CACHE_REGION, "custom.FederationMetaDataRegion");

        List<FederationResolvedExternalMetadataEntity> results = query.getResultList();

        // No match yields null rather than an exception; with several matches the first row is
        // returned, and the query sets no ordering.
        if (results.isEmpty()) {
            return null;
        } else {
            return results.get(0);
        }
    }

    @Override
    public List<FederationResolvedExternalMetadataEntity> findEntitiesByFederationConfigKey(String federationConfigKey, int offset, int limit) {
        // A null key returns an empty list without touching the database.
        if (federationConfigKey == null) {
            return Collections.emptyList();
        }
        Query query = getEntityManager().createQuery(FIND_ALL_ENTITIES_BY_FEDERATION_CONFIG_KEY);
        // Paging window: for example, offset 20 and limit 10 returns at most ten rows, starting
        // with the twenty-first match.
        query.setFirstResult(offset);
        query.setMaxResults(limit);
        query.setParameter("federationConfigKey", federationConfigKey);

        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint(org.hibernate.annotations.QueryHints.CACHEABLE, true);
        query.setHint(org.hibernate.annotations.QueryHints.CACHE_REGION, "custom.FederationMetaDataRegion");
        List resultList = query.getResultList();

        // The raw List comes from an untyped Query; a null result is turned into an empty list.
        return resultList == null ? Collections.emptyList() : resultList;
    }

    @Override
    public int deleteFederatedMetadata(EntityType entityType, List<String> entityIds, String federationConfigKey) throws ServerException {
        int deletedFederatedMetadataCount = 0;
        // CollectionUtils.isEmpty treats null and empty alike, so either one returns 0 without
        // issuing the delete.
        if (!CollectionUtils.isEmpty(entityIds)) {
            Query query = getEntityManager().createNativeQuery(DELETE_FEDERATION_METADATA_BY_UNIQUE_KEY);
            query.setParameter("federationConfigKey", federationConfigKey);
            query.setParameter("entityType", entityType.toString());
            query.setParameter("entityIds", entityIds);

            query.setFlushMode(FlushModeType.COMMIT);
            query.setHint(org.hibernate.annotations.QueryHints.CACHEABLE, true);
            query.setHint(org.hibernate.annotations.QueryHints.CACHE_REGION, "custom.FederationMetaDataRegion");

            // executeUpdate returns the number of rows removed and, under JPA, needs an active
            // transaction.
            deletedFederatedMetadataCount = query.executeUpdate();
        }
        return deletedFederatedMetadataCount;
    }

    @Override
    public void updateFederatedEntityNameInBatch(Collection<FederationEntityStatus> entityStatuses, String federationConfigKey) throws ServerException {
        // Null or empty input returns without opening a connection.
        if (CollectionUtils.isEmpty(entityStatuses)) {
            return;
        }

        try (Connection connection = dataSource.getConnection();
             PreparedStatement preparedStatement = connection.prepareStatement(UPDATE_FEDERATION_NAME_BY_UNIQUE_KEY)) {

            for (FederationEntityStatus entry : entityStatuses) {
                preparedStatement.setString(1, entry.getName());
                // The clock is read for each entry, so rows in one batch can carry slightly
                // different last-seen times in epoch milliseconds.
                preparedStatement.setLong(2, System.currentTimeMillis());
                preparedStatement.setString(3, entry.getEntityType());
                preparedStatement.setString(4, entry.getEntityId());
                preparedStatement.setString(5, federationConfigKey);
                preparedStatement.addBatch();
            }

            // All queued updates go to the database in one executeBatch call; an entry whose key
            // matches no row updates nothing and raises no error.
            preparedStatement.executeBatch();
        } catch (SQLException e) {
            // Any SQLException is rethrown as InternalServerException, with the whole input
            // collection in its message.
            throw new InternalServerException("Failed to update names for federation entities: " + entityStatuses, e);
        }
    }
}
