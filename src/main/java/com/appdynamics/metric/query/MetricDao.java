/*
 * Reads metric definitions for applications through JPQL, native SQL and plain JDBC, and never
 * writes them. Name-based lookups hash each name in lower case with AEntity's SHA-1 helper, query
 * by those hashes through the inherited findByIdInBatches, and then map the hashes back to the
 * caller's names, dropping names that matched no metric. The config-map lookup builds its JPQL
 * text at run time by grouping entity ids under their entity type, and can keep that text stable
 * for the Hibernate query cache. Most queries go through the entity manager from the injected
 * provider. The two cacheable-metric reads instead open their own connection on a caller-supplied
 * DataSource.
 */
package com.appdynamics.metric.query;

import com.appdynamics.db.JPADao;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BTMetricType;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.sql.DataSource;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.SQLQuery;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;

/**
 * DAO to query metric definitions.
 */
@Singleton
public class MetricDao extends JPADao<Long, MetricEntity> {
    /**
     * Written to only by the config-map query, at FINE for the query text and result size and at
     * FINEST for the full id list.
     */
    private static final Logger logger = Logger.getLogger(MetricDao.class.getName());
    /**
     * CONCAT adds the trailing wildcard, so the prefix is matched against the start of the name;
     * any LIKE wildcards inside the prefix itself stay active.
     */
    private static final String FIND_METRIC_BY_PREFIX_AND_APP = "select count(*) from MetricEntity e where name like CONCAT(:prefix, '%') and e.application.id = :appId";
    /**
     * Rows come back as [accountWideMetricId, metricId]; the IN list is bound in batches by
     * findByIdInBatches.
     */
    private static final String FIND_METRIC_IDS_BY_ACCOUNT_WIDE_METRIC_IDS = "select e.accountWideMetric.id, e.id from MetricEntity e where e.accountWideMetric.id in (:accountWideMetricIds) and e.application.id =:applicationId";
    private static final String FIND_METRIC_SHA_ID_BY_SHA1_OF_NAMES = "select e.sha1OfName, e.id from MetricEntity e where e.application.id = :applicationId and e.sha1OfName in (:sha1OfNames)";
    /**
     * Unlike the query above it, the second column is the whole MetricEntity, so each row carries
     * a loaded entity keyed by its name hash.
     */
    private static final String FIND_METRIC_BY_SHA1_OF_NAMES = "select e.sha1OfName, e from MetricEntity e where e.application.id = :applicationId and e.sha1OfName in (:sha1OfNames)";
    /**
     * Rows come back id first and hash second, the reverse of the other hash lookups, and may span
     * several applications.
     */
    private static final String FIND_METRIC_ID_BY_SHA1_OF_NAMES_FOR_APP = "select e.id, e.sha1OfName from MetricEntity e where e.application.id in (:applicationIds) and e.sha1OfName in (:sha1OfNames)";
    private static final String COUNT_APP_METRICS_FOR_ACCOUNT_WIDE_METRIC = "select count(*) from MetricEntity e where e.accountWideMetric.id = :accountWideMetricId";
    /**
     * Native SQL against table columns, so the column types are declared with addScalar before the
     * rows are read.
     */
    private static final String FIND_ALL_METRIC_IDS_BY_MATCHED_NAME_AND_APPS = "select id, application_id, name from metric  where name IN (:names) and  application_id IN (:appIds)";
    /**
     * The caller supplies the whole LIKE pattern; no wildcard is added here.
     */
    private static final String FIND_METRIC_IDS_BY_NAME_EXPRESSION = "select e.id from MetricEntity e where e.application.id = :appId and name like :metricNameExpression";
    private static final String FIND_ALL_METRIC_IDS_BY_MATCHED_NAME = "select e.name, e.id from MetricEntity e where e.application.id = :appId and name like :metricName";
    private static final String SELECT_MAX_METRIC_ID = "select max(id) from MetricEntity";
    /**
     * The prefix constant is joined into a string literal when the class loads, and only accounts
     * not marked for purge are read; rows are [applicationId, metricId, name].
     */
    private static final String FIND_ALL_APPS_DASHBOARD_METRICS = "select e.application.id, e.id, e.name from MetricEntity e where  e.name like '" +
            BusinessTransactionMetrics.APPLICATION_METRICS_PREFIX + "%" + "' and e.application.account.markedForPurge = false";
    private static final String FIND_ALL_BACKENDS_METRICS = "select e.application.id, e.id, e.name from MetricEntity e where  e.name like '" +
            BusinessTransactionMetrics.BACKENDS_METRICS_PREFIX + "%" + "' and e.application.account.markedForPurge = false";
    /**
     * Matches names that start with the BT category prefix and contain any of the three
     * BTMetricType values; rows carry only [applicationId, metricId].
     */
    private static final String FIND_ALL_BT_DASHBOARD_METRICS = "select e.application.id, e.id from MetricEntity e where  e.name like '" +
            BusinessTransactionEntity.BT_METRIC_CATEGORY_PREFIX + "%" + "' AND ( e.name like '" + "%" + BTMetricType.AVERAGE_RESPONSE_TIME + "%" + "' OR e.name like '" + "%" + BTMetricType.CALLS_PER_MINUTE + "%" + "' " +
            "OR e.name like '" + "%" + BTMetricType.ERRORS_PER_MINUTE + "%" + "' ) and e.application.account.markedForPurge = false";
    /**
     * DISTINCT collapses metrics mapped to several of the listed entities into one id.
     */
    private static final String FIND_ALL_METRIC_IDS_BY_ENTITY_TYPE_AND_IDS = "select distinct e.metric_id from metric_config_map e where e.config_entity_type = :entityType and e.config_entity_id in (:entityIds)";
    /**
     * The subquery picks metric ids from config-map rows for the one federated entity, and the
     * outer query returns each such metric's application id, once per metric.
     */
    private static final String FIND_ALL_APPIDS_WITH_METRICS_REFERENCING_FEDERATED_ENTITIES = "select e.application.id from MetricEntity e where e.id in  (select mcm.metric.id from MetricConfigMapEntity mcm " +
            " where mcm.configEntityId = :federated_entity_id " +
            " and mcm.configEntityType = :federated_entity_type)";
    /**
     * The single JDBC positional parameter is the application id, bound in getMetricIdFromQuery.
     */
    private static final String SELECT_BASELINE_CACHEABLE_METRICID = "select id from metric where baseline_cacheable and application_id = ?";

