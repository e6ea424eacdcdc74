/*
 * Reads business transactions and their metrics, configuration, tiers and applications through
 * JPQL and native SQL queries kept as string constants, and returns them as entities, DTOs, id
 * lists, maps or raw column arrays. Most id-driven lookups set their fixed parameters first, then
 * pass the id collection to the inherited findByIdInBatches together with the name of the IN
 * parameter it should bind. Many queries switch flush mode to COMMIT so that running them does not
 * flush pending changes of the current persistence context, and several also mark their results
 * cacheable in Hibernate's query cache. The count and getCounts methods serve the metered-entity
 * interface by counting registered transactions per controller, account or application. The
 * cleanup queries select calls-per-minute metric ids for transactions that may later be removed.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.appdynamics.limits.EntityState;
import com.appdynamics.limits.MeteredEntityDao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.BTRetentionInfo;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionEntryPointTypeStringHelper;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.beans.manage.BTMetric;
import com.fenvetra.ee.controller.beans.manage.bt.BtCpmMetricIdInfo;
import com.fenvetra.ee.controller.entity.ABusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BTMetricType;
import com.fenvetra.ee.controller.entity.BusinessTransactionConfigurationEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.hibernate.SQLQuery;
import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;

/**
 * Singleton, so one instance and its threshold mapper are shared by every caller; each method asks
 * getEntityManager for a manager at call time rather than keeping one in a field.
 */
@Singleton
public class BusinessTransactionDao extends JPADao<Long, BusinessTransactionEntity> implements MeteredEntityDao {

    /**
     * Row cap for findBusinessTransactionsForPotentialCleanup, so one cleanup pass reads at most
     * 100 transaction/metric rows however many qualify.
     */
    private static final int MAX_TEMPORARY_BTS_TO_PROCESS = 100;
    /**
     * Must match the :btIds placeholder in the queries that bind it, including
     * FETCH_DISTINCT_APPID_FOR_BTS_BY_ID, which writes the placeholder out literally.
     */
    private static final String PARAM_BT_IDS = "btIds";
    private static final String PARAM_APPLICATION_ID = "applicationId";
    private static final String PARAM_CURRENT_TIME = "currentTime";
    private static final String PARAM_DEFAULT_NAME = "defaultName";
    /**
     * Hibernate query hint that lets a query's results be stored in and served from the query
     * cache.
     */
    private static final String PARAM_HIBERNATE_CACHEABLE = "org.hibernate.cacheable";
    /**
     * LIKE pattern for calls-per-minute metrics of business transactions: the monitor prefix, the
     * BTs and BT path segments, a wildcard after the colon and the calls-per-minute metric name as
     * suffix; with no leading wildcard, the name must start with the monitor prefix.
     */
    private static final String BT_CPM_METRIC_NAME = BusinessTransactionMetrics.MONITOR_NAME + "|" + "BTs" + "|" + "BT"
            + ":%" + BTMetricType.CALLS_PER_MINUTE.getMetricName();
    /**
     * Exit-call calls-per-minute pattern; the cleanup query rejects names that match it, because
     * the wildcard in BT_CPM_METRIC_NAME can also match such names.
     */
    private static final String BT_EXIT_CALL_CPM_METRIC_NAME = "%|Exit Call:%" + BTMetricType.CALLS_PER_MINUTE.getMetricName();
    /**
     * Returns (btId, metricId, createdOn) for non-excluded transactions without a match point in
     * one application outside the system account, older than :minimumAge relative to :currentTime
     * and created at or after :lastProcessedTime, with a metric name ending in the
     * calls-per-minute name; rows come in ascending creation time.
     */
    public static final String FIND_ALL_OLD_BTS_CALL_PER_MIN_METRICS_BY_APPID_CREATED_SINCE_LAST_PROCESSED_TIME = "select bt.id, m.id, bt.createdOn " +
            "from BusinessTransactionEntity bt join bt.metrics m  " +
            "where bt.excluded = false and bt.matchPoint IS NULL and " +
            " bt.application.id = :applicationId " +
            " and bt.application.account.name != 'system' " +
            " and (:currentTime - bt.createdOn) > :minimumAge " +
            "and bt.createdOn >= :lastProcessedTime " +
            "and m.name like '%" + BTMetricType.CALLS_PER_MINUTE.getMetricName() + "' " +
            "order by bt.createdOn asc";

    /**
     * Matches through the component's application, so an id that belongs to another application is
     * dropped from the result rather than raising an error.
     */
    private static final String FIND_BTS_BY_APPLICATION_ID = "select e from BusinessTransactionEntity e where e.component.application.id = :"
            + PARAM_APPLICATION_ID + "  and e.id in (:" + PARAM_BT_IDS + ")";

    /**
     * The excluded flag is treated as nullable here: a null flag counts as not excluded.
     */
    private static final String FIND_NON_EXCLUDED_ABTS_FOR_APP_IDS = "select e from ABusinessTransactionEntity e where e.application.id IN (:applicationIds) and (e.excluded IS NULL or e.excluded = false)";

    private static final String FIND_NON_EXCLUDED_ABTS_IDS_BY_APP_IDS = "select bt.application.id, bt.id from ABusinessTransactionEntity bt where bt.application.id IN (:applicationIds) and (bt.excluded IS NULL or bt.excluded = false)";

    /**
     * No application filter: ids of non-excluded transactions across every application.
     */
    private static final String FIND_NON_EXCLUDED_BT_IDS = "select e.id from BusinessTransactionEntity e where e.excluded IS NULL or e.excluded = false";
    /**
     * Shared WHERE body for the non-excluded queries below; unlike the abstract-entity queries, a
     * null excluded flag does not satisfy e.excluded = false.
     */
    private static final String NON_EXCLUDED_BT_CLAUSE = "e.excluded = false and e.application.id = :applicationId";
    private static final String FIND_NON_EXCLUDED_BTS_BY_APP_ID = "select e from " + BusinessTransactionEntity.class.getSimpleName() + " e where " + NON_EXCLUDED_BT_CLAUSE;
    private static final String FIND_NON_EXCLUDED_BT_IDS_BY_APP_ID = "select e.id from " + BusinessTransactionEntity.class.getSimpleName() + " e where " + NON_EXCLUDED_BT_CLAUSE;
    private static final String FIND_NON_EXCLUDED_BTS_BY_APP_ID_AND_BT_IDS = FIND_NON_EXCLUDED_BTS_BY_APP_ID + " and e.id in (:ids)" ;
    /**
     * Joins through the application, so only ids whose application belongs to :accountId and that
     * are not excluded come back.
     */
    private static final String FIND_NON_EXCLUDED_BT_IDS_BY_ACCOUNT_FOR_GIVEN_BT_IDS = "select bt.id" +
            " from " + BusinessTransactionEntity.class.getSimpleName() + " bt" +
            " join bt.application a " +
            " where a.account.id = :accountId and bt.excluded = false and bt.id in (:ids)";

