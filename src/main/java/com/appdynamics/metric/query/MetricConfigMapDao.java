/*
 * Reads and deletes rows of the metric_config_map table through native SQL run on the injected
 * entity manager, mapping result rows onto MetricConfigMapEntity. The error lookups pick ERROR
 * rows under the ERRORS tree root, split by whether their metric also has a BUSINESS_TRANSACTION
 * row. The APP_INFRA_PERF lookups flush only on commit, add a timeout hint when request timeouts
 * are enabled, and declare the table as their query space. Batch deletion pairs a LIMIT-bounded
 * delete with an existence check, which can be called in turn until it returns false.
 */
package com.appdynamics.metric.query;

import com.appdynamics.db.JPADao;
import com.appdynamics.platform.RequestOrigin;
import com.appdynamics.platform.apm.db.IMetricConfigMapDao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.entity.MetricConfigMapEntity;

import java.math.BigInteger;
import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;

import org.hibernate.SQLQuery;

/**
 * MetricConfigMapDao class, DAO for {@link MetricConfigMapEntity}
 */
public class MetricConfigMapDao extends JPADao<Long, MetricConfigMapEntity> implements IMetricConfigMapDao
{
    /**
     * Keeps ERROR rows for the given ids only when their metric_id has no BUSINESS_TRANSACTION row
     * under ERRORS; the subquery is correlated on f.metric_id = mcme.metric_id.
     */
    private static final String QUERY_ERROR_ADD_METRIC_IDS_FOR_COMPONENT =
            "select * from metric_config_map as mcme where mcme.tree_root_type = 'ERRORS' "
            + "AND mcme.config_entity_type = 'ERROR' AND mcme.config_entity_id IN (:entityIds) " +
                    "AND mcme.metric_id NOT IN ( select f.metric_id from metric_config_map as f " +
                    "where f.tree_root_type='ERRORS' AND f.config_entity_type='BUSINESS_TRANSACTION' AND " +
                    "f.metric_id = mcme.metric_id)";

    /**
     * The reverse of the component query: ERROR rows for the given ids are kept only when their
     * metric also has a BUSINESS_TRANSACTION row under ERRORS for :btId.
     */
    private static final String QUERY_ERROR_ADD_METRIC_IDS_FOR_BT =
            "select * from metric_config_map as mcme where mcme.tree_root_type = 'ERRORS' "
                    + "AND mcme.config_entity_type = 'ERROR' AND mcme.config_entity_id IN (:entityIds) " +
                    "AND mcme.metric_id IN ( select f.metric_id from metric_config_map as f " +
                    "where f.tree_root_type='ERRORS' AND f.config_entity_type='BUSINESS_TRANSACTION' AND f.config_entity_id= :btId AND " +
                    "f.metric_id = mcme.metric_id)";

    /**
     * No id filter on the ERROR rows here, so every ERROR row whose metric appears among the
     * BUSINESS_TRANSACTION rows for :btId is returned.
     */
    private static final String QUERY_ERROR_ADD_IDS_FOR_BT =
            "select * from metric_config_map as mcme where mcme.tree_root_type = 'ERRORS' "
                    + "AND mcme.config_entity_type = 'ERROR' " +
                    "AND mcme.metric_id IN ( select f.metric_id from metric_config_map as f where f.tree_root_type='ERRORS' " +
                    "AND f.config_entity_type='BUSINESS_TRANSACTION' AND f.config_entity_id= :btId ) ";

    private static final String QUERY_BY_ENTITY_TYPE_AND_ENTITY_ID_FOR_APP_INFRA_PERF_ROOT = "select * from metric_config_map "
            + "where tree_root_type = 'APP_INFRA_PERF' AND config_entity_type = :entityType AND config_entity_id = :entityId ";

    private static final String QUERY_BY_ENTITY_TYPE_FOR_APP_INFRA_PERF_ROOT = "select * from metric_config_map "
            + "where tree_root_type = 'APP_INFRA_PERF' AND config_entity_type = :entityType ";

