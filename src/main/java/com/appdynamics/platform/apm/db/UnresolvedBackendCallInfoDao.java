/*
 * Reads, counts and bulk-updates backend call records through JPA, returning whole entities, bare
 * ids or positional Object[] rows. Most query methods take an EntityManager from the inherited
 * provider, build one HQL or native SQL query from a constant or inline string, bind named
 * parameters and run it. A backend counts as unresolved when it has neither an
 * applicationComponent nor an applicationComponentNode. Many queries also split rows by their
 * discovered value: DISCOVERED, OVERFLOW or FEDERATED_DISCOVERY. Native queries are unwrapped to
 * Hibernate's SQLQuery to type their columns and to declare an empty synchronized query space, and
 * several reads use COMMIT flush mode, so pending session changes are not flushed before them. The
 * count and getCounts overrides give backend totals per controller, application or account for
 * metering.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.apm.backend.UnresolvedBackendFilterInfo;
import com.appdynamics.db.JPADao;
import com.appdynamics.limits.EntityState;
import com.appdynamics.limits.MeteredEntityDao;
import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.lang.ArrayUtils;
import org.hibernate.SQLQuery;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;

/**
 * Bound as a Guice singleton, so one instance serves every caller. It keeps no per-call state and
 * asks the inherited provider for an EntityManager inside each query method, so each query runs
 * against whatever EntityManager the provider yields at call time.
 */
@Singleton
public class UnresolvedBackendCallInfoDao extends JPADao<Long, UnresolvedBackendCallInfoEntity> implements MeteredEntityDao {

    /**
     * Keyset paging query. It returns ids of backends attached to neither a node nor a component,
     * created strictly before :ts and with an id strictly above :startId, in ascending order.
     * Passing the largest id of one page as the next :startId walks the table without repeats.
     */
    private static final String FIND_UNRESOLVED_BACKEND_IDS_CREATED_BEFORE_TIMESTAMP =
            "select e.id from UnresolvedBackendCallInfoEntity e "
                    + "where e.createdOn < :ts  and e.id > :startId  "
                    + "and e.applicationComponentNode is null  "
                    + "and e.applicationComponent is null  ORDER BY e.id ASC";

    /**
     * Matches on application, exit type and the exact identifier-properties string, and only on
     * DISCOVERED rows; the OVERFLOW query below differs only in that literal.
     */
    private static final String FIND_UNIQUE_UNRESOLVED_CALL_BY_RESOLUTION_INFO =
            "select e from UnresolvedBackendCallInfoEntity e where "
                    + "e.application.id = :applicationId and "
                    + "e.exitPointType = :exitPointType and "
                    + "e.identifierProperties = :identifierProperties and "
                    + "e.discovered = 'DISCOVERED'";

    private static final String FIND_UNIQUE_UNRESOLVED_OVERFLOW_BY_RESOLUTION_INFO =
            "select e from UnresolvedBackendCallInfoEntity e where "
                    + "e.application.id = :applicationId and "
                    + "e.exitPointType = :exitPointType and "
                    + "e.identifierProperties = :identifierProperties and "
                    + "e.discovered = 'OVERFLOW'";

    /**
     * Has no resolution or discovered filter, so rows attached to tiers or nodes and federated
     * rows are returned too.
     */
    private static final String FIND_ALL_BACKENDS_BY_APPLICATION =
            "select e from UnresolvedBackendCallInfoEntity e where "
                    + "e.application.id = :applicationId ";

    /**
     * Native SQL over table and column names rather than the entity model. It drops rows attached
     * to a tier or node and rows discovered by federation, and returns id/application_id pairs
     * that are read by position.
     */
    private static final String FIND_ALL_UNRESOLVED_BACKENDS_BY_APPLICATION_IDS =
            "select id, application_id from unresolved_backend_call_info "
            + " where application_component_node_id is NULL and "
            + " application_component_id is NULL and "
            + " discovered != 'FEDERATED_DISCOVERY' and application_id IN (:appIds)";
    
    /**
     * The account check goes through application.account, so ids that belong to another account
     * are dropped from the result rather than rejected.
     */
    private static final String FIND_BACKENDS_FILTERED_BY_ACCOUNT_ID =
            "select b from UnresolvedBackendCallInfoEntity b where b.id IN (:backend_ids) and b.application.account.id = :account_id";
    
    /**
     * Keeps unattached rows of one application but excludes FEDERATED_DISCOVERY; the next constant
     * applies the same attachment filter and keeps only FEDERATED_DISCOVERY.
     */
    private static final String FIND_UNRESOLVED_CALLS_BY_APPLICATION =
            "select e from UnresolvedBackendCallInfoEntity e where "
                    + "e.application.id = :applicationId and "
                    + "e.applicationComponent IS NULL and "
                    + "e.applicationComponentNode IS NULL and "
                    + "e.discovered != 'FEDERATED_DISCOVERY'";
    