    private static final String FIND_ABTS_FOR_APPLICATIONS = "select e from ABusinessTransactionEntity e where e.application.id IN (:applicationIds)";
    private static final String FIND_NON_EXCLUDED_ABTS_FOR_APPLICATIONS = "select e from ABusinessTransactionEntity e where e.application.id IN (:applicationIds) and (e.excluded IS NULL or e.excluded = false)";
    private static final String FIND_NON_EXCLUDED_ABTS_FOR_IDS = "select e from ABusinessTransactionEntity e where e.application.id IN (:applicationIds) and (e.excluded IS NULL or e.excluded = false) and e.id in (:ids)";
    private static final String FIND_NON_EXCLUDED_BTS_BY_APP_ID_AND_COMPONENT_IDS = FIND_NON_EXCLUDED_BTS_BY_APP_ID + " and e.component.id in (:ids)";
    private static final String FIND_NON_EXCLUDED_BTS_BY_APP_ID_COMPONENT_NAME_AND_BT_NAMES =
            FIND_NON_EXCLUDED_BTS_BY_APP_ID + " and e.component.name = :componentName and e.name in (:btNames) and e.entryPointType = :entryPointType";
    /**
     * Returns (btId, appId) pairs on the abstract transaction entity, so getBtIdVsAppIdMap covers
     * every subtype.
     */
    private static final String FIND_APPID_FOR_BTS_BY_ID = "select e.id, e.application.id from ABusinessTransactionEntity e where e.id IN (:"
            + BusinessTransactionDao.PARAM_BT_IDS + ")";
    private static final String FIND_EXCLUDED_BTS_BY_COMPONENT_ID = "select e from BusinessTransactionEntity e" + " where e.excluded = true and e.component.id = :componentId";
    /**
     * Binds an application entity, not an id; getExcludedTransactionsByApplicationId looks that
     * entity up first.
     */
    private static final String FIND_EXCLUDED_BTS_BY_APPLICATION = "select e from " + BusinessTransactionEntity.class.getSimpleName() + " e where e.excluded = true and e.application = :application";
    private static final String FIND_EXCLUDED_BT_IDS_BY_APPLICATION_ID =
            "select e.id from " + BusinessTransactionEntity.class.getSimpleName() + " e where e.excluded = true and e.application.id = :applicationId";
    /**
     * Counts other transactions in the same application with the given name; e.id != :id stops the
     * transaction being named from counting against itself.
     */
    private static final String COUNT_ABTS_OF_SAME_NAME =
            "select count(*) from ABusinessTransactionEntity e where e.id != :id and e.name = :name and e.application = :application";
    private static final String FIND_BT_ID_BY_COMPONENT_ID_INTERNAL_NAME_AND_ENTRYPOINT_TYPE =
            "select e.id from BusinessTransactionEntity e where " +
                    " e.internalName = :internalName and e.component.id = :componentId and e.entryPointType = :entryPointType";
    /**
     * Each of the three IN lists is checked on its own, so any combination of the listed
     * component, internal name and entry point type matches.
     */
    private static final String FIND_BTS_BY_COMPONENT_AND_INTERNAL_NAME_AND_ENTRY_POINT_TYPE =
            "select e from BusinessTransactionEntity e where " +
                    " e.component.id IN (:componentIds) AND e.internalName IN (:internalNames) AND e.entryPointType IN (:entryPointTypes)";
    /**
     * Ten columns per row in the order given in the cleanup method's documentation; limited to
     * non-excluded, non-permanent transactions without a match point, created after :currentTime
     * minus :skipDaysOlderInMillis, other than the default transaction and outside the system
     * account, and to metrics that match the BT calls-per-minute pattern but not the exit-call
     * one. Distinct removes duplicate rows produced by the joins.
     */
    private static final String FIND_ALL_POTENTIALLY_TEMPORARY_BT_CALL_PER_MIN_METRICS_FOR_ALL_APP =
            "select distinct bt.application.account.id, bt.application.id, bt.component.id, bt.id, bt.internalName, bt.entryPointType, m.id, bt.createdOn," +
                    " appConf.btCleanupTimeframeInMinutes, appConf.btCleanupCallCountThreshold" +
                    " from BusinessTransactionEntity bt join bt.metrics m join bt.application.applicationConfiguration appConf " +
                    " where bt.excluded = false and bt.matchPoint IS NULL and bt.bPermanent = false and bt.createdOn >(:currentTime - :skipDaysOlderInMillis) " +
                    " and bt.internalName != '_APPDYNAMICS_DEFAULT_TX_' and bt.application.account.name != 'system' " +
                    " and m.name like '" + BT_CPM_METRIC_NAME + "' " +
                    " and m.name not like '" + BT_EXIT_CALL_CPM_METRIC_NAME + "' ";

    /**
     * Rows are (id, name, configuration) arrays that the threshold mapper turns into DTOs; the
     * bare excluded refers to the bt alias's property.
     */
    private static final String FETCH_BTS_WITH_CONFIG_BY_ID = "select bt.id, bt.name, bt.configuration from BusinessTransactionEntity bt where bt.id IN (:"
            + PARAM_BT_IDS + ") " + "and bt.application.id = :" + PARAM_APPLICATION_ID + " and excluded = false";
    private static final String FETCH_BTS_WITH_CONFIG_FOR_APPLICATION = "select bt.id, bt.name, bt.configuration from BusinessTransactionEntity bt where " + "bt.application.id = :"
            + PARAM_APPLICATION_ID + " " + " and excluded = false";

    /**
     * Controller-wide count that skips excluded transactions and the one whose internal name
     * equals :defaultName.
     */
    private static final String COUNT_BTS_PER_CONTROLLER_QUERY = "select count(*) from BusinessTransactionEntity e where e.excluded = 0 and e.internalName != :" + PARAM_DEFAULT_NAME;
    /**
     * Groups by account and drops deleted accounts; the group key is column 0 and the count column
     * 1, the layout getCountResult reads.
     */
    private static final String COUNT_BTS_BY_ACCOUNT_QUERY = "select a.account.id, count(*) from BusinessTransactionEntity e join e.application a where a.account.deleted is false and e.excluded = 0 and e.internalName != :" + PARAM_DEFAULT_NAME + " group by a.account.id";
    private static final String COUNT_BTS_BY_APP_QUERY = "select a.id, count(*) from BusinessTransactionEntity e join e.application a where a.account.deleted is false and e.excluded = 0 and e.internalName != :" + PARAM_DEFAULT_NAME + " group by a.id";
    /**
     * Unlike the other count queries, this one counts every transaction in the application,
     * excluded and default ones included.
     */
    private static final String COUNT_BTS_PER_APP = "select count(*) from BusinessTransactionEntity e where e.application.id = :" + PARAM_APPLICATION_ID;
    /**
     * Distinct application ids of the given transactions; checkBtsForApplicationId expects exactly
     * one.
     */
    private static final String FETCH_DISTINCT_APPID_FOR_BTS_BY_ID = "select distinct e.component.application.id from BusinessTransactionEntity e where e.id in (:btIds)";
    /**
     * Native SQL on table and column names; the aliases must match the scalars added in
     * getOnDemandSnapshotInfoForBtsInTiers, and only non-excluded transactions whose on-demand
     * window ends at or after :currentTime are returned.
     */
    private static final String FIND_BT_IDS_FOR_ON_DEMAND_SNAPSHOT_COLLECTION_FOR_TIERS
            = "select bt.id as btId, bt.application_component_id as tierId, bt.diagnostic_session_guid as diagnosticSessionGuid, " +
            "bt_config.number_of_on_demand_snapshots_to_collect as numberOfOnDemandSnapshotsToCollect " +
            "from business_transaction bt " +
            "inner join business_transaction_configuration bt_config on bt.configuration_id = bt_config.id " +
            "where bt.application_component_id in (:componentIds) and bt.excluded = false and bt_config.on_demand_end_time >= :currentTime";
    /**
     * Counts how many of the given ids belong to the transaction carrying the reserved default
     * internal name.
     */
    private static final String COUNT_BT_OVERFLOW_IDS = "select count(*) from BusinessTransactionEntity bt where bt.id in (:ids) and bt.internalName = '_APPDYNAMICS_DEFAULT_TX_'";
    /**
     * The left joins act as inner joins here, because the WHERE clause requires a non-null bt.id
     * and a positive retention period.
     */
    private static final String GET_BTS_WITH_NON_ZERO_RETENTION_PERIOD_BY_APP_IDS
            = "select app.id as appId, bt.id as btId, ac.id as tierId, apc.bt_retention_period_in_hours as retentionPeriod " +
            "from application app " +
            " left join application_component ac on ac.application_id = app.id " +
            " left join application_configuration apc on apc.id = app.application_configuration_id " +
            " left join business_transaction bt on bt.application_component_id = ac.id " +
            " where bt.id is NOT NULL and apc.bt_retention_period_in_hours > 0 " +
            "and app.id in (:appIds)";
    /**
     * The left join keeps a transaction whose tier row is missing, with a null appId and tierName.
     */
    private static final String GET_BTS_BY_IDS
            = "select bt.id as btId, ac.application_id as appId, entry_point_type, internal_name, ac.name as tierName " +
            " from business_transaction bt " +
            "left join application_component ac " +
            " on bt.application_component_id = ac.id " +
            "where bt.id IN (:btIds)";