    private static final String SELECT_CACHEABLE_METRICID = "select id from metric where cacheable and application_id = ?";

    @Inject
    public MetricDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    @VisibleForTesting
    public List<Object[]> getAppIdVsDashboardMetricIds() {
        // Returns the raw [applicationId, metricId, name] rows, with no grouping by application.
        List<Object[]> appIdVsMetricIds = emProvider.get().createQuery(FIND_ALL_APPS_DASHBOARD_METRICS).getResultList();
        // Clearing detaches every entity that entity manager holds, so unflushed changes to them
        // are dropped and later reads load them again from the database.
        emProvider.get().clear();
        return appIdVsMetricIds;
    }

    @VisibleForTesting
    public List<Object[]> getAppIdVsBackendMetricIds() {
        List<Object[]> appIdVsMetricIds = emProvider.get().createQuery(FIND_ALL_BACKENDS_METRICS).getResultList();
        emProvider.get().clear();
        return appIdVsMetricIds;
    }

    @VisibleForTesting
    public List<Object[]> getAppIdVsBTMetricIds() {
        List<Object[]> appIdVsMetricIds = emProvider.get().createQuery(FIND_ALL_BT_DASHBOARD_METRICS).getResultList();
        emProvider.get().clear();
        return appIdVsMetricIds;
    }

    public long getMetricCountByPrefixAndApp(long applicationId, String prefix) {
        TypedQuery<Long> query = emProvider.get().createQuery(FIND_METRIC_BY_PREFIX_AND_APP, Long.class);
        query.setParameter("prefix", prefix);
        query.setParameter("appId", applicationId);
        // JPQL count(*) yields a Long, which is unboxed here.
        long count = query.getSingleResult();
        return count;
    }