    private static final String FIND_RESOLVED_CALLS_TO_FEDERATED_BACKEND =
            "select e from UnresolvedBackendCallInfoEntity e where "
                    + "e.application.id = :applicationId and "
                    + "e.applicationComponent IS NULL and "
                    + "e.applicationComponentNode IS NULL and "
                    + "e.discovered = 'FEDERATED_DISCOVERY'";

    /**
     * Rows are [backend id, tier id of the node, exit type, exit subtype, identifier properties].
     * The second application check keeps only nodes whose tier lies in the same application.
     */
    private static final String FIND_BACKEND_CALLS_RESOLVED_TO_ONLY_NODES_FOR_APPLICATION =
            "select e.id, e.applicationComponentNode.applicationComponent.id, e.exitPointType, "
                    + "e.exitPointSubtype, "
                    + " e.identifierProperties from "
                    + " UnresolvedBackendCallInfoEntity e "
                    + " where e.application.id = :applicationId and "
                    + " e.applicationComponentNode IS NOT NULL and "
                    + " e.applicationComponentNode.applicationComponent.application.id = :applicationId";
    
    /**
     * Same row shape as the node query, except column 2 is the target application id; the != keeps
     * only nodes that sit in a different application.
     */
    private static final String FIND_BACKEND_CALLS_RESOLVED_TO_OTHER_APPS_FOR_APPLICATION =
            "select e.id, e.applicationComponentNode.applicationComponent.application.id, e.exitPointType, "
                    + "e.exitPointSubtype, "
                    + " e.identifierProperties from "
                    + " UnresolvedBackendCallInfoEntity e "
                    + " where e.application.id = :applicationId and "
                    + " e.applicationComponentNode IS NOT NULL and "
                    + " e.applicationComponentNode.applicationComponent.application.id != :applicationId";

    /**
     * Rows are [backend id, tier id, exit type, exit subtype, identifier properties], limited to
     * tiers of the same application.
     */
    private static final String FIND_BACKEND_CALLS_RESOLVED_TO_ONLY_COMPONENTS_FOR_APPLICATION =
            "select e.id, e.applicationComponent.id, e.exitPointType, e.exitPointSubtype, "
                    + "e.identifierProperties from "
                    + " UnresolvedBackendCallInfoEntity e "
                    + " where e.application.id = :applicationId and "
                    + " e.applicationComponent IS NOT NULL and "
                    + " e.applicationComponent.application.id = :applicationId";

    private static final String FIND_BACKEND_CALLS_RESOLVED_TO_COMPONENT =
            "select e from UnresolvedBackendCallInfoEntity e "
                    + "where e.applicationComponent.id = :componentId";

    private static final String FIND_BACKEND_CALLS_RESOLVED_TO_NODES_OF_COMPONENT =
            "select e from UnresolvedBackendCallInfoEntity e "
                    + "where e.applicationComponentNode.applicationComponent.id = :componentId";

    /**
     * The two IN lists filter independently, so a row matches when its identifier string is in one
     * list and its exit type is in the other, without pairing the two. Rows are [id, exit type,
     * identifier properties].
     */
    private static final String FIND_UNRESOLVED_CALLS_BY_IDENTIFIER_PROPS_FOR_APPLICATION = "select e.id, e.exitPointType, e.identifierProperties"
            + " from UnresolvedBackendCallInfoEntity e where "
            + " e.application.id = :applicationId AND "
            + "e.identifierProperties IN (:identifierProperties) AND "
            + "e.exitPointType IN (:exitPointTypes) ";

    /**
     * Resolved here means attached to a tier or a node. Only DISCOVERED rows with a positive
     * mergeMetricsCounter qualify.
     */
    private static final String FIND_ALL_RESOLVED_CALLS_WITH_METRIC_COUNTER =
            "select e.id from UnresolvedBackendCallInfoEntity e where "
                    + "(e.applicationComponent IS NOT NULL or e.applicationComponentNode IS NOT NULL) and "
                    + "e.discovered = 'DISCOVERED' and "
                    + "e.mergeMetricsCounter > 0";

    /**
     * Has no attachment check: any FEDERATED_DISCOVERY row with a positive counter qualifies.
     */
    private static final String FIND_ALL_RESOLVED_FEDERATION_CALLS_WITH_METRIC_COUNTER =
            "select e.id from UnresolvedBackendCallInfoEntity e where "
                    + "e.discovered = 'FEDERATED_DISCOVERY' and "
                    + "e.mergeMetricsCounter > 0";

    private static final String FIND_CALL_IDS =
            "select e from UnresolvedBackendCallInfoEntity e where e.id IN (:callIds)";

    /**
     * HQL bulk update; the versioned keyword makes Hibernate also increment the entity version. It
     * runs straight in the database and skips the persistence context, so entities already loaded
     * in the session keep their old timestamp.
     */
    private static final String BULK_SET_BACKEND_METRICS_DETECTED_TIMESTAMP =
            "update versioned UnresolvedBackendCallInfoEntity e set e.detectedBackendMetricsTimestamp = :timestamp "
                    + "where e.id IN (:backendIds)";