    /**
     * The parameter is named :id, bound by getBtIdsByAppId.
     */
    private static final String FIND_BT_IDS_BY_APP_ID = "select e.id from " + BusinessTransactionEntity.class.getSimpleName()
            + " e where e.application.id = :id";
    /**
     * The constructor expression builds BTMetric(btId, metricId, metricName) in the query itself;
     * ordering by abt.id keeps each transaction's metrics next to each other.
     */
    private static final String FIND_BT_AND_METRICS_FOR_APPLICATION =
            "select new " + BTMetric.class.getName() + "(abt.id, m.id, m.name) from ABusinessTransactionEntity abt join abt.metrics m  where " +
                    "abt.application.id = :applicationId and (abt.excluded IS NULL or abt.excluded = false) order by abt.id";
    private static final String FIND_BT_AND_METRICS_FOR_APPLICATION_AND_BT_IDS =
            "select new " + BTMetric.class.getName() + "(abt.id, m.id, m.name) from ABusinessTransactionEntity abt join abt.metrics m  where " +
                    "abt.id IN (:btIds) AND abt.application.id = :applicationId and (abt.excluded IS NULL or abt.excluded = false) order by abt.id";

    private static final String FIND_ABTS_BY_ID = "select e from ABusinessTransactionEntity e where e.id in (:ids)";
    private static final String FIND_ABTS_FOR_APPLICATION = "select e from ABusinessTransactionEntity e where e.application.id = :applicationId ";
    private static final String FIND_ABT_IDS_FOR_APPLICATION = "select e.id from ABusinessTransactionEntity e where e.application.id = :applicationId ";
    private static final String FIND_NON_EXCLUDED_BTS_BY_COMPONNT_ID = "select e from BusinessTransactionEntity e where e.component.id = :componentId and e.excluded = false";
    private static final String FIND_BTS_BY_NAME_FOR_COMPONENT = "select e from BusinessTransactionEntity e where e.component.id = :componentId and e.internalName = :internalName and e.excluded = false";
    private static final String FIND_NON_EXCLUDED_BT_IDS_FOR_APPLICATION =
            "select e.id from ABusinessTransactionEntity e where e.application.id = :applicationId  AND (e.excluded IS NULL or e.excluded = false)";
    private static final String FIND_BT_IDS_OF_APPLICATION_COMPONENTS = "select e.id from BusinessTransactionEntity e where e.component.id IN (:componentIds)";
    /**
     * One (applicationId, metricId) row per metric of every transaction, excluded ones included.
     */
    private static final String FIND_ALL_BT_METRICS_FOR_ALL_APPS = "select abt.application.id, m.id from ABusinessTransactionEntity abt join abt.metrics m ";
    private static final String GET_LATEST_BACKGROUND_BT_CHANGE_TIMESTAMP = "select MAX(e.backgroundChangeTimestamp) from BusinessTransactionEntity e where e.component.id = :componentId and e.background = true";
    private static final String GET_LATEST_ANALYTICS_CONFIG_CHANGE_TIMESTAMP = "select MAX(e.analyticsDataCollectionEnabledChangeTimestamp) from BusinessTransactionEntity e where e.application.id = :applicationId";
    private static final String GET_BACKGROUND_BTS_FOR_COMPONENT = "select e.id from BusinessTransactionEntity e where e.component.id = :componentId and e.background = true";
    private static final String GET_ANALYTICS_DATA_COLLECTION_ENABLED_BTS = "select e.id from BusinessTransactionEntity e where e.application.id = :applicationId and e.analyticsDataCollectionEnabled = true";
    private static final String FIND_BT_BY_NAME = "select e from " + BusinessTransactionEntity.class.getSimpleName() + " e where e.application.id = :applicationId and e.name = :name";
    private static final String FIND_NON_ORIGINATING_NON_EXCLUDED_BTS =
            "select e from BusinessTransactionEntity e where e.component.application.id = :applicationId and e.component.id != :componentId and e.excluded = false";
    /**
     * Counts transactions a node discovered (createdNodeId set), leaving out excluded ones and the
     * default transaction.
     */
    private static final String GET_DISCOVERED_BT_COUNT_FOR_APPLICATION_COMPONENT =
            "select count(*) from BusinessTransactionEntity e where e.component.id = :componentId and e.excluded = false and " +
                    " e.createdNodeId is not null and " +
                    " e.internalName <> '_APPDYNAMICS_DEFAULT_TX_'";
    /**
     * Native SQL returning (tierId, latest configuration change timestamp) per tier, newest first;
     * the aliases match the scalars in getOrderedLatestBtSLAChangeTimestampForTiers.
     */
    private static final String GET_ORDERED_LATEST_BT_SLA_CHANGE_TIMESTAMP_FOR_COMPONENTS
            = "select bt.application_component_id as tierId, MAX(bt_config.config_change_timestamp) as maxConfigChangeTimestamp " +
            "from business_transaction bt " +
            "inner join business_transaction_configuration bt_config " +
            "on bt.configuration_id = bt_config.id " +
            "where bt.excluded = false and bt.application_component_id in (:componentIds) " +
            "group by bt.application_component_id " +
            "order by maxConfigChangeTimestamp DESC";
    /**
     * Turns (id, name, configuration) rows into BusinessTransaction DTOs for the two configuration
     * fetch methods.
     */
    private final BusinessTransactionThresholdMapper thresholdMapper;

    @Inject
    public BusinessTransactionDao(Provider<EntityManager> emProvider, BusinessTransactionThresholdMapper thresholdMapper) {
        super(emProvider);
        this.thresholdMapper = thresholdMapper;
    }