    /**
     * Collects the ids into a set, so duplicate rows collapse and the order is not kept.
     */
    public Set<Long> getMetricsIdsByNameExpression(long appId, String metricNameExpression) {
        Set<Long> resultSet = new HashSet<Long>();
        Query query = emProvider.get().createQuery(FIND_METRIC_IDS_BY_NAME_EXPRESSION);
        query.setParameter("appId", appId);
        query.setParameter("metricNameExpression", metricNameExpression);
        List<Long> result = query.getResultList();
        if (result != null) {
            resultSet.addAll(result);
        }
        return resultSet;
    }

    /**
     * A maxResults of zero or less sets no limit; if two rows share a name, the later one
     * overwrites the earlier in the map.
     */
    public Map<String, Long> getAllMetricsIdsByNameExpression(long appid, String queryName, int maxResults) {
        Map<String, Long> resultMap = new HashMap<String, Long>();
        Query query = emProvider.get().createQuery(FIND_ALL_METRIC_IDS_BY_MATCHED_NAME);
        query.setParameter("appId", appid);
        query.setParameter("metricName", queryName);
        if (maxResults > 0) {
            query.setMaxResults(maxResults);
        }
        List<Object[]> result = query.getResultList();
        if (result != null) {
            for (Object[] objects : result) {
                resultMap.put((String) objects[0], (Long) objects[1]);
            }
        }
        return resultMap;
    }

    public List<Metric> getMetricsByNameAndAppIds(Collection<Long> applicationIds, Set<String> metricNames) {
        List<Metric> result = new ArrayList<Metric>();
        // Returns before building the query when either input is null or empty, so no query with
        // an empty IN list is sent.
        if (applicationIds == null || applicationIds.isEmpty() ||
                metricNames == null || metricNames.isEmpty()) {
            return result;
        }
        Query query = emProvider.get().createNativeQuery(FIND_ALL_METRIC_IDS_BY_MATCHED_NAME_AND_APPS);
        query.setParameter("appIds", applicationIds);
        query.setParameter("names", metricNames);
        // Hibernate's SQLQuery is used to declare each column's type, so id and application_id
        // come back as Long and the casts below hold whatever numeric type the driver would give.
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addScalar("id", LongType.INSTANCE);
        sqlQuery.addScalar("application_id", LongType.INSTANCE);
        sqlQuery.addScalar("name", StringType.INSTANCE);
        sqlQuery.addSynchronizedQuerySpace("");
        List<Object[]> rows = query.getResultList();
        // One Metric per row, so a name present in several of the applications shows up once for
        // each application.
        for (Object[] row : rows) {
            Long metricId = (Long) row[0];
            Long appId = (Long) row[1];
            String name = (String) row[2];
            Metric metric = new Metric();
            metric.setName(name);
            metric.setId(metricId);
            metric.setApplicationId(appId);
            result.add(metric);
        }
        return result;
    }