    private static final String FIND_ALL_UNRESOLVED_BACKEND_IDS =
            "select e.id from UnresolvedBackendCallInfoEntity e";

    /**
     * Native base id query handed to the DAO helper for filtering; it names the table, not the
     * entity.
     */
    private static final String FIND_ALL_BACKEND_IDS_NATIVE_SQL =
            "select e.id from unresolved_backend_call_info e";

    /**
     * The caller appends the sort direction, so this string must end with the ORDER BY column.
     */
    private static final String SORT_BACKENDS_BY_NAME_NATIVE_SQL =
            "select id from unresolved_backend_call_info where id IN (:entityIds) ORDER BY display_name";

    /**
     * Also ends open, because sortBackendsByType appends the direction and two tie-break columns.
     */
    private static final String SORT_BACKENDS_BY_TYPE_NATIVE_SQL =
            "select id from unresolved_backend_call_info where id IN (:entityIds) ORDER BY meta_info";
    
    private static final String COUNT_BACKENDS_PER_CONTROLLER_QUERY = 
            "select count(*) from UnresolvedBackendCallInfoEntity e";
    
    /**
     * Inner join on application plus GROUP BY, so accounts flagged deleted, and accounts with no
     * backends, get no row.
     */
    private static final String COUNT_BACKENDS_BY_ACCOUNT_QUERY =
            "select a.account.id, count(*) from UnresolvedBackendCallInfoEntity "
                    + "e join e.application a where a.account.deleted is false group by a.account.id";
    
    /**
     * Native projection read by position as [id, detected timestamp, created-on] in
     * convertObjectListToUnresolvedBackendFilterInfoMap, so this column order must match that
     * reader.
     */
    private static final String FIND_BACKENDS_FILTER_FIELDS_BY_ACCOUNT_ID =
            "select b.id, b.detected_backend_metrics_timestamp, b.created_on from unresolved_backend_call_info b "
                    + "join application on application.id = b.application_id "
                    + "where b.id in (:backend_ids) and application.account_id = :account_id";
    
    /**
     * Columns are typed by alias through addScalar and read by position in
     * findAllUnresolvedBackendsByIds; both depend on this order.
     */
    private static final String FIND_BACKEND_BY_IDS =
            "select id, application_id, application_component_id, application_component_node_id, "
                    + " discovered, display_name from unresolved_backend_call_info "
                    + " where id IN (:ids)";

    /**
     * Field-injected, so it is set only after the constructor returns;
     * filterUnresolvedBackendCallInfoEntities is the only method that uses it.
     */
    @Inject
    private AEntityDaoHelper daoHelper;

    /**
     * Hands the EntityManager provider to the superclass; the query methods read it back as the
     * inherited emProvider.
     */
    @Inject
    public UnresolvedBackendCallInfoDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    /**
     * Get all backends resolved to given components. 
     */
    public List<Long> findByComponents(final Set<Long> componentIDs) {
        // Matches only the direct tier link. Backends attached through a node of the tier are not
        // found here; findByNodes covers those. The raw list is cast unchecked to Long ids.
        final Query query = emProvider.get().createQuery("select e.id from "
                + "UnresolvedBackendCallInfoEntity e where e.applicationComponent.id IN (:componentIds)");
        query.setParameter("componentIds", componentIDs);

        return (List<Long>) query.getResultList();
    }

    /**
     * Get all backends resolved to given nodes. 
     */
    public Collection<Long> findByNodes(final Set<Long> nodeIds) {
        final Query query = emProvider.get().createQuery("select e.id from "
                + "UnresolvedBackendCallInfoEntity e where e.applicationComponentNode.id IN (:nodeIds)");
        query.setParameter("nodeIds", nodeIds);

        return (Collection<Long>) query.getResultList();
    }

    /**
     * Returns full entities attached directly to the tier, while the next method reaches the tier
     * through the node instead.
     */
    public List<UnresolvedBackendCallInfoEntity> findBackendCallsResolvedToComponent(final long componentId) {
        final Query query = emProvider.get().createQuery(FIND_BACKEND_CALLS_RESOLVED_TO_COMPONENT);
        query.setParameter("componentId", componentId);
        return (List<UnresolvedBackendCallInfoEntity>) query.getResultList();
    }

    public List<UnresolvedBackendCallInfoEntity> findBackendCallsResolvedToNodesOfComponent(final long componentId) {
        // The path applicationComponentNode.applicationComponent makes an implicit inner join, so
        // backends without a node never match.
        final Query query = emProvider.get().createQuery(FIND_BACKEND_CALLS_RESOLVED_TO_NODES_OF_COMPONENT);
        query.setParameter("componentId", componentId);
        return (List<UnresolvedBackendCallInfoEntity>) query.getResultList();
    }