    private static final String WHERE = " WHERE ";
    private static final String AND = " AND ";
    private static final String LIMIT = "LIMIT";
    /**
     * Expands to "LIMIT :LIMIT", so the bind parameter is named LIMIT, which is the name
     * batchDeleteByEntityId binds.
     */
    private static final String LIMIT_BIND = LIMIT + " :" + LIMIT;
    private static final String LIMIT_1 = "LIMIT 1 ";
    private static final String DELETE_FROM_PREFIX = "DELETE FROM ";
    private static final String SELECT_PREFIX = "SELECT metric_id FROM ";
    private static final String SELECT_EXIST_PREFIX = "SELECT EXISTS (";
    private static final String CONFIG_ENTITY_TYPE_FIELD = "CONFIG_ENTITY_TYPE";
    /**
     * Parameter names equal the column names, so the bind text becomes "CONFIG_ENTITY_TYPE =
     * :CONFIG_ENTITY_TYPE".
     */
    private static final String CONFIG_ENTITY_TYPE_FIELD_PARAM = CONFIG_ENTITY_TYPE_FIELD;
    private static final String CONFIG_ENTITY_TYPE_EQUALS_BIND =
            CONFIG_ENTITY_TYPE_FIELD + " = :" + CONFIG_ENTITY_TYPE_FIELD_PARAM;
    private static final String CONFIG_ENTITY_ID_FIELD = "CONFIG_ENTITY_ID";
    private static final String CONFIG_ENTITY_ID_FIELD_PARAM = CONFIG_ENTITY_ID_FIELD;
    private static final String CONFIG_ENTITY_ID_EQUALS_BIND =
            CONFIG_ENTITY_ID_FIELD + " = :" + CONFIG_ENTITY_ID_FIELD_PARAM;
    private static final String METRIC_CONFIG_MAP_TABLE_NAME = "metric_config_map";
    /**
     * Builds "DELETE FROM metric_config_map WHERE CONFIG_ENTITY_TYPE = :CONFIG_ENTITY_TYPE AND
     * CONFIG_ENTITY_ID = :CONFIG_ENTITY_ID LIMIT :LIMIT", which needs a database that accepts
     * LIMIT on DELETE.
     */
    private static final String DELETE_BY_MACHINE_ID_QUERY = DELETE_FROM_PREFIX + METRIC_CONFIG_MAP_TABLE_NAME + WHERE + CONFIG_ENTITY_TYPE_EQUALS_BIND
            + AND + CONFIG_ENTITY_ID_EQUALS_BIND + " " + LIMIT_BIND;

    /**
     * Wraps a one-row select in SELECT EXISTS (...), so the query yields a single 1 or 0 instead
     * of rows.
     */
    private static final String SELECT_EXIST_BY_MACHINE_ID = SELECT_EXIST_PREFIX + SELECT_PREFIX + METRIC_CONFIG_MAP_TABLE_NAME
            + WHERE + CONFIG_ENTITY_TYPE_EQUALS_BIND + AND + CONFIG_ENTITY_ID_EQUALS_BIND + " " + LIMIT_1 + " ) ";