    /**
     * Trace: names {"Calls"} become {"Calls": h}, the query returns {h: entity}, and the result is
     * {"Calls": entity}. Names that differ only in case share a hash and so map to the same
     * entity, and names with no metric are left out.
     */
    public Map<String, MetricEntity> getMetricsByNames(long appId, Set<String> names) {
        if (names.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, String> sha1OfNames = constructNameToSha1Map(names);
        Map<String, MetricEntity> shaToMetric = getMetricsBySHA1OfNames(appId, sha1OfNames.values());
        return constructResultMapOfNames(sha1OfNames, shaToMetric);
    }

    public Map<String, Long> getMetricIdsByNames(long appId, Set<String> names) {
        if (names.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, String> sha1OfNames = constructNameToSha1Map(names);
        // The hashes are copied into a set, so names that hash alike are queried once.
        Map<String, Long> metricsBySHA1OfNames = getMetricIdsBySHA1OfNames(appId, new HashSet<String>(sha1OfNames.values()));
        return constructResultMapOfNames(sha1OfNames, metricsBySHA1OfNames);
    }

    /**
     * Keys the result by name hash rather than by name; hashes that match no row in the
     * application get no key.
     */
    public Map<String, Long> getMetricIdsBySHA1OfNames(long appId, Collection<String> sha1OfNames) {
        if (sha1OfNames.isEmpty()) {
            return Collections.emptyMap();
        }
        EntityManager em = emProvider.get();
        Query query = em.createQuery(FIND_METRIC_SHA_ID_BY_SHA1_OF_NAMES);
        query.setParameter("applicationId", appId);
        // The partial query, the hash collection and the parameter name are handed to the
        // inherited findByIdInBatches, which binds the IN list and returns the combined rows.
        List<Object[]> resultList = findByIdInBatches(query, sha1OfNames, "sha1OfNames");
        Map<String, Long> result = new HashMap<String, Long>();
        for (Object[] objects : resultList) {
            result.put((String) objects[0], (Long) objects[1]);
        }
        return result;
    }

    /**
     * Maps each account-wide metric id to this application's metric id; ids with no row are
     * absent, and if two rows share an account-wide id the later one wins.
     */
    public Map<Long, Long> findMetricIdsByAccountWideMetricIds(Collection<Long> accountWideMetricIds, long appId) {
        if (accountWideMetricIds.isEmpty()) {
            return Collections.emptyMap();
        }
        EntityManager em = emProvider.get();
        Query query = em.createQuery(FIND_METRIC_IDS_BY_ACCOUNT_WIDE_METRIC_IDS);
        query.setParameter("applicationId", appId);
        List<Object[]> resultList = findByIdInBatches(query, accountWideMetricIds, "accountWideMetricIds");
        Map<Long, Long> result = new HashMap<Long, Long>();
        for (Object[] objects : resultList) {
            result.put((Long) objects[0], (Long) objects[1]);
        }
        return result;
    }

    public long countAppMetricsForAccountWideMetric(long accountWideMetricId) {
        Query query = emProvider.get().createQuery(COUNT_APP_METRICS_FOR_ACCOUNT_WIDE_METRIC);
        query.setParameter("accountWideMetricId", accountWideMetricId);
        // Turns off the Hibernate query cache for this count, so it is read from the database on
        // every call.
        query.setHint("org.hibernate.cacheable", false);
        return (Long) query.getSingleResult();
    }

    /**
     * Trace: mapping rows (5,9), (5,11) and (7,9) give {5:{9,11}, 7:{9}}; child ids with no
     * mapping row get no key.
     */
    public Map<Long, Set<Long>> getParentMetricIdsByMetricIds(Collection<Long> childMetricIds) {
        if (childMetricIds.isEmpty()) {
            return Collections.emptyMap();
        }
        Query nativeQuery = emProvider.get().createNativeQuery("select metric_id, virtual_metric_id from virtual_metric_metric_mapping where metric_id in (:childMetricIds)");
        nativeQuery.setParameter("childMetricIds", childMetricIds);
        SQLQuery sqlQuery = nativeQuery.unwrap(SQLQuery.class);
        // Names MetricEntity as a table this native query touches, which ties it into Hibernate's
        // auto-flush and query-cache handling for that entity; the two scalars make both columns
        // Long.
        sqlQuery.addSynchronizedEntityClass(MetricEntity.class);
        sqlQuery.addScalar("metric_id", LongType.INSTANCE);
        sqlQuery.addScalar("virtual_metric_id", LongType.INSTANCE);
        List<Object[]> resultList = nativeQuery.getResultList();
        Map<Long, Set<Long>> result = new HashMap<Long, Set<Long>>();
        for (Object[] metricIds : resultList) {
            Long metricId = (Long) metricIds[0];
            Set<Long> parentIds = result.get(metricId);
            if (parentIds == null) {
                parentIds = new HashSet<Long>();
                result.put(metricId, parentIds);
            }
            parentIds.add((Long) metricIds[1]);
        }
        return result;
    }

    /**
     * Returns metric id to the caller's original name across all the given applications; of
     * several names that hash alike, only one survives in the hash-to-name map.
     */
    public Map<Long, String> getMetricIdAndName(Collection<Long> appIds, Set<String> names) {
        if (names.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, String> shaToNames = constructSha1ToNameMap(names);
        return getMetricIdsBySHA1OfNames(appIds, shaToNames);
    }

    @Override
    public List<MetricEntity> batchFindById(List<Long> ids, boolean flushOnCommit) {
        return super.batchFindById(ids, flushOnCommit);
    }

    /**
     * Keys each loaded entity by its own id, so repeated ids in the input give one entry; the map
     * is presized to the input size.
     */
    public Map<Long, MetricEntity> batchFindByIdsAsMap(List<Long> ids, boolean flushOnCommit) {
        Map<Long, MetricEntity> idToMetricEntityMap = new HashMap<Long, MetricEntity>(ids.size());
        List<MetricEntity> metricEntities = batchFindById(ids, flushOnCommit);
        for (MetricEntity metricEntity : metricEntities) {
            idToMetricEntityMap.put(metricEntity.getId(), metricEntity);
        }
        return idToMetricEntityMap;
    }

    /**
     * Keyed by name, so each distinct name keeps its own entry even when two names share a hash.
     */
    private static Map<String, String> constructNameToSha1Map(Set<String> names) {
        Map<String, String> sha1OfNames = new HashMap<String, String>();
        for (String name : names) {
            sha1OfNames.put(name, AEntity.computeSha1ForStringLowerCase(name));
        }
        return sha1OfNames;
    }

    /**
     * Keyed by hash, so names that differ only in case collapse to whichever was iterated last.
     */
    private static Map<String, String> constructSha1ToNameMap(Set<String> names) {
        Map<String, String> sha1OfNames = new HashMap<String, String>();
        for (String name : names) {
            sha1OfNames.put(AEntity.computeSha1ForStringLowerCase(name), name);
        }
        return sha1OfNames;
    }

    /**
     * Joins name to hash to result; a name whose hash has no result is skipped, not mapped to
     * null.
     */
    private static <T> Map<String, T> constructResultMapOfNames(Map<String, String> nameToSha1Map, Map<String, T> sha1ToResultTypeMap) {
        Map<String, T> result = new HashMap<String, T>();
        for (Map.Entry<String, String> nameVsSha1OfNameEntry : nameToSha1Map.entrySet()) {
            T value = sha1ToResultTypeMap.get(nameVsSha1OfNameEntry.getValue());
            if (value != null) {
                result.put(nameVsSha1OfNameEntry.getKey(), value);
            }
        }
        return result;
    }

    private Map<String, MetricEntity> getMetricsBySHA1OfNames(long appId, Collection<String> sha1OfNames) {
        if (sha1OfNames.isEmpty()) {
            return Collections.emptyMap();
        }
        EntityManager em = emProvider.get();
        Query query = em.createQuery(FIND_METRIC_BY_SHA1_OF_NAMES);
        query.setParameter("applicationId", appId);
        List<Object[]> resultList = findByIdInBatches(query, sha1OfNames, "sha1OfNames");
        Map<String, MetricEntity> result = new HashMap<String, MetricEntity>();
        for (Object[] objects : resultList) {
            result.put((String) objects[0], (MetricEntity) objects[1]);
        }
        return result;
    }

    /**
     * The same hash in two applications yields two metric ids, and both map to the same caller
     * name.
     */
    private Map<Long, String> getMetricIdsBySHA1OfNames(Collection<Long> appIds, Map<String, String> sha1ToNamesMap) {
        if (sha1ToNamesMap.isEmpty()) {
            return Collections.emptyMap();
        }
        EntityManager em = emProvider.get();
        Query query = em.createQuery(FIND_METRIC_ID_BY_SHA1_OF_NAMES_FOR_APP);
        query.setParameter("applicationIds", appIds);
        List<Object[]> resultList = findByIdInBatches(query, sha1ToNamesMap.keySet(), "sha1OfNames");
        Map<Long, String> result = new HashMap<Long, String>();
        for (Object[] objects : resultList) {
            Long metricId = (Long) objects[0];
            String sha1 = (String) objects[1];
            String name = sha1ToNamesMap.get(sha1);
            result.put(metricId, name);
        }
        return result;
    }

    @Deprecated
    private Map<String, Long> getMetricIdsBySHA1OfNames(long appId, Collection<String> sha1OfNames, boolean useCache) {
        if (sha1OfNames.isEmpty()) {
            return Collections.emptyMap();
        }
        if (!useCache) {
            return getMetricIdsBySHA1OfNames(appId, sha1OfNames);
        }
        EntityManager em = emProvider.get();
        Query query = em.createQuery(FIND_METRIC_SHA_ID_BY_SHA1_OF_NAMES);
        query.setParameter("applicationId", appId);
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        query.setHint("org.hibernate.cacheRegion", "custom.MetricsQueryCache");
        sha1OfNames = new ArrayList<String>(sha1OfNames);
        Collections.sort((ArrayList<String>) sha1OfNames);
        List<Object[]> resultList = findByIdInBatches(query, sha1OfNames, "sha1OfNames");
        Map<String, Long> result = new HashMap<String, Long>();
        for (Object[] objects : resultList) {
            result.put((String) objects[0], (Long) objects[1]);
        }
        return result;

    }

    @VisibleForTesting
    public List<Long> getMatchingMetricIds(long applicationId, String metricPrefix, String excludePrefix, boolean disableAutoFlush) {
        // A prefix that is blank after trimming is treated as absent, and the exclude prefix is
        // handled the same way.
        if (metricPrefix != null) {
            metricPrefix = metricPrefix.trim();
            if (metricPrefix.isEmpty()) {
                metricPrefix = null;
            }
        }
        if (excludePrefix != null) {
            excludePrefix = excludePrefix.trim();
            if (excludePrefix.isEmpty()) {
                excludePrefix = null;
            }
        }
        // Trace: prefix " Overall " and exclude "" give "... and e.name like :prefix" bound to
        // "Overall%" and add no exclusion clause.
        String queryString = "Select e.id from MetricEntity e where e.application.id = :applicationId ";
        if (metricPrefix != null) {
            queryString += " and e.name like :prefix ";
        }
        if (excludePrefix != null) {
            queryString += "and e.name not like :exclude ";
        }
        Query query = emProvider.get().createQuery(queryString);
        query.setParameter("applicationId", applicationId);
        if (metricPrefix != null) {
            query.setParameter("prefix", metricPrefix + "%");
        }
        if (excludePrefix != null) {
            query.setParameter("exclude", excludePrefix + "%");
        }
        // COMMIT flush mode stops pending changes in the persistence context from being flushed
        // before this query, so the query will not see them.
        if (disableAutoFlush) {
            query.setFlushMode(FlushModeType.COMMIT);
        }
        return query.getResultList();
    }

    public long getMaxMetricId() {
        Query query = emProvider.get().createQuery(SELECT_MAX_METRIC_ID);
        return (Long) query.getResultList().get(0);
    }

    /**
     * An empty set with no root type returns empty. An empty set with a root type runs one query
     * for the whole application and root type. Otherwise the definitions are split into lists of
     * at most 1000, and each list is queried with no row limit.
     */
    public List<Long> getMetricIdsOfConfigMapEntities(MetricTreeRootType rootType,
                                                      Set<MetricQueryEntityDefinition> configMapEntities,
                                                      boolean cacheQuery,
                                                      long appId,
                                                      boolean readOnly) {
        boolean emptyConfigMap = configMapEntities.isEmpty();
        if (emptyConfigMap && rootType == null) {
            return Collections.emptyList();
        }
        if (emptyConfigMap) {
            return getMetricIdsOfConfigMapEntities(rootType, configMapEntities, cacheQuery, appId, readOnly, -1);
        }
        Iterable<List<MetricQueryEntityDefinition>> configMapPartitions = Iterables.partition(configMapEntities, 1000);
        // A set joins the partial results, so a metric found through two partitions is returned
        // once; the order of the returned list is not defined.
        Set<Long> combinedResults = new HashSet<Long>();
        for (List<MetricQueryEntityDefinition> configMapPartition : configMapPartitions) {
            List<Long> results = getMetricIdsOfConfigMapEntities(rootType, configMapPartition, cacheQuery, appId, readOnly, -1);
            combinedResults.addAll(results);
        }
        return new ArrayList<Long>(combinedResults);
    }

    public List<Long> getMetricIdsOfConfigMapEntities(MetricTreeRootType rootType,
                                                      Collection<MetricQueryEntityDefinition> configMapEntities,
                                                      boolean cacheQuery,
                                                      long appId,
                                                      boolean readOnly,
                                                      int queryLimit) {
        // Unlike the overload above, a null collection is accepted and treated as empty.
        boolean emptyConfigMap = (configMapEntities == null || configMapEntities.isEmpty());
        if (emptyConfigMap && rootType == null) {
            return Collections.emptyList();
        }
        EntityManager entityManager = getEntityManager();

        StringBuilder queryStr = new StringBuilder();
        queryStr.append("Select distinct e.metric.id ");
        queryStr.append("from MetricConfigMapEntity e where ");

        if (!emptyConfigMap) {
            // Segregate config map entities according to their entity type, for using in 'IN' clause phrase
            Map<EntityType, Set<Long>> entityTypeVsEntityIds;
            // With caching on, the sorted TreeMap and TreeSet order entity types and ids the same
            // way on every call, so the same input gives the same query text, which the query
            // cache uses as part of its key.
            if (cacheQuery) {
                entityTypeVsEntityIds = new TreeMap<EntityType, Set<Long>>();
            } else {
                entityTypeVsEntityIds = new HashMap<EntityType, Set<Long>>();
            }
            for (MetricQueryEntityDefinition configMapEntity : configMapEntities) {
                Set<Long> entityIds = entityTypeVsEntityIds.get(configMapEntity.getType());
                if (entityIds == null) {
                    if (cacheQuery) {
                        entityIds = new TreeSet<Long>();
                    } else {
                        entityIds = new HashSet<Long>();
                    }
                    entityTypeVsEntityIds.put(configMapEntity.getType(), entityIds);
                }

                entityIds.add(configMapEntity.getEntityId());
            }

            boolean firstEntityType = true;
            // Trace: for types X and Y with ids {3,1} and {2}, the sorted form is "(
            // (e.configEntityType = 'X' and  e.configEntityId in (1,3)) or (e.configEntityType =
            // 'Y' and  e.configEntityId in (2)))".
            for (Map.Entry<EntityType, Set<Long>> entry : entityTypeVsEntityIds.entrySet()) {
                if (firstEntityType) {
                    queryStr.append(" (");
                } else {
                    queryStr.append(" or ");
                }
                queryStr.append("(e.configEntityType = '").append(entry.getKey().name()).append("'");
                queryStr.append(" and ").append(" e.configEntityId in (");
                Set<Long> entityIds = entry.getValue();
                boolean firstEntityId = true;
                for (long entityId : entityIds) {
                    if (!firstEntityId) {
                        queryStr.append(',');
                    }

                    queryStr.append(entityId);

                    firstEntityId = false;
                }
                queryStr.append("))");
                firstEntityType = false;
            }
            queryStr.append(")");
            // An appId of zero or less adds no application filter, so config-map rows from every
            // application match.
            if (appId > 0) {
                queryStr.append(" and e.metric.application.id = ").append(appId);
            }
            if (rootType != null) {
                queryStr.append(" and e.treeRootType = '").append(rootType.name()).append("'");
            }

        } else {
            // Reached only with an empty collection, so rootType is non-null here because of the
            // early return above; an unknown application id throws IllegalArgumentException before
            // any query is built.
            if (getEntityManager().find(ApplicationEntity.class, appId) == null) {
                throw new IllegalArgumentException("invalid application id:" + appId);
            }
            queryStr.append(" e.metric.application.id = ").append(appId);
            queryStr.append(" and e.treeRootType = '").append(rootType.name()).append("'");
        }

        String queryString = queryStr.toString();
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("metrics query: " + queryString + ", cacheQuery " + cacheQuery);
        }
        Query query = entityManager.createQuery(queryString);

        // Zero or a negative limit, such as the -1 passed by the overload above, sets no row
        // limit.
        if (queryLimit > 0) {
            query.setMaxResults(queryLimit);
        }

        if (cacheQuery) {
            // Stores the result in the named Hibernate query-cache region.
            query.setHint("org.hibernate.cacheable", true);
            query.setHint("org.hibernate.cacheRegion", "custom.MetricsQueryCache");
        }
        if (readOnly) {
            // Read-only callers get COMMIT flush mode, so this query does not flush pending
            // changes first.
            query.setFlushMode(FlushModeType.COMMIT);
        }

        List<Long> queryResultList = query.getResultList();
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("metrics query result size: " + queryResultList.size());
        }
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("metrics query result: " + queryResultList);
        }
        return queryResultList;
    }