    /**
     * This call gets all the backends associated with the application.
     * Note that we do not differentiate between resolved or unresolved backends in this call.
     */
    public List<UnresolvedBackendCallInfoEntity> findAllBackendsByApplication(final long applicationId) {
        final Query query = emProvider.get().createQuery(FIND_ALL_BACKENDS_BY_APPLICATION);
        query.setParameter("applicationId", applicationId);
        // Note: This one doesn't have updates to Entities. So it is safe to use 2nd Level as well.
        query.setHint("org.hibernate.cacheable", true);

        return (List<UnresolvedBackendCallInfoEntity>) query.getResultList();
    }

    /**
     * Find all backends by application ids.
     *
     * A map of application id to backend ids that belong to the application
     * will be returned.
     */
    public Map<Long, Set<Long>> findAllUnresolvedBackendsByApplicationIds(Collection<Long> applicationIds) {
        Map<Long, Set<Long>> resultMap = new HashMap<Long, Set<Long>>();
        // On null or empty input this returns a fresh mutable map without running the query, which
        // also keeps an empty IN list out of the SQL.
        if (applicationIds == null || applicationIds.isEmpty()) {
            return resultMap;
        }

        Query query = emProvider.get().createNativeQuery(FIND_ALL_UNRESOLVED_BACKENDS_BY_APPLICATION_IDS);
        query.setParameter("appIds", applicationIds);

        // Unwrapping to Hibernate's SQLQuery lets both columns be typed as Long. Without addScalar
        // the driver's own Number type could come back and the Long casts in the loop would fail.
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addScalar("id", LongType.INSTANCE);
        sqlQuery.addScalar("application_id", LongType.INSTANCE);

        // An empty query space keeps this query from flushing pending session changes.
        sqlQuery.addSynchronizedQuerySpace("");

        List<Object[]> rows = (List<Object[]>) query.getResultList();
        // Groups rows by application. For example, rows (7,1), (8,1), (9,2) give {1=[7,8], 2=[9]}.
        // Applications with no qualifying backend get no key.
        for (Object[] row : rows) {
            Long backendId = (Long)row[0];
            Long appId = (Long)row[1];
            if (!resultMap.containsKey(appId)) {
                resultMap.put(appId, new HashSet<Long>());
            }
            resultMap.get(appId).add(backendId);
        }
        return resultMap;
    }
    
    /**
     * Looks rows up by id alone, with no tier, node or discovered filter. Ids with no row are
     * absent, so the array can be shorter than the input, and it follows database order rather
     * than input order.
     */
    public UnresolvedBackendCallInfo[] findAllUnresolvedBackendsByIds(Collection<Long> ids) {
        Map<Long, Set<Long>> resultMap = new HashMap<Long, Set<Long>>();
        if (ids == null || ids.isEmpty()) {
            return new UnresolvedBackendCallInfo[0];
        }

        Query query = emProvider.get().createNativeQuery(FIND_BACKEND_BY_IDS);
        query.setParameter("ids", ids);

        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addScalar("id", LongType.INSTANCE);
        sqlQuery.addScalar("application_id", LongType.INSTANCE);
        sqlQuery.addScalar("application_component_id", LongType.INSTANCE);
        sqlQuery.addScalar("application_component_node_id", LongType.INSTANCE);
        sqlQuery.addScalar("discovered", StringType.INSTANCE);
        sqlQuery.addScalar("display_name", StringType.INSTANCE);

        // An empty query space keeps this query from flushing pending session changes.
        sqlQuery.addSynchronizedQuerySpace("");
        
        List<Object[]> rows = (List<Object[]>) query.getResultList();
        // Sized from the row count, so the loop fills every slot exactly once.
        UnresolvedBackendCallInfo[] infos = new UnresolvedBackendCallInfo[rows.size()];
        int index = 0;
        for (Object[] row : rows) {
            Long backendId = (Long)row[0];
            Long appId = (Long)row[1];
            Long tierId = (Long)row[2];
            Long nodeId = (Long)row[3];
            String discovered = (String)row[4];
            String displayName = (String)row[5];
            UnresolvedBackendCallInfo info = new UnresolvedBackendCallInfo();
            info.setId(backendId);
            info.setApplicationId(appId);
            info.setDiscovered(discovered);
            info.setDisplayName(displayName);
            // Tier and node ids are copied only when the column is non-null, which leaves the
            // DTO's defaults in place for unattached backends.
            if (tierId != null) {
                info.setApplicationComponentId(tierId);
            }
            if (nodeId != null) {
                info.setApplicationComponentNodeId(nodeId);
            }
            infos[index++] = info;
        }
        return infos;
    }
    
    /**
     * Get the entities for a given application and backend ids
     */
    public List<UnresolvedBackendCallInfoEntity> getExistingBackendsByApplicationId(
            final long applicationId, long... backendIds) {
        final Query query = emProvider.get().createQuery("select e from "
                + "UnresolvedBackendCallInfoEntity e where e.application.id = :applicationId "
                + " and e.id in (:ids)");
        query.setParameter("applicationId", applicationId);
        // The primitive varargs are boxed with ArrayUtils.toObject because a collection parameter
        // needs objects. An id that belongs to another application is not returned.
        query.setParameter("ids", Arrays.asList(ArrayUtils.toObject(backendIds)));
        // Note: This one doesn't have updates to Entities. So it is safe to use 2nd Level as well.
        query.setHint("org.hibernate.cacheable", true);
        return (List<UnresolvedBackendCallInfoEntity>) query.getResultList();
    }