    /**
     * Get the BT objects with the given ids that belong to the application
     *
     * @param btIds the Ids of the BTs to fetch
     * @param appId Validate if the BT belongs to app
     * @return list of BusinessTransactionEntity
     */
    public List<BusinessTransactionEntity> getBusinessTransactionsByApplicationId(long[] btIds, long appId) {
        // Null or empty input returns an immutable empty list without touching the database.
        if (btIds == null || btIds.length == 0) {
            return Collections.emptyList();
        }
        // The application id is bound once here; findByIdInBatches then binds the id list to
        // :btIds.
        Query query = getEntityManager().createQuery(FIND_BTS_BY_APPLICATION_ID);
        query.setParameter(PARAM_APPLICATION_ID, appId);

        @SuppressWarnings("unchecked") List<BusinessTransactionEntity> findByIdInBatches =
                findByIdInBatches(query, ArrayUtils.primitiveArrayToList(btIds), BusinessTransactionDao.PARAM_BT_IDS);

        return findByIdInBatches;
    }

    /**
     * Utility method that filters a specific set of non excluded BTs with the application that passed in
     *
     * @param btIds the Ids of the BTs to fetch
     * @param appId Validate if the BT belongs to app
     * @return List<BusinessTransaction>
     */
    public List<BusinessTransaction> getBusinessTransactionConfigurationByBtIds(long[] btIds, long appId) {
        if (btIds == null || btIds.length == 0) {
            return Collections.emptyList();
        }
        Query query = getEntityManager().createQuery(FETCH_BTS_WITH_CONFIG_BY_ID);
        query.setParameter(PARAM_APPLICATION_ID, appId);
        // Unlike getBusinessTransactionsByApplicationId, the whole id list is bound to one query
        // rather than passed through findByIdInBatches.
        query.setParameter(PARAM_BT_IDS, ArrayUtils.primitiveArrayToList(btIds));
        // Rows reach the mapper as (id, name, configuration) arrays in the column order of
        // FETCH_BTS_WITH_CONFIG_BY_ID.
        return thresholdMapper.map(query.getResultList());
    }

    /**
     * Fetches all non excluded BT for the application
     *
     * @param appId Validate if the BT belongs to app
     */
    public List<BusinessTransaction> getBusinessTransactionsWithConfigForApplication(long appId) {
        // Same row shape as getBusinessTransactionConfigurationByBtIds, but for every non-excluded
        // transaction of the application.
        Query query = getEntityManager().createQuery(FETCH_BTS_WITH_CONFIG_FOR_APPLICATION);
        query.setParameter(PARAM_APPLICATION_ID, appId);
        return thresholdMapper.map(query.getResultList());
    }

    /**
     * Get excluded BusinessTransaction by Tier id.
     */
    public List<BusinessTransaction> getExcludedTransactionsByComponentId(long componentId) {
        Query query = getEntityManager().createQuery(FIND_EXCLUDED_BTS_BY_COMPONENT_ID);
        query.setParameter("componentId", componentId);
        // The cacheable hint lets repeated calls for the same tier be answered from the query
        // cache.
        query.setHint(PARAM_HIBERNATE_CACHEABLE, true);

        // toDTOs yields an array, and Arrays.asList wraps it in a fixed-size list, so callers
        // cannot add or remove elements.
        return Arrays.asList(AEntity.toDTOs(query.getResultList(), BusinessTransaction.class));
    }

    /**
     * Find all temporary call per minute metrics info.
     *
     * @param skipDaysOlderInMillis skip BTs which are older than this value
     * @return List of {accountId->appId->componentId->btId->internalName->entryPointType->metricId->BTCreatedTime->cleanuptimeInMins->btCallCountThreshold}
     */
    public List<Object[]> findBusinessTransactionsForPotentialCleanup(long skipDaysOlderInMillis) {
        Query query = getEntityManager().createQuery(FIND_ALL_POTENTIALLY_TEMPORARY_BT_CALL_PER_MIN_METRICS_FOR_ALL_APP);
        // The current time is read once and bound, and the age window is computed in the query:
        // with skipDaysOlderInMillis 86,400,000 and a current time of 1,000,000,000, only
        // transactions created after 913,600,000 qualify.
        long currentTime = ClockUtils.getCurrentTime();
        query.setParameter(PARAM_CURRENT_TIME, currentTime);
        query.setParameter("skipDaysOlderInMillis", skipDaysOlderInMillis);
        // COMMIT flush mode keeps unflushed changes in this persistence context from being written
        // before the query runs, so the query sees only what is already in the database.
        query.setFlushMode(FlushModeType.COMMIT); // Prevent auto-flush
        // The query has no ORDER BY, so which 100 rows are returned is left to the database.
        query.setMaxResults(MAX_TEMPORARY_BTS_TO_PROCESS);
        return query.getResultList();
    }

    public Collection<ABusinessTransactionEntity> getNonExcludedABtsForAppIdsReadOnly(Set<Long> appIds) {
        // Null or empty input returns an immutable empty set.
        if (appIds == null || appIds.isEmpty()) {
            return Collections.emptySet();
        }
        Query query = getEntityManager().createQuery(FIND_NON_EXCLUDED_ABTS_FOR_APP_IDS);
        query.setHint(PARAM_HIBERNATE_CACHEABLE, true);
        // Application ids are bound to :applicationIds by findByIdInBatches.
        return findByIdInBatches(query, appIds, "applicationIds");
    }


    public Map<Long, Set<Long>> getNonExcludedABtIdsByAppIdsReadOnly(Set<Long> appIds) {
        // Null or empty input returns an immutable empty map.
        if (appIds == null || appIds.isEmpty()) {
            return Collections.emptyMap();
        }
        Query query = getEntityManager().createQuery(FIND_NON_EXCLUDED_ABTS_IDS_BY_APP_IDS);
        query.setHint(PARAM_HIBERNATE_CACHEABLE, true);
        // The read-only hint tells Hibernate not to track loaded objects for dirty checking.
        query.setHint("org.hibernate.readOnly", true);

        @SuppressWarnings("unchecked")
        List<Object[]> rawResult = findByIdInBatches(query, appIds, "applicationIds");
        // Rows are (applicationId, btId) pairs, handed to getLongSetMap to build the returned map.
        return getLongSetMap(rawResult);
    }

    /**
     * Ids of all non-excluded transactions across every application, with no batching or row cap.
     */
    public List<Long> findBtIds() {
        return getEntityManager().createQuery(FIND_NON_EXCLUDED_BT_IDS).getResultList();
    }

    public Map<Long, Long> getBtIdVsAppIdMap(Set<Long> btIds) {
        Query query = getEntityManager().createQuery(FIND_APPID_FOR_BTS_BY_ID);
        query.setHint(PARAM_HIBERNATE_CACHEABLE, true);
        query.setHint("org.hibernate.readOnly", true);

        List<Object[]> result = findByIdInBatches(query, btIds, BusinessTransactionDao.PARAM_BT_IDS);

        Map<Long, Long> btIdVsAppIdMap = new HashMap<Long, Long>();
        // Each row adds one entry; ids not found in the database are simply absent from the map.
        for (Object[] item : result) {
            btIdVsAppIdMap.put((Long) item[0], (Long) item[1]);
        }

        return btIdVsAppIdMap;
    }

    /**
     * Null scope means the whole controller and an application scope counts through
     * COUNT_BTS_PER_APP; the state argument appears only in the error message, and any other scope
     * type throws UnsupportedOperationException.
     */
    @Override
    public int count(EntityState state, EntityDefinition scope) {
        if (scope == null) {
            return getNumRegisteredBusinessTransactionsPerController();
        } else if (scope.getEntityType() == EntityType.APPLICATION) {
            return getNumRegisteredBusinessTransactionsPerApplication(scope.getEntityId());
        } else {
            throw new UnsupportedOperationException("For " + state + " and " + scope);
        }
    }