    /**
     * A null or empty id list returns empty without a query. The entity type is bound by its enum
     * name, as it is stored in config_entity_type.
     */
    public List<Long> getMetricIdsByEntityTypeAndIds(EntityType entityType, List<Long> entityIds) {
        if (CollectionUtils.isEmpty(entityIds)) {
            return Collections.emptyList();
        }

        Query query = emProvider.get().createNativeQuery(FIND_ALL_METRIC_IDS_BY_ENTITY_TYPE_AND_IDS);
        query.setParameter("entityType", entityType.name());
        query.setParameter("entityIds", entityIds);

        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addScalar("metric_id", LongType.INSTANCE);
        sqlQuery.addSynchronizedQuerySpace("");
        return query.getResultList();
    }

    /**
     * Reads through the given DataSource on its own connection, outside the entity manager and its
     * persistence context.
     */
    public Collection<Long> getCacheableMetrics(long applicationId, DataSource dataSource) {
        return getMetricIdFromQuery(applicationId, dataSource, SELECT_CACHEABLE_METRICID);
    }

    public Collection<Long> getBaselineCacheableMetrics(long applicationId, DataSource dataSource) {
        return getMetricIdFromQuery(applicationId, dataSource, SELECT_BASELINE_CACHEABLE_METRICID);
    }