    public List<UnresolvedBackendCallInfoEntity> getExistingBackendsBySha1OfIdentifierProperties(
            final long applicationId, final List<String> sha1OfIdentifierProperties) {
        // Looks rows up by the stored hash column instead of the full identifier string, scoped to
        // one application.
        final Query query = emProvider.get().createQuery("select e from "
                + "UnresolvedBackendCallInfoEntity e where e.application.id = :applicationId "
                + " and e.sha1OfIdentifierProperties in (:sha1OfIdentifierProperties)");
        query.setParameter("applicationId", applicationId);
        query.setParameter("sha1OfIdentifierProperties", sha1OfIdentifierProperties);
        // Note: This one doesn't have updates to Entities. So it is safe to use 2nd Level as well.
        query.setHint("org.hibernate.cacheable", true);
        return (List<UnresolvedBackendCallInfoEntity>) query.getResultList();
    }

    public List<UnresolvedBackendCallInfoEntity> findUnresolvedCallsByApplication(final long applicationId) {
        // Returns entities rather than ids for every unattached, non-federated backend of one
        // application.
        Query query =
                emProvider.get().createQuery(FIND_UNRESOLVED_CALLS_BY_APPLICATION);
        query.setParameter("applicationId", applicationId);
        // Note: This one doesn't have updates to Entities. So it is safe to use 2nd Level as well.
        query.setHint("org.hibernate.cacheable", true);

        return (List<UnresolvedBackendCallInfoEntity>) query.getResultList();
    }

    public List<UnresolvedBackendCallInfoEntity> findBackendsFilteredByAccountId(Set<Long> backendIds, long accountId) {
        Query query = emProvider.get().createQuery(FIND_BACKENDS_FILTERED_BY_ACCOUNT_ID);
        query.setParameter("backend_ids", backendIds);
        query.setParameter("account_id", accountId);

        return (List<UnresolvedBackendCallInfoEntity>) query.getResultList();
    }

    /**
     * Get all backends that have metric counters greater than 0.
     * Limit the response to the given limit.
     */
    public Set<Long> findAllResolvedCallsWithMetricCounter(int limit) {
        // setMaxResults with no ORDER BY caps the batch size but leaves to the database which
        // matching rows are picked; copying into a HashSet drops any order.
        Query query =
                emProvider.get().createQuery(FIND_ALL_RESOLVED_CALLS_WITH_METRIC_COUNTER).setMaxResults(limit);
        return new HashSet<Long>((List<Long>) query.getResultList());
    }

    /**
     * Get all backends that have federation metric counter greater than 0.
     * Limit the response to the given limit.
     */
    public Set<Long> findAllResolvedFederationCallsWithMetricCounter(int limit) {
        // Same capped and unordered batch as above, over federated rows.
        Query query =
                emProvider.get().createQuery(FIND_ALL_RESOLVED_FEDERATION_CALLS_WITH_METRIC_COUNTER).setMaxResults(limit);
        return new HashSet<Long>((List<Long>) query.getResultList());
    }

    /**
     * Find all entities with the callIds
     */
    public List<UnresolvedBackendCallInfoEntity> findCallIds(Collection<Long> callIds) {
        // Ids with no row are skipped, so the list can be shorter than callIds.
        Query query = emProvider.get().createQuery(FIND_CALL_IDS);
        query.setParameter("callIds", callIds);
        return query.getResultList();
    }

    /**
     * Bulk sets the given items with backendMetricsDetectedTimestamp value.
     */
    public int bulkSetBackendMetricsDetectedTimestamp(long timestamp, Set<Long> callIds) {
        // Returns the number of rows updated, which is less than callIds.size() when some ids have
        // no row.
        Query query = emProvider.get().createQuery(BULK_SET_BACKEND_METRICS_DETECTED_TIMESTAMP);
        query.setParameter("timestamp", timestamp);
        query.setParameter("backendIds", callIds);
        return query.executeUpdate();
    }

    public List<Object[]> findByIdentifierPropsForApplication(final Collection<String> identifierPropsList,
                                                              final Collection<TransactionExitPointType> exitTypes,
                                                              final long applicationId) {
        // Each Object[] is [id, exit type, identifier properties].
        final Query query = emProvider.get().createQuery(FIND_UNRESOLVED_CALLS_BY_IDENTIFIER_PROPS_FOR_APPLICATION);
        query.setParameter("identifierProperties", identifierPropsList);
        query.setParameter("exitPointTypes", exitTypes);
        query.setParameter("applicationId", applicationId);

        return (List<Object[]>)query.getResultList();
    }