    @Override
    public Map<Long, Long> getCounts(EntityType scopeEntityType) {
        // Each scope type has its own grouped query; the controller-wide count is wrapped in a
        // single-entry map under key 1, and other types throw UnsupportedOperationException.
        switch (scopeEntityType) {
            case APPLICATION:
                return getNumRegisteredBusinessTransactionsByApplication();
            case ACCOUNT:
                return getNumRegisteredBusinessTransactionsByAccount();
            case CONTROLLER_INSTANCE:
                return Collections.singletonMap(1L, (long) getNumRegisteredBusinessTransactionsPerController());
            default:
                throw new UnsupportedOperationException("Unsupported scope entity type: " + scopeEntityType);
        }
    }

    /**
     * Builds one BtCpmMetricIdInfo per (btId, metricId, createdOn) row, keeping the query's
     * ascending creation order.
     */
    public List<BtCpmMetricIdInfo> getOldBtsCpmMetricInfo(long appId, long minimumAgeInMillis, long lastProcessedTimeInMills, int limit) {
        List<BtCpmMetricIdInfo> oldBtCPMDataList = new LinkedList<BtCpmMetricIdInfo>();
        // Example: with currentTime 5,000,000 and minimumAgeInMillis 3,600,000, only transactions
        // created before 1,400,000 qualify; lastProcessedTimeInMills 1,000,000 further requires
        // creation at or after 1,000,000.
        long currentTime = ClockUtils.getCurrentTime();
        Query query = getEntityManager().createQuery(FIND_ALL_OLD_BTS_CALL_PER_MIN_METRICS_BY_APPID_CREATED_SINCE_LAST_PROCESSED_TIME);
        query.setParameter(PARAM_CURRENT_TIME, currentTime);
        query.setParameter("minimumAge", minimumAgeInMillis);
        query.setParameter("lastProcessedTime", lastProcessedTimeInMills);
        query.setParameter(PARAM_APPLICATION_ID, appId);
        // A limit of zero or less means no cap on rows.
        if (limit > 0) {
            query.setMaxResults(limit);
        }
        List<Object[]> oldBts = query.getResultList();
        for (Object[] oldBt : oldBts) {
            Long btId = (Long) oldBt[0];
            Long metricId = (Long) oldBt[1];
            Long btCreateTime = (Long) oldBt[2];
            BtCpmMetricIdInfo btInfo = BtCpmMetricIdInfo.builder()
                    .btId(btId)
                    .cpmMetricId(metricId)
                    .btCreateTime(btCreateTime)
                    .build();
            oldBtCPMDataList.add(btInfo);
        }
        return oldBtCPMDataList;
    }

    public boolean checkBtsForApplicationId(Set<Long> btIds, long applicationId) {
        // An empty set passes without a query; btIds must not be null, because isEmpty is called
        // on it first.
        if (btIds.isEmpty()) {
            return true;
        }
        // The query text and entity manager go to findByIdInBatches, which binds the ids to
        // :btIds.
        List result = findByIdInBatches(getEntityManager(), FETCH_DISTINCT_APPID_FOR_BTS_BY_ID, btIds, PARAM_BT_IDS);
        // Exactly one distinct application id must come back and equal applicationId. Zero rows or
        // ids spread over several applications give false. Example: ids {3, 4} both in application
        // 9 return [9], so 9 yields true and 8 false.
        if (result.size() == 1) {
            return applicationId == ((Number) result.get(0)).longValue();
        }
        return false;
    }

    public Map<Long, Map<Long, Object[]>> getOnDemandSnapshotInfoForBtsInTiers(Set<Long> tierIds, long timestamp) {
        Query query = getEntityManager().createNativeQuery(FIND_BT_IDS_FOR_ON_DEMAND_SNAPSHOT_COLLECTION_FOR_TIERS);
        // Rounding down gives an instant at or before timestamp, so a window whose end falls
        // within the rounded span still passes on_demand_end_time >= :currentTime.
        long currentTimeRoundedDown = ClockUtils.roundDownTimestampToLastMinute(timestamp);
        query.setParameter("currentTime", currentTimeRoundedDown);

        // Unwrapping to Hibernate's SQLQuery lets each alias be typed, so rows come back as Long,
        // Long, String, Integer in select order.
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addScalar("btId", new LongType());
        sqlQuery.addScalar("tierId", new LongType());
        sqlQuery.addScalar("diagnosticSessionGuid", new StringType());
        sqlQuery.addScalar("numberOfOnDemandSnapshotsToCollect", new IntegerType());
        // Declaring a synchronized query space stops Hibernate from assuming the native query
        // reads every table, which would otherwise force a full session flush before it runs.
        sqlQuery.addSynchronizedQuerySpace("");
        // Names a dedicated query-cache region for these results.
        query.setHint("org.hibernate.cacheRegion", "custom.OnDemandSnapshotsQueryCache");

        // Tier ids are bound to :componentIds; rows are (btId, tierId, diagnosticSessionGuid,
        // numberOfOnDemandSnapshotsToCollect).
        List<Object[]> btIdSessionList = findByIdInBatches(query, tierIds, "componentIds");
        return putBtDiagnosticSessionResultsIntoMap(tierIds, btIdSessionList);
    }


    public Collection<BTRetentionInfo> findAllBtsWithRetentionPeriodForAppIdList(Collection<Long> appIds) {

        // Null or empty input returns an immutable empty list before a native query is built.
        if (appIds == null || appIds.isEmpty()) {
            return Collections.emptyList();
        }

        Query query = getEntityManager().createNativeQuery(GET_BTS_WITH_NON_ZERO_RETENTION_PERIOD_BY_APP_IDS);


        // The scalar order must match the column positions read in the loop below.
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addScalar("appId", new LongType());
        sqlQuery.addScalar("btId", new LongType());
        sqlQuery.addScalar("tierId", new LongType());
        sqlQuery.addScalar("retentionPeriod", new LongType());
        sqlQuery.addSynchronizedQuerySpace("");


        List<BTRetentionInfo> result = new ArrayList<BTRetentionInfo>();
        List<Object[]> rows = findByIdInBatches(query, appIds, "appIds");
        // Each row becomes one BTRetentionInfo; its constructor takes btId before appId, unlike
        // the column order.
        for (Object[] row : rows) {
            Long appId = (Long) row[0];
            Long btId = (Long) row[1];
            Long tierId = (Long) row[2];
            Long retentionPeriod = (Long) row[3];
            result.add(new BTRetentionInfo(btId, appId, tierId, retentionPeriod));
        }
        return result;
    }