    /**
     * The resources close in reverse order: result set, statement, then connection. Any
     * SQLException, including one from getConnection, is rethrown wrapped in a RuntimeException.
     */
    private Collection<Long> getMetricIdFromQuery(long applicationId, DataSource dataSource, String sqlSelectingMetricId) {
        try (
                Connection connection = dataSource.getConnection();
                PreparedStatement statement = connection.prepareStatement(sqlSelectingMetricId)) {
            statement.setLong(1, applicationId);

            try (ResultSet resultSet = statement.executeQuery()) {
                Collection<Long> result = new ArrayList<>();

                while (resultSet.next()) {
                    result.add(resultSet.getLong(1));
                }

                return result;
            }

        } catch (SQLException sqlException) {
            throw new RuntimeException(sqlException);
        }
    }

    /**
     * The entity type is bound through toString(), and the set collapses the application id
     * repeated for each of its matching metrics.
     */
    public Set<Long> getAllAppIdsWithMetricsReferencingFederatedEntity(long federatedRegisteredMetadataId, EntityType federatedEntityType) {
        Query query = emProvider.get().createQuery(FIND_ALL_APPIDS_WITH_METRICS_REFERENCING_FEDERATED_ENTITIES);
        query.setParameter("federated_entity_id", federatedRegisteredMetadataId);
        query.setParameter("federated_entity_type", federatedEntityType.toString());
        // COMMIT flush mode means entity changes not yet flushed are not seen by this query.
        query.setFlushMode(FlushModeType.COMMIT);
        Collection<Long> result = query.getResultList();
        return new HashSet<Long>(result);
    }
}