    /**
     * At any Controller there can be only ONE "unique" UnresolvedBackendCallInfoEntity
     * with a given set of discovery (resolution) properties respectively ApplicationId,
     * ExitPointType, and IdentifierProperties.
     * If there is a result for the three the entity is returned, null otherwise.
     */
    public UnresolvedBackendCallInfoEntity findUniqueUnresolvedCallByResolutionInfo(final long applicationId,
                                                                                    final TransactionExitPointType
                                                                                                            exitPointType,
                                                                                    final String identifierPropertiesAsString) {
        final Query query = emProvider.get().createQuery(FIND_UNIQUE_UNRESOLVED_CALL_BY_RESOLUTION_INFO);
        query.setParameter("applicationId", applicationId);
        query.setParameter("exitPointType", exitPointType);
        query.setParameter("identifierProperties", identifierPropertiesAsString);

        // getResultList is used instead of getSingleResult, so zero matches give null rather than
        // NoResultException, and several matches give the first row in database order rather than
        // NonUniqueResultException.
        final List<UnresolvedBackendCallInfoEntity> resultList = (List<UnresolvedBackendCallInfoEntity>)query.getResultList();
        if (resultList.isEmpty()) {
            return null;
        } else {
            return resultList.get(0);
        }
    }

    /**
     * At any Controller there can be only ONE "unique" OVERFLOW UnresolvedBackendCallInfoEntity
     * with a given set of discovery (resolution) properties respectively ApplicationId,
     * ExitPointType, and IdentifierProperties.
     * If there is a result for the three the entity is returned, null otherwise.
     */
    public UnresolvedBackendCallInfoEntity findUniqueUnresolvedOverflowByResolutionInfo(final long applicationId,
                                                                                    final TransactionExitPointType
                                                                                                            exitPointType,
                                                                                    final String identifierPropertiesAsString) {
        // Same lookup and same null-on-empty handling as the DISCOVERED variant above, run against
        // OVERFLOW rows.
        final Query query = emProvider.get().createQuery(FIND_UNIQUE_UNRESOLVED_OVERFLOW_BY_RESOLUTION_INFO);
        query.setParameter("applicationId", applicationId);
        query.setParameter("exitPointType", exitPointType);
        query.setParameter("identifierProperties", identifierPropertiesAsString);

        final List<UnresolvedBackendCallInfoEntity> resultList = (List<UnresolvedBackendCallInfoEntity>)query.getResultList();
        if (resultList.isEmpty()) {
            return null;
        } else {
            return resultList.get(0);
        }
    }

    public List<Object[]> findBackendCallsResolvedToOnlyNodesForApplication(long applicationId) {
        // Each Object[] follows the column order of the node-resolution query constant.
        final Query query =
                emProvider.get().createQuery(FIND_BACKEND_CALLS_RESOLVED_TO_ONLY_NODES_FOR_APPLICATION);
        query.setParameter("applicationId", applicationId);
        return (List<Object[]>)query.getResultList();
    }

    public List<Object[]> findBackendCallsResolvedToOnlyComponentsForApplication(long applicationId) {
        final Query query =
                emProvider.get().createQuery(FIND_BACKEND_CALLS_RESOLVED_TO_ONLY_COMPONENTS_FOR_APPLICATION);
        query.setParameter("applicationId", applicationId);
        return (List<Object[]>)query.getResultList();
    }

    public List<Object[]> findBackendCallsResolvedToOtherAppsForApplication(long applicationId) {
        // Column 2 of each row holds the other application's id, not a tier id.
        final Query query =
                emProvider.get().createQuery(FIND_BACKEND_CALLS_RESOLVED_TO_OTHER_APPS_FOR_APPLICATION);
        query.setParameter("applicationId", applicationId);
        return (List<Object[]>)query.getResultList();
    }

    public List<Long> findUnresolvedCallsByApplicationIds(Set<Long> applicationIds) {
        // No resolution or discovered filter applies, so ids of attached and federated backends in
        // these applications are included as well.
        final Query query = emProvider.get().createQuery("select e.id from UnresolvedBackendCallInfoEntity e "
                + "where e.application.id IN (:applicationIds)");
        query.setParameter("applicationIds", applicationIds);
        return (List<Long>)query.getResultList();
    }

    public List<UnresolvedBackendCallInfoEntity> findBackendCallsResolvedToFederatedBackend(long applicationId) {
        // Returns the FEDERATED_DISCOVERY rows of the application that have neither a tier nor a
        // node.
        final Query query =
                emProvider.get().createQuery(FIND_RESOLVED_CALLS_TO_FEDERATED_BACKEND);
        query.setParameter("applicationId", applicationId);
        return (List<UnresolvedBackendCallInfoEntity>)query.getResultList();
    }