    public BusinessTransaction[] findAllBtsById(Collection<Long> btIds) {

        // Null or empty input returns an empty array, not null.
        if (btIds == null || btIds.isEmpty()) {
            return new BusinessTransaction[0];
        }


        Query query = getEntityManager().createNativeQuery(GET_BTS_BY_IDS);


        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addScalar("btId", new LongType());
        sqlQuery.addScalar("appId", new LongType());
        sqlQuery.addScalar("entry_point_type", new StringType());
        sqlQuery.addScalar("internal_name", new StringType());
        sqlQuery.addScalar("tierName", new StringType());
        sqlQuery.addSynchronizedQuerySpace("");


        List<Object[]> rows = findByIdInBatches(query, btIds, "btIds");
        // The array is sized to the rows actually returned, so ids that were not found leave no
        // null slots.
        BusinessTransaction[] businessTransactions = new BusinessTransaction[rows.size()];
        int index = 0;
        for (Object[] row : rows) {
            Long btId = (Long) row[0];
            Long appId = (Long) row[1];
            String entryPointType = (String) row[2];
            String internalName = (String) row[3];
            String tierName = (String) row[4];
            // Only id, application id, internal name, entry point type and tier name are filled
            // in; other DTO fields keep their defaults.
            BusinessTransaction businessTransaction = new BusinessTransaction();
            businessTransaction.setId(btId);
            businessTransaction.setApplicationId(appId);
            businessTransaction.setInternalName(internalName);
            // The stored entry point type string is converted to its enum by
            // TransactionEntryPointTypeStringHelper.
            businessTransaction.setEntryPointType(TransactionEntryPointTypeStringHelper.getEnum(entryPointType));
            businessTransaction.setApplicationComponentName(tierName);
            businessTransactions[index++] = businessTransaction;
        }
        return businessTransactions;
    }

    /**
     * Every requested tier gets an entry, empty if no transaction matched, mapping btId to
     * [diagnosticSessionGuid, numberOfOnDemandSnapshotsToCollect].
     */
    private Map<Long, Map<Long, Object[]>> putBtDiagnosticSessionResultsIntoMap(Set<Long> tierIds, List<Object[]> btIdSessionList) {
        HashMap<Long, Map<Long, Object[]>> diagnosticSessionsMap = new HashMap<Long, Map<Long, Object[]>>(tierIds.size());
        // Seeding each tier first means the lookup below always finds a map, since the query only
        // returns rows whose tier is in tierIds. Example: tiers {5, 7} and one row (11, 5, "g", 3)
        // give {5: {11: ["g", 3]}, 7: {}}.
        for (Long tierId : tierIds) {
            diagnosticSessionsMap.put(tierId, new HashMap<Long, Object[]>());
        }

        // put the fetched data into the prepared map
        for (Object[] item : btIdSessionList) {
            // item[1] = tierId, item[0] = btId
            final Map<Long, Object[]> btVsSession = diagnosticSessionsMap.get(item[1]);

            // item[2] = diagnosticSessionGuid, item[3] = numberOfOnDemandSnapshotsToCollect
            btVsSession.put((Long) item[0], new Object[]{item[2], item[3]});

        }
        return diagnosticSessionsMap;
    }

    /**
     * Single count for the whole controller, taken with COMMIT flush mode so it reflects only
     * flushed data, and narrowed from the JPA Number to int.
     */
    private int getNumRegisteredBusinessTransactionsPerController() {
        Query query = getEntityManager().createQuery(COUNT_BTS_PER_CONTROLLER_QUERY);
        // The transaction with this reserved internal name is left out of every registered count
        // except the per-application one.
        query.setParameter(PARAM_DEFAULT_NAME, "_APPDYNAMICS_DEFAULT_TX_");
        query.setFlushMode(FlushModeType.COMMIT); // Prevent auto-flush
        return ((Number) query.getSingleResult()).intValue();
    }

    /**
     * Per-account counts of non-excluded transactions in accounts not marked deleted.
     */
    private Map<Long, Long> getNumRegisteredBusinessTransactionsByAccount() {
        Query query = getEntityManager().createQuery(COUNT_BTS_BY_ACCOUNT_QUERY);
        query.setParameter(PARAM_DEFAULT_NAME, "_APPDYNAMICS_DEFAULT_TX_");

        return getCountResult(query);
    }

    /**
     * Per-application counts of non-excluded transactions in accounts not marked deleted.
     */
    private Map<Long, Long> getNumRegisteredBusinessTransactionsByApplication() {
        Query query = getEntityManager().createQuery(COUNT_BTS_BY_APP_QUERY);
        query.setParameter(PARAM_DEFAULT_NAME, "_APPDYNAMICS_DEFAULT_TX_");

        return getCountResult(query);
    }