    @Inject @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
    public MetricConfigMapDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }


    @Override
    public List<MetricConfigMapEntity> getByBTAndEntityIds(long btId, Collection<Long> entityIds)
    {
        // Passing the entity class makes each returned row map onto MetricConfigMapEntity; the
        // collection bound to :entityIds is expanded into the IN list.
        Query query = getEntityManager().createNativeQuery(
                QUERY_ERROR_ADD_METRIC_IDS_FOR_BT, MetricConfigMapEntity.class);
        query.setParameter("btId", btId);
        query.setParameter("entityIds", entityIds);
        return (List<MetricConfigMapEntity>) query.getResultList();
    }

    @Override
    public List<MetricConfigMapEntity> getByEntityIds(Collection<Long> entityIds)
    {
        Query query = getEntityManager().createNativeQuery(
                QUERY_ERROR_ADD_METRIC_IDS_FOR_COMPONENT, MetricConfigMapEntity.class);
        query.setParameter("entityIds", entityIds);
        return (List<MetricConfigMapEntity>) query.getResultList();
    }

    @Override
    public List<MetricConfigMapEntity> getErrorADDIdsForBT(long btId)
    {
        Query query = getEntityManager().createNativeQuery(QUERY_ERROR_ADD_IDS_FOR_BT,
                MetricConfigMapEntity.class);
        query.setParameter("btId", btId);
        return  (List<MetricConfigMapEntity>) query.getResultList();
    }


    @Override
    public List<MetricConfigMapEntity> getByEntityTypeAndEntityIdForAppInfraTreeRootType(
            EntityType entityType, long entityId) {
        Query query = getEntityManager().createNativeQuery(
                QUERY_BY_ENTITY_TYPE_AND_ENTITY_ID_FOR_APP_INFRA_PERF_ROOT, MetricConfigMapEntity.class);
        // Binds the enum's toString text, while the delete and exists methods bind name().
        query.setParameter("entityType", entityType.toString());
        query.setParameter("entityId", entityId);
        // With COMMIT flush mode, pending changes in the persistence context are not flushed
        // before this query, so edits not yet flushed in the same transaction are not seen.
        query.setFlushMode(FlushModeType.COMMIT);
        setQueryTimeOut(query);
        // Without a declared query space, Hibernate treats a native query as touching every table.
        invalidateSpecificCache(query);
        return (List<MetricConfigMapEntity>) query.getResultList();
    }

    @Override
    public List<MetricConfigMapEntity> getByEntityTypeForAppInfraTreeRootType(
            EntityType entityType) {
        Query query = getEntityManager().createNativeQuery(
                QUERY_BY_ENTITY_TYPE_FOR_APP_INFRA_PERF_ROOT, MetricConfigMapEntity.class);
        query.setParameter("entityType", entityType.toString());
        query.setFlushMode(FlushModeType.COMMIT);
        setQueryTimeOut(query);
        invalidateSpecificCache(query);
        return (List<MetricConfigMapEntity>) query.getResultList();
    }

    @Override
    public int batchDeleteByEntityId(EntityType entityType, long entityId, int batchSize) {

        // executeUpdate needs an active transaction; the returned count is the rows removed in
        // this batch, at most batchSize.
        Query query = emProvider.get().createNativeQuery(DELETE_BY_MACHINE_ID_QUERY);
        query.setParameter(CONFIG_ENTITY_TYPE_FIELD_PARAM, entityType.name());
        query.setParameter(CONFIG_ENTITY_ID_FIELD_PARAM, entityId);
        query.setParameter(LIMIT, batchSize);
        invalidateSpecificCache(query);
        int numUpdated = query.executeUpdate();
        return numUpdated;
    }

    @Override
    public boolean moreRecordExistsToDeleteForMachine(EntityType entityType, long entityId) {
        Query query = emProvider.get().createNativeQuery(SELECT_EXIST_BY_MACHINE_ID);
        query.setParameter(CONFIG_ENTITY_TYPE_FIELD_PARAM, entityType.name());
        query.setParameter(CONFIG_ENTITY_ID_FIELD_PARAM, entityId);
        // The cast assumes the driver returns the EXISTS value as BigInteger; 1 gives true and 0
        // gives false.
        BigInteger recordExists = (BigInteger) query.getSingleResult();
        return recordExists.intValue() > 0;
    }

    /**
     * unwrap only works when the JPA provider is Hibernate; any other provider makes it throw a
     * PersistenceException.
     */
    private void invalidateSpecificCache(Query query) {
        // no need to flush everything, just the table this query touches
        SQLQuery hibernateQuery = query.unwrap(SQLQuery.class);
        hibernateQuery.addSynchronizedQuerySpace(METRIC_CONFIG_MAP_TABLE_NAME);
    }

    /**
     * The hint is in milliseconds, so a flag of 30 seconds is sent as "30000"; when request
     * timeouts are disabled no hint is set at all.
     */
    private void setQueryTimeOut(Query query)
    {
        if(RequestOrigin.isRequestTimeOutEnabled()){
            query.setHint("javax.persistence.query.timeout",
                    "" + ControllerFlags.getInstance().getQueryTimeoutInSeconds() * 1000);
        }
    }
}