    public Map<Long, UnresolvedBackendFilterInfo> findBackendsFilterInfoByAccountId(Set<Long> backendIds, long accountId) {
        EntityManager entityManager = emProvider.get();
        Query query = entityManager.createNativeQuery(FIND_BACKENDS_FILTER_FIELDS_BY_ACCOUNT_ID);
        query.setParameter("backend_ids", backendIds);
        query.setParameter("account_id", accountId);
        // COMMIT flush mode plus the empty query space below stop pending session changes from
        // being flushed before this native read, so rows changed in this session but not yet
        // flushed are read as stored.
        query.setFlushMode(FlushModeType.COMMIT);

        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addSynchronizedQuerySpace("");

        return convertObjectListToUnresolvedBackendFilterInfoMap((List<Object[]>)query.getResultList());
    }

    /**
     * @param tuples Collection of objects in the following order: id, detected_backend_metrics_timestamp, createdOn
     */
    @VisibleForTesting
    Map<Long, UnresolvedBackendFilterInfo> convertObjectListToUnresolvedBackendFilterInfoMap(List<Object[]> tuples) {
        // ImmutableMap.Builder throws on a repeated key at build time; ids come from the primary
        // key, so each appears once. For example, tuple [42, null, 1700] becomes key 42 mapped to
        // info(42, null, 1700).
        ImmutableMap.Builder<Long, UnresolvedBackendFilterInfo> unresolvedBackendFilterInfoMapBuilder =
                ImmutableMap.builder();

        for (Object[] tuple : tuples) {
            // Values are read through Number because native results carry the driver's numeric
            // type. A null detected timestamp stays null, while a null created-on would throw
            // NullPointerException at the unboxing cast.
            long id = ((Number) tuple[0]).longValue();
            Long detectedBackendMetricsTimestamp = tuple[1] == null ? null : ((Number) tuple[1]).longValue();
            Long createdOnTimestamp = ((Number) tuple[2]).longValue();

            UnresolvedBackendFilterInfo unresolvedBackendFilterInfo =
                    new UnresolvedBackendFilterInfo(id, detectedBackendMetricsTimestamp, createdOnTimestamp);

            unresolvedBackendFilterInfoMapBuilder.put(id, unresolvedBackendFilterInfo);
        }

        return unresolvedBackendFilterInfoMapBuilder.build();
    }

    /**
     * Filter the backends and return the ids of backends matching the filtering criteria
     * @param entityIds The entityIds to filter on
     * @param filteringColumns The columns each containing a filtering criteria
     * @param filteringCriterias The filtering criterias
     * @return The entityIds matching the filtering criteria
     */
    public List<Long> filterUnresolvedBackendCallInfoEntities(List<Long> entityIds, List<DomainColumn> filteringColumns,
                                                              List<String> filteringCriterias) {
        // Delegates to the helper with the native all-ids query as the base set; this method adds
        // no account or application scoping.
        return daoHelper.filterIdsInEntities(FIND_ALL_BACKEND_IDS_NATIVE_SQL, entityIds,
                filteringColumns, filteringCriterias);
    }

    /**
     * Sorts a List of backend ids by name
     */
    public List<Long> sortBackendsByName(List<Long> backendIds, boolean ascendingOrder) {
        // With no ids it returns an immutable empty list without querying, so no empty IN list
        // reaches the SQL.
        if (backendIds.isEmpty()) {
            return Collections.emptyList();
        }

        StringBuilder sql = new StringBuilder(SORT_BACKENDS_BY_NAME_NATIVE_SQL);
        // Produces for example "... ORDER BY display_name DESC". Only one of two fixed keywords is
        // appended, never caller text.
        sql.append(ascendingOrder ? " ASC" : " DESC");

        Query query = emProvider.get().createNativeQuery(sql.toString());
        query.setParameter("entityIds", backendIds);

        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addScalar("id", LongType.INSTANCE);
        // The empty query space keeps this read from flushing pending session changes.
        sqlQuery.addSynchronizedQuerySpace("");

        return (List<Long>) query.getResultList();
    }

    /**
     * Sorts a List of backend ids by type
     */
    public List<Long> sortBackendsByType(List<Long> backendIds, boolean ascendingOrder) {
        if (backendIds.isEmpty()) {
            return Collections.emptyList();
        }

        StringBuilder sql = new StringBuilder(SORT_BACKENDS_BY_TYPE_NATIVE_SQL);

        // For ascending order the final SQL ends "ORDER BY meta_info ASC, exit_point_subtype ASC,
        // exit_point_type ASC"; one direction applies to all three keys.
        String sortOrder = ascendingOrder ? " ASC" : " DESC";

        sql.append(sortOrder);

        //Add exit type subtype in order for if meta_info values equal for two records,
        //sort by meta_info is not stable.
        sql.append(", exit_point_subtype");
        sql.append(sortOrder);

        sql.append(", exit_point_type");
        sql.append(sortOrder);

        Query query = emProvider.get().createNativeQuery(sql.toString());
        query.setParameter("entityIds", backendIds);

        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addScalar("id", LongType.INSTANCE);
        sqlQuery.addSynchronizedQuerySpace("");

        return (List<Long>) query.getResultList();
    }