    /**
     * Turns (key, count) rows into a map whose key is an account id or an application id depending
     * on the query; no rows give an immutable empty map, so callers must not modify it.
     */
    private Map<Long, Long> getCountResult(Query query) {
        List<Object[]> results = query.getResultList();
        if (results.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<Long, Long> counts = new HashMap<Long, Long>();
        for (Object[] entry : results) {
            Long accountId = (Long) entry[0];
            Long count = (Long) entry[1];
            counts.put(accountId, count);
        }
        return counts;
    }

    /**
     * COUNT_BTS_PER_APP has no exclusion filter, so this figure includes excluded and default
     * transactions.
     */
    private int getNumRegisteredBusinessTransactionsPerApplication(long appId) {
        Query query = getEntityManager().createQuery(COUNT_BTS_PER_APP);
        query.setParameter(PARAM_APPLICATION_ID, appId);
        query.setFlushMode(FlushModeType.COMMIT); // Prevent auto-flush
        return ((Number) query.getSingleResult()).intValue();
    }

    /**
     * Looks the application up by id and binds that entity to :application, then converts the
     * result to DTOs in a fixed-size list.
     */
    public List<BusinessTransaction> getExcludedTransactionsByApplicationId(long applicationId) {
        EntityManager entityManager = getEntityManager();
        ApplicationEntity application = entityManager.find(ApplicationEntity.class, applicationId);
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(FIND_EXCLUDED_BTS_BY_APPLICATION);
        query.setParameter("application", application);
        @SuppressWarnings("unused") List<BusinessTransactionEntity> excludedBTs = query.getResultList();
        return Arrays.asList(AEntity.toDTOs(query.getResultList(), BusinessTransaction.class));
    }

    /**
     * Binds the id directly to :applicationId and returns ids of excluded transactions, cacheable
     * and without auto-flush.
     */
    public List<Long> getExcludedTransactionIdsByApplicationId(long applicationId) {
        EntityManager entityManager = getEntityManager();
        ApplicationEntity application = entityManager.find(ApplicationEntity.class, applicationId);
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(FIND_EXCLUDED_BT_IDS_BY_APPLICATION_ID);
        query.setParameter("applicationId", applicationId);
        @SuppressWarnings("unchecked") List<Long> bts = query.getResultList();
        return bts;
    }


    /**
     * Copies into a HashSet, so duplicate ids collapse and order is lost.
     */
    public Set<Long> getNonExcludedBtIdsByApplicationId(long applicationId) {
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(FIND_NON_EXCLUDED_BT_IDS_BY_APP_ID);
        query.setParameter(PARAM_APPLICATION_ID, applicationId);
        @SuppressWarnings("unchecked") List<Long> results = query.getResultList();
        return new HashSet<Long>(results);
    }

    public List<BusinessTransactionEntity> getNonExcludedBtsByApplicationId(long applicationId) {
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(FIND_NON_EXCLUDED_BTS_BY_APP_ID);
        query.setParameter(PARAM_APPLICATION_ID, applicationId);
        @SuppressWarnings("unchecked") List<BusinessTransactionEntity> results = query.getResultList();
        return results;
    }


    /**
     * The application id is bound once and the btIds go to :ids through findByIdInBatches, so ids
     * from other applications or excluded ones are left out.
     */
    public List<BusinessTransactionEntity> getNonExcludedBtsByApplicationIdForBtIds(long applicationId, Collection<Long> btIds) {
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(FIND_NON_EXCLUDED_BTS_BY_APP_ID_AND_BT_IDS);
        query.setParameter(PARAM_APPLICATION_ID, applicationId);
        @SuppressWarnings("unchecked") List<BusinessTransactionEntity> results = findByIdInBatches(query, btIds,
                "ids");

        return results;
    }

    public List<ABusinessTransactionEntity<?>> getNonExcludedABtsByApplicationIdForBtIds(long applicationId, Collection<Long> btIds) {
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(FIND_NON_EXCLUDED_ABTS_FOR_IDS);
        // The shared abstract-entity query filters with IN, so the single application id is
        // wrapped in a one-element list.
        query.setParameter("applicationIds", Collections.singletonList(applicationId));
        @SuppressWarnings("unchecked") List<ABusinessTransactionEntity<?>> results = findByIdInBatches(query, btIds,
                "ids");

        return results;
    }

    public List<BusinessTransactionEntity> getNonExcludedBtsByApplicationIdAndComponentIds(long applicationId, Collection<Long> componentIds) {
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(FIND_NON_EXCLUDED_BTS_BY_APP_ID_AND_COMPONENT_IDS);
        query.setParameter(PARAM_APPLICATION_ID, applicationId);
        // Component ids go into the :ids placeholder, which
        // FIND_NON_EXCLUDED_BTS_BY_APP_ID_AND_COMPONENT_IDS compares with e.component.id.
        @SuppressWarnings("unchecked") List<BusinessTransactionEntity> results = findByIdInBatches(query, componentIds,
                "ids");

        return results;
    }

    /**
     * Application, tier name and entry point type must all match exactly; the names list is bound
     * to :btNames and compared with the display name e.name.
     */
    public List<BusinessTransactionEntity> getNonExcludedBtsByApplicationIdComponentNameAndBtNames(long applicationId, String entryPointType, String componentName, List<String> btNames) {
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(FIND_NON_EXCLUDED_BTS_BY_APP_ID_COMPONENT_NAME_AND_BT_NAMES);
        query.setParameter(PARAM_APPLICATION_ID, applicationId);
        query.setParameter("componentName", componentName);
        query.setParameter("entryPointType", entryPointType);
        @SuppressWarnings("unchecked") List<BusinessTransactionEntity> results = findByIdInBatches(query, btNames,
                "btNames");

        return results;
    }


    /**
     * Only the flush mode is changed here; results are not marked cacheable.
     */
    public List<Long> getNonExcludedBtIdsByAccountIdForBtIds(long accountId, Collection<Long> btIds) {
        Query query = createQueryNoAutoFlush(FIND_NON_EXCLUDED_BT_IDS_BY_ACCOUNT_FOR_GIVEN_BT_IDS);
        query.setParameter("accountId", accountId);
        @SuppressWarnings("unchecked") List<Long> results = findByIdInBatches(query, btIds,
                "ids");
        return results;
    }

    /**
     * All transactions of the application, excluded ones included.
     */
    public List<Long> getBtIdsByAppId(Long appId) {
        Query query = createQueryNoAutoFlush(FIND_BT_IDS_BY_APP_ID);
        query.setParameter("id", appId);

        return query.getResultList();
    }

    /**
     * Uses FIND_NON_EXCLUDED_ABTS_FOR_APPLICATIONS, so only transactions whose excluded flag is
     * null or false come back.
     */
    public List<ABusinessTransactionEntity<?>> getABtsByAppIds(Set<Long> appIds) {
        return findByIdInBatches(getEntityManager(), FIND_NON_EXCLUDED_ABTS_FOR_APPLICATIONS, appIds,
                "applicationIds");
    }


    public Collection<BusinessTransactionEntity> getNonExcludedBtsByComponentId(long componentId) {
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(FIND_NON_EXCLUDED_BTS_BY_COMPONNT_ID);
        query.setParameter("componentId", componentId);
        return query.getResultList();
    }

    /**
     * Matches internalName, not the display name, and skips excluded transactions.
     */
    public Collection<BusinessTransactionEntity> getBtsByNameAndComponentId(long componentId, String name) {
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(FIND_BTS_BY_NAME_FOR_COMPONENT);
        query.setParameter("componentId", componentId);
        query.setParameter("internalName", name);
        return query.getResultList();
    }

    public List<ABusinessTransactionEntity<?>> getABTEntities(long[] ids) {
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(FIND_ABTS_BY_ID);
        // The primitive ids are boxed with commons-lang ArrayUtils.toObject so that they can be
        // bound as a collection to :ids.
        Collection<Long> abtIds = Arrays.asList(org.apache.commons.lang.ArrayUtils.toObject(ids));
        @SuppressWarnings("unchecked") List<ABusinessTransactionEntity<?>> abts = findByIdInBatches(query,
                abtIds, "ids");
        return abts;
    }


    /**
     * Every abstract transaction of the application, excluded ones included, served from the query
     * cache when possible.
     */
    public Collection<? extends ABusinessTransactionEntity<?>> getABtsByAppId(long applicationId) {
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(FIND_ABTS_FOR_APPLICATION);
        query.setParameter(PARAM_APPLICATION_ID, applicationId);
        return query.getResultList();
    }

    public List<Long> getNonExcludedABtIdsByAppId(long applicationId) {

        // A null excluded flag counts as not excluded.
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(FIND_NON_EXCLUDED_BT_IDS_FOR_APPLICATION);
        query.setParameter(PARAM_APPLICATION_ID, applicationId);

        return query.getResultList();
    }

    /**
     * Rows come back directly as BTMetric objects, one per metric, ordered by transaction id.
     */
    public List<BTMetric> getBtMetricsByAppId(long applicationId) {
        Query query = createQueryNoAutoFlush(FIND_BT_AND_METRICS_FOR_APPLICATION);
        query.setParameter(PARAM_APPLICATION_ID, applicationId);

        @SuppressWarnings("unchecked") List<BTMetric> btMetrics = query.getResultList();
        return btMetrics;
    }


    public List<BTMetric> getBtMetricsByAppIdAndBtIds(long applicationId, List<Long> btIds) {
        Query query = createQueryNoAutoFlush(FIND_BT_AND_METRICS_FOR_APPLICATION_AND_BT_IDS);
        query.setParameter(PARAM_APPLICATION_ID, applicationId);
        // The btIds list is bound whole to :btIds rather than passed through findByIdInBatches.
        query.setParameter(PARAM_BT_IDS, btIds);

        List<BTMetric> btMetrics = query.getResultList();
        return btMetrics;
    }

    /**
     * All transaction ids of the given tiers, excluded ones included.
     */
    public List<Long> getBtIdsForComponentIds(Set<Long> ids) {
        Query query = createQueryNoAutoFlush(FIND_BT_IDS_OF_APPLICATION_COMPONENTS);
        return findByIdInBatches(query, ids, "componentIds");
    }

    /**
     * Raw (applicationId, metricId) rows across all applications, with no flush-mode or cache
     * setting.
     */
    public List<Object[]> getBtsForAllApplications() {
        return getEntityManager().createQuery(FIND_ALL_BT_METRICS_FOR_ALL_APPS).getResultList();
    }

    /**
     * Ids of the tier's transactions that are flagged background.
     */
    public List<Long> getBackgroudBtIdsByComponentId(long componentId) {
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(GET_BACKGROUND_BTS_FOR_COMPONENT);
        query.setParameter("componentId", componentId);
        return query.getResultList();

    }

    /**
     * MAX over no rows yields null, so a tier without background transactions returns null rather
     * than zero.
     */
    public Long getLatestBackgroundBtChangeTimeStampByComponentId(long componentId) {
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(GET_LATEST_BACKGROUND_BT_CHANGE_TIMESTAMP);
        query.setParameter("componentId", componentId);
        return (Long) query.getSingleResult();
    }

    /**
     * Matches the display name; several entities come back if the name repeats within the
     * application.
     */
    public List<BusinessTransactionEntity> getBtsByName(long applicationId, String btName) {
        Query query = createQueryNoAutoFlush(FIND_BT_BY_NAME);
        query.setParameter("name", btName);
        query.setParameter("applicationId", applicationId);

        return query.getResultList();
    }

    public List<Long> getAnalyticsCollectionEnabledBtIdsByAppId(long applicationId) {
        Query query = createQueryNoAutoFlush(GET_ANALYTICS_DATA_COLLECTION_ENABLED_BTS);
        query.setParameter("applicationId", applicationId);
        return query.getResultList();
    }

    /**
     * Returns null when the application has no transactions, because MAX over no rows is null.
     */
    public Long getLatestAnalyticsConfigChangeTimeStampByAppId(long applicationId) {
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(GET_LATEST_ANALYTICS_CONFIG_CHANGE_TIMESTAMP);
        query.setParameter("applicationId", applicationId);
        return (Long) query.getSingleResult();
    }

    public int getCountBtOverflowIds(Collection<Long> btIds) {
        // Null or empty input counts as zero without a query.
        if (btIds == null || btIds.size() == 0) {
            return 0;
        } else {
            List result = findByIdInBatches(getEntityManager(), COUNT_BT_OVERFLOW_IDS, btIds, "ids");
            // The count is read from the first element of the list that findByIdInBatches returns.
            return ((Number) result.get(0)).intValue();
        }
    }

    /**
     * Counts other transactions in abt's application that already use displayName; a nonzero
     * result means another transaction there has that name.
     */
    public Long getCountABtsOfSameName(ABusinessTransactionEntity<?> abt, String displayName) {
        Query query = createQueryNoAutoFlush(COUNT_ABTS_OF_SAME_NAME);
        query.setParameter("id", abt.getId());
        query.setParameter("name", displayName);
        query.setParameter("application", abt.getApplication());

        return (Long) query.getSingleResult();
    }

    public Optional<Long> getBtIdByComponentIdInternalNameAndEntryPointType(Long componentId, String internalName, String entryPointType) {
        EntityManager entityManager = getEntityManager();
        TypedQuery<Long> query = entityManager.createQuery(FIND_BT_ID_BY_COMPONENT_ID_INTERNAL_NAME_AND_ENTRYPOINT_TYPE, Long.class);
        query.setFlushMode(FlushModeType.COMMIT); // Prevent auto-flush
        query.setParameter("componentId", componentId);
        query.setParameter("internalName", internalName);
        query.setParameter("entryPointType", entryPointType);
        List<Long> result = query.getResultList();
        // When several rows match, the first returned is used, and with no ORDER BY the database
        // decides which; no match gives an empty Optional.
        return result.isEmpty() ? Optional.<Long>empty() : Optional.of(result.get(0));
    }

    public BusinessTransactionConfigurationEntity getBtConfiguration(long btConfigId) {
        EntityManager entityManager = getEntityManager();
        // Primary-key lookup; JPA find returns null when no row exists.
        return entityManager.find(BusinessTransactionConfigurationEntity.class, btConfigId);
    }

    /**
     * Helper for queries that must not flush pending changes before they run.
     */
    private Query createQueryNoAutoFlush(String sqlString) {
        EntityManager entityManager = getEntityManager();
        Query query = entityManager.createQuery(sqlString);
        query.setFlushMode(FlushModeType.COMMIT); // Prevent auto-flush
        return query;
    }

    /**
     * Same as createQueryNoAutoFlush plus the cacheable hint, for lookups whose results may be
     * served from the query cache.
     */
    private final Query createQueryWithCacheEnabledAndNoAutoFlush(String sqlString) {
        EntityManager entityManager = getEntityManager();
        Query query = entityManager.createQuery(sqlString);
        query.setFlushMode(FlushModeType.COMMIT); // Prevent auto-flush
        query.setHint(PARAM_HIBERNATE_CACHEABLE, true);
        return query;
    }

    /**
     * Primary-key lookup; null when no transaction has this id.
     */
    public BusinessTransactionEntity getBtById(long id) {
        return getEntityManager().find(BusinessTransactionEntity.class, id);
    }

    public List<BusinessTransactionEntity> getBtsByComponentInternalNameAndEntryPointType(
            Collection<Long> componentIds, Collection<String> internalNames, Collection<String> entryTypes) {
        EntityManager entityManager = getEntityManager();
        TypedQuery<BusinessTransactionEntity> query = entityManager.createQuery(FIND_BTS_BY_COMPONENT_AND_INTERNAL_NAME_AND_ENTRY_POINT_TYPE, BusinessTransactionEntity.class);
        // The three collections are bound whole rather than split by findByIdInBatches.
        query.setParameter("componentIds", componentIds);
        query.setParameter("internalNames", internalNames);
        query.setParameter("entryPointTypes", entryTypes);
        List<BusinessTransactionEntity> result = query.getResultList();
        return result;
    }

    /**
     * Transactions of the application that lie outside the given tier, excluded ones left out.
     */
    public List<BusinessTransactionEntity> getNonOriginatingNonExcludedBtsByAppIdAndComponentId(Long applicationId, Long componentId) {
        TypedQuery<BusinessTransactionEntity> nonoriginatingQuery = getEntityManager().
                createQuery(FIND_NON_ORIGINATING_NON_EXCLUDED_BTS, BusinessTransactionEntity.class);
        nonoriginatingQuery.setParameter("applicationId", applicationId);
        nonoriginatingQuery.setParameter("componentId", componentId);

        return nonoriginatingQuery.getResultList();
    }

    public int getDiscoveredBtCountForAppComponent(long applicationComponentId) {

        Query query = createQueryNoAutoFlush(GET_DISCOVERED_BT_COUNT_FOR_APPLICATION_COMPONENT);
        query.setParameter("componentId", applicationComponentId);
        // The COUNT comes back as a Long and is narrowed to int.
        return ((Long) query.getSingleResult()).intValue();
    }

    public List<Object[]> getOrderedLatestBtSLAChangeTimestampForTiers(Set<Long> componentIds) {

        // Empty input returns an immutable empty list before a native query is built; componentIds
        // must not be null.
        if (componentIds.isEmpty()) {
            return Collections.emptyList();
        }

        Query query = getEntityManager().createNativeQuery(GET_ORDERED_LATEST_BT_SLA_CHANGE_TIMESTAMP_FOR_COMPONENTS);

        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        // Both columns are read as Long: the tier id and its latest configuration change
        // timestamp.
        sqlQuery.addScalar("tierId", new LongType());
        sqlQuery.addScalar("maxConfigChangeTimestamp", new LongType());
        sqlQuery.addSynchronizedQuerySpace("");
        query.setFlushMode(FlushModeType.COMMIT); // Prevent auto-flush
        // Tier ids are bound to :componentIds, and the rows stay (tierId,
        // maxConfigChangeTimestamp) arrays.
        return findByIdInBatches(query, componentIds, "componentIds");
    }
}