    /**
     * Query for the total number of Backends of the given <tt>exitPointType</tt> based
     * on the given set of applications.
     */
    public long countAllBackendsOfTypeByApplicationIds(Set<Long> applicationIds,
                                                       TransactionExitPointType exitPointType) {
        // HQL count(*) yields a Long, hence the cast. Backends of this type in applications
        // outside the set are not counted.
        final Query query = emProvider.get().createQuery("select count(*) from UnresolvedBackendCallInfoEntity e "
                + "where e.application.id IN (:applicationIds)"
                + "and e.exitPointType = :exitPointType");
        query.setParameter("applicationIds", applicationIds);
        query.setParameter("exitPointType", exitPointType);
        return (Long) query.getSingleResult();
    }

    /**
     * Query for the Unresolved deprecated Backends which had been created before
     * provided <tt>maxAllowedBackendCreationTimestamp</tt> timestamp.
     *
     * Always start from minimum ID and exclude the newly recently created Backends
     * for each new iteration.
     */
    public Set<Long> findAllUnresolvedBackendsCreatedBeforeMaxAllowedTimeStamp(long maxAllowedBackendCreationTimestamp
            , int limit, long startId) {
        // A non-positive limit returns an empty set before querying; JPA's setMaxResults rejects
        // negative values.
        if (limit <= 0) {
            return Collections.emptySet();
        }
        // COMMIT flush mode keeps the read from flushing pending changes. Example: startId 0 and
        // limit 3 might return [5, 9, 12]; the next call with startId 12 resumes after 12.
        TypedQuery<Long> query = emProvider.get()
                .createQuery(FIND_UNRESOLVED_BACKEND_IDS_CREATED_BEFORE_TIMESTAMP, Long.class)
                .setParameter("ts", maxAllowedBackendCreationTimestamp)
                .setParameter("startId", startId)
                .setMaxResults(limit)
                .setFlushMode(FlushModeType.COMMIT);

        List<Long> resultList = query.getResultList();

        // ImmutableSet.copyOf keeps iteration order, so the query's ascending id order survives
        // and the last element is the largest id.
        return resultList == null ? ImmutableSet.<Long>of() : ImmutableSet.copyOf(resultList);
    }
    @Override
    public int count(final EntityState state, final EntityDefinition scope) {
        if (scope == null) {
            return getNumRegisteredBackendsPerController();
        } else if (scope.getEntityType() == EntityType.APPLICATION) {
            return getNumRegisteredBackendsPerApplication(scope.getEntityId());
        } else {
            throw new UnsupportedOperationException("For " + state + " and " + scope);
        }
    }
    // Returns a Map from scope entity ids to the number of registered Backends in them.
    // For accounts, an empty Map is returned if no Backends are registered.
    @Override
    public Map<Long, Long> getCounts(EntityType scopeEntityType) {
        // CONTROLLER_INSTANCE yields a single entry keyed 1 that holds the controller-wide total;
        // any other type throws UnsupportedOperationException.
        if (scopeEntityType == EntityType.ACCOUNT) {
            return getNumRegisteredBackendsByAccount();
        } else if (scopeEntityType == EntityType.CONTROLLER_INSTANCE) {
            return Collections.singletonMap(1L, (long) getNumRegisteredBackendsPerController());
        } else {
            throw new UnsupportedOperationException("Unsupported scope entity type: " + scopeEntityType);
        }
    }
    
    public int getNumRegisteredBackendsPerController() {
        Query countQuery = emProvider.get().createQuery(COUNT_BACKENDS_PER_CONTROLLER_QUERY);
        countQuery.setFlushMode(FlushModeType.COMMIT);
        // count(*) arrives as a Long and is narrowed with intValue, so a total above
        // Integer.MAX_VALUE would wrap.
        return ((Number)countQuery.getSingleResult()).intValue();
    }
    
    private Map<Long, Long> getNumRegisteredBackendsByAccount() {
        // Unlike the other counters, this query keeps the default flush mode, so pending session
        // changes may be flushed before it runs. The empty-result map is immutable, while the
        // filled one is a mutable HashMap.
        Query countQuery =
                emProvider.get().createQuery(COUNT_BACKENDS_BY_ACCOUNT_QUERY);
        List<Object[]> results = (List<Object[]>) countQuery.getResultList();
        if (results.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, Long> counts = new HashMap<Long, Long>();
        for (Object[] o : results) {
            Long accountId = (Long) o[0];
            Long count = (Long) o[1];
            counts.put(accountId, count);
        }
        return counts;
    }

    public int getNumRegisteredBackendsPerApplication(final long applicationId) {
        // Counts every backend of the application regardless of tier, node or discovered value;
        // COMMIT flush mode keeps the session from being flushed first.
        Query countQuery = emProvider.get().createQuery("select count(*) from "
                + "UnresolvedBackendCallInfoEntity e where e.application.id = :applicationId")
                .setParameter("applicationId", applicationId);
        countQuery.setFlushMode(FlushModeType.COMMIT);
        return ((Number)countQuery.getSingleResult()).intValue();
    }
}
