/*
 * Stores scheduled analytics queries through a JPA EntityManager, keeps a metric configuration in
 * the metric service for each query that is visible and enabled, and runs enabled queries in
 * batches to produce metric observations. A run starts in executeQueries and goes to prepareTasks,
 * which groups each account's enabled queries by stall duration and splits them into
 * QueryBatchExecutionTask batches. submitTasksAndWait then waits on those tasks against one shared
 * deadline, and buildResults gathers the observations and writes one execution detail row per
 * query. Finally disableFailingQueriesForAccount marks queries whose detail rows show a long run
 * of failures as system disabled. Moving a query from a non-enabled status to enabled deletes its
 * detail rows, so failure counting and statistics start fresh.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery;

import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.controller.dto.scheduledquery.QueryExecutionStatus;
import com.appdynamics.analytics.metrics.api.dto.MetricConfiguration;
import com.appdynamics.analytics.metrics.api.dto.MetricIdentifier;
import com.appdynamics.analytics.metrics.client.MetricServiceClient;
import com.appdynamics.analytics.scheduledquery.AccountAuthInfo;
import com.appdynamics.analytics.scheduledquery.MetricObservation;
import com.appdynamics.analytics.scheduledquery.QueryExecutionDetail;
import com.appdynamics.analytics.scheduledquery.QueryExecutionStatistics;
import com.appdynamics.analytics.scheduledquery.QueryStatus;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.beans.util.time.Clock;
import com.fenvetra.ee.controller.beans.util.time.DefaultClock;
import com.fenvetra.ee.controller.entity.AnalyticsQueryExecutionDetailEntity;
import com.fenvetra.ee.controller.entity.AnalyticsQueryExecutionDetailEntityPK;
import com.fenvetra.ee.controller.entity.AnalyticsScheduledQueryEntity;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * No transaction is begun or committed in this class; every insert, bulk update and delete goes
 * through the injected entityManager, and the only state held between calls is the final set of
 * collaborators and settings.
 */
@AS3CodeGen(exclude = true)
public class DefaultScheduledQueryManager implements AnalyticsScheduledQueryManager
{

    private static final Logger log = LoggerFactory.getLogger(DefaultScheduledQueryManager.class);

    /**
     * Equals 120, which is two hours counted in minutes. It is the number of FAILED detail rows
     * that triggers automatic disabling in FIND_ALL_FAILING_QUERY_IDS, and it is also the modulus
     * that picks a detail row's bucket in performExecutionEndUpdates, so the detail rows of one
     * query cycle through buckets 0 to 119.
     */
    static int MAX_FAILURES = (int)TimeUnit.HOURS.toMinutes(2); // total tries before disabling scheduled query

    /**
     * Used as the stall duration for any query whose stallDurationInSeconds is null; that batch's
     * window then starts 60 seconds before endTime.
     */
    static final int DEFAULT_STALL_DURATION_IN_SECONDS = 60; // 1 minute
    /**
     * Default shared deadline for waiting on all batch tasks of one run, used by the public
     * constructor; 38000 ms is 38 seconds.
     */
    static final long RESPONSE_WAIT_TIME_MILLIS = 38000;
    // Status codes that indicate the event service is unavailable; such failures are recorded as SVC_UNAVAILABLE
    // instead of FAILED
    static final Set<Integer> EVENT_SVC_DOWN_CODES = ImmutableSet.of(404, 502, 503, 504);
    /**
     * Kept as a string so it can be spliced into the JPQL text of FIND_ALL_FAILING_QUERY_IDS,
     * where it widens the accepted spread between the first and last failure by one minute either
     * way.
     */
    private static final String MINUTE_ERROR_DELTA = "1"; // to allow for 1 minute past max tries between first & last try
    /**
     * Turns a millisecond difference of schedule times into minutes inside the same JPQL; for
     * example, a spread of 7,140,000 ms becomes 119 minutes.
     */
    private static final String MINUTE_TO_MILLIS = "60000"; // 1 minute

    /**
     * Named JPQL parameters shared by the query strings below; each setParameter call must use the
     * same name that the JPQL declares.
     */
    private static final String ACCOUNT_NAME_PARAM = "accountName";
    private static final String QUERY_NAME_PARAM = "queryName";
    private static final String QUERY_NAME_PREFIX_PARAM = "queryNamePrefix";
    private static final String MAX_FAILURES_PARAM = "maxFailures";
    private static final String QUERY_IDS_PARAM = "scheduledQueryIds";
    private static final String QUERY_STATUS_CODE_PARAM = "queryStatusCode";
    private static final String SET_QUERY_STATUS_CODE_PARAM = "setQueryStatusCode";
    private static final String QUERY_EXECUTION_STATUS = "status";
    private static final String QUERY_NAMES_PARAM = "scheduleQueryNames";
    /**
     * String.format turns a prefix into a LIKE pattern by appending the literal percent wildcard,
     * so "daily" becomes "daily%" and matches every name that starts with it.
     */
    private static final String PREFIX_QUERY_TEMPLATE = "%s%%";
    /**
     * Prefix for getFutureResult log messages, filled with the task's query names and account
     * name; the exception itself is logged after it.
     */
    private static final String FUTURE_GET_ERROR_FORMAT = "Error occurred while executing scheduled queries [%s] for account [%s]: ";

    /**
     * Returns hidden and visible queries alike; chosen when onlyEnabled is false and hidden
     * queries are wanted.
     */
    private static final String FIND_ALL_QUERIES_OF_ACCOUNT_SQL =
        "from AnalyticsScheduledQueryEntity asq where asq.accountName = :" + ACCOUNT_NAME_PARAM;
    /**
     * Same as the account query above but leaves out hidden queries; this is the one
     * getAllQueriesForAccount ends up using.
     */
    private static final String FIND_ALL_NON_HIDDEN_QUERIES_OF_ACCOUNT_SQL =
        "from AnalyticsScheduledQueryEntity asq where asq.accountName = :" + ACCOUNT_NAME_PARAM +
            " and asq.hidden = false";
    /**
     * Expected to match at most one row; getEntityByAccountNameAndQueryName rejects more than one.
     */
    private static final String FIND_QUERY_BY_NAME_SQL =
        "from AnalyticsScheduledQueryEntity asq where asq.accountName = :" + ACCOUNT_NAME_PARAM +
            " and asq.queryName = :" + QUERY_NAME_PARAM;
    /**
     * Takes a collection parameter for the IN list, so the bulk status update can fetch many names
     * of one account in a single query.
     */
    private static final String FIND_QUERIES_BY_NAMES_SQL =
        "from AnalyticsScheduledQueryEntity asq where asq.accountName = :" + ACCOUNT_NAME_PARAM +
            " and asq.queryName in (:" + QUERY_NAMES_PARAM + ")";

    private static final String FIND_QUERIES_BY_NAME_PREFIX_SQL =
        "from AnalyticsScheduledQueryEntity asq where asq.accountName = :" + ACCOUNT_NAME_PARAM +
            " and asq.queryName like :" + QUERY_NAME_PREFIX_PARAM;

    /**
     * Bulk JPQL update applied straight to the database, run after updateQueryStatus has collected
     * the ids.
     */
    private static final String UPDATE_QUERY_STATUS_FOR_QUERY_BY_IDS ="update AnalyticsScheduledQueryEntity asq " +
        "set asq.queryStatus = :" + SET_QUERY_STATUS_CODE_PARAM + " where asq.id in (:" + QUERY_IDS_PARAM + ")";
    private static final String DELETE_ALL_QUERIES_OF_ACCOUNT =
        "delete from AnalyticsScheduledQueryEntity asq where asq.accountName = :" + ACCOUNT_NAME_PARAM;
    private static final String DELETE_QUERY_BY_NAME =
        "delete from AnalyticsScheduledQueryEntity asq where asq.accountName = :" + ACCOUNT_NAME_PARAM +
            " and asq.queryName = :" + QUERY_NAME_PARAM;
    /**
     * Removes detail rows by account and query name rather than by id, so it must be given the
     * name the rows were written under.
     */
    private static final String DELETE_QUERY_DETAILS_BY_NAME =
        "delete from AnalyticsQueryExecutionDetailEntity asq where asq.accountName = :" + ACCOUNT_NAME_PARAM +
            " and asq.queryName = :" + QUERY_NAME_PARAM;

    /**
     * Not restricted to an account, so it returns the enabled queries of every account, hidden
     * ones included.
     */
    private static final String FIND_ALL_ENABLED_QUERIES =
        "from AnalyticsScheduledQueryEntity asq where asq.queryStatus = :" + QUERY_STATUS_CODE_PARAM;

    /**
     * This enabled-only variant binds both the account and the status parameter; prepareTasks uses
     * it, so hidden queries that are enabled are executed too.
     */
    private static final String FIND_ALL_QUERIES_ENABLED_FOR_EXECUTION_SQL =
        "from AnalyticsScheduledQueryEntity asq where asq.accountName = :" + ACCOUNT_NAME_PARAM +
            " and asq.queryStatus = :" + QUERY_STATUS_CODE_PARAM;
    private static final String FIND_ALL_NON_HIDDEN_QUERIES_ENABLED_FOR_EXECUTION_SQL =
        "from AnalyticsScheduledQueryEntity asq where asq.accountName = :" + ACCOUNT_NAME_PARAM +
            " and asq.queryStatus = :" + QUERY_STATUS_CODE_PARAM + " and asq.hidden = false";
    /**
     * Newest schedule time first, which is the order the detail list in the returned statistics
     * keeps.
     */
    private static final String FIND_STATS_BY_QUERY_NAME_SQL =
        "from AnalyticsQueryExecutionDetailEntity execDetail where execDetail.accountName = :" + ACCOUNT_NAME_PARAM +
            " and execDetail.queryName = :" + QUERY_NAME_PARAM + " order by execDetail.scheduleTime DESC";
    /**
     * Sorted by query name and then newest first, so after grouping in getAllStatsForAccount each
     * query's list is still newest first.
     */
    private static final String FIND_ALL_STATS_OF_ACCOUNT =
        "from AnalyticsQueryExecutionDetailEntity execDetail where execDetail.accountName = :" + ACCOUNT_NAME_PARAM +
            " order by execDetail.queryName, execDetail.scheduleTime DESC";

    /**
     * Finds queries with at least maxFailures FAILED rows whose schedule times span roughly
     * maxFailures minutes. With maxFailures at 120, the spread (max minus min) divided by 60000
     * must lie between 119 and 121. For example, 120 failures scheduled a minute apart give a
     * spread of 119 minutes and qualify, while 120 failures spread over a day do not.
     */
    private static final String FIND_ALL_FAILING_QUERY_IDS =
        "select execDetail.entityPK.scheduledQueryId from AnalyticsQueryExecutionDetailEntity execDetail" +
            " where execDetail.status = :" + QUERY_EXECUTION_STATUS +
            " group by execDetail.entityPK.scheduledQueryId having count(*) >= :" + MAX_FAILURES_PARAM +
            " and ((" + "max(execDetail.scheduleTime)" + " - " + "min(execDetail.scheduleTime)" + ")" +" /" + MINUTE_TO_MILLIS +
            ")BETWEEN (:" + MAX_FAILURES_PARAM + " - " + MINUTE_ERROR_DELTA + ") AND " +
            "(:" + MAX_FAILURES_PARAM + " + " + MINUTE_ERROR_DELTA + ")";

    /**
     * The extra status condition means only rows that are still ENABLED switch to system disabled;
     * a query the user already disabled keeps its status.
     */
    private static final String DISABLE_FAILING_QUERIES = "update AnalyticsScheduledQueryEntity asq " +
        "set asq.queryStatus = :" + SET_QUERY_STATUS_CODE_PARAM + " where asq.id in (:" + QUERY_IDS_PARAM + ") " +
        "and asq.queryStatus = :" + QUERY_STATUS_CODE_PARAM;

    /**
     * Distinct ids of every query that has at least one FAILED detail row, across all accounts.
     */
    private static final String FIND_FAILED_QUERIES = "select distinct execDetail.entityPK.scheduledQueryId from " +
        " AnalyticsQueryExecutionDetailEntity execDetail where execDetail.status = :" + QUERY_EXECUTION_STATUS + " ";
    /**
     * Deletes every detail row of the listed queries, whatever their status.
     */
    private static final String DELETE_QUERY_EXECUTION_DETAILS = "delete from AnalyticsQueryExecutionDetailEntity " +
        "execDetail where execDetail.entityPK.scheduledQueryId in (:"+ QUERY_IDS_PARAM + ")";
    /**
     * Flips queries back to enabled only when they hold the system-disabled code, so user-disabled
     * queries are untouched.
     */
    private static final String ENABLE_SYSTEM_DISABLED_QUERIES = "update AnalyticsScheduledQueryEntity asq " +
        "set asq.queryStatus = :" + SET_QUERY_STATUS_CODE_PARAM + " where asq.queryStatus = :" + QUERY_STATUS_CODE_PARAM;

    /**
     * Source of the schedule time and of the timestamps written when a batch fails outright.
     */
    private final Clock clock;
    private final EntityManager entityManager;
    private final MetricServiceClient metricServiceClient;
    private final IMetricQueryManager metricQueryManager;
    /**
     * Maximum number of queries per QueryBatchExecutionTask; Guava's Lists.partition rejects a
     * value below 1.
     */
    private final int batchSize;
    /**
     * Total time budget in milliseconds for waiting on all tasks of one run.
     */
    private final long responseWaitTimeMillis;

    /**
     * Package-private, so only code in this package can supply its own clock and wait time.
     */
    DefaultScheduledQueryManager(Clock clock, EntityManager entityManager, IMetricQueryManager metricQueryManager, int batchSize,
                                 long responseWaitTimeMillis, MetricServiceClient metricServiceClient) {
        this.clock = clock;
        this.entityManager = entityManager;
        this.metricQueryManager = metricQueryManager;
        this.batchSize = batchSize;
        this.responseWaitTimeMillis = responseWaitTimeMillis;
        this.metricServiceClient = metricServiceClient;
    }

    /**
     * Uses the default clock and the 38-second wait budget.
     */
    public DefaultScheduledQueryManager(EntityManager entityManager, IMetricQueryManager metricQueryManager, int batchSize,
                                        MetricServiceClient metricServiceClient) {
        this(DefaultClock.INSTANCE, entityManager, metricQueryManager, batchSize, RESPONSE_WAIT_TIME_MILLIS, metricServiceClient);
    }

    /**
     * Persists the entity first, then, for visible queries only, creates one metric configuration
     * built from the query; the access key is only passed on to the metric service.
     */
    @Override
    public void register(AnalyticsScheduledQuery scheduledQuery, String accessKey)
    {
        entityManager.persist(AnalyticsScheduledQueryEntity.createEntityFromPOJO(scheduledQuery));

        // Hidden queries are not registered with the metric service
        if (!scheduledQuery.isHidden()) {
            List<MetricConfiguration> configs = ImmutableList.of(ScheduledQueryHelpers.queryToMetricConfig(scheduledQuery));
            metricServiceClient.createMetricConfigurations(scheduledQuery.getAccountName(), accessKey, configs);
        }
    }

    /**
     * Returns null when no query has that name in the account; more than one match makes the
     * helper throw IllegalArgumentException.
     */
    @Override
    public AnalyticsScheduledQuery getQueryByName(String accountName, String queryName) {
        AnalyticsScheduledQueryEntity result = getEntityByAccountNameAndQueryName(accountName, queryName);
        if (result == null) {
            return null;
        } else {
            return AnalyticsScheduledQueryEntity.convertToPOJO(result);
        }
    }

    @Override
    public List<AnalyticsScheduledQuery> getQueriesByNamePrefix(String accountName, String queryNamePrefix) {
        List<AnalyticsScheduledQuery> results = new ArrayList<>();
        List<AnalyticsScheduledQueryEntity> resultSet = getQueriesByNamePrefixEntities(accountName, queryNamePrefix);

        for (AnalyticsScheduledQueryEntity entity : resultSet) {
            results.add(AnalyticsScheduledQueryEntity.convertToPOJO(entity));
        }

        return results;
    }

    /**
     * The prefix is wrapped as a LIKE pattern, so the match is on names that begin with it; hidden
     * and visible queries both match.
     */
    @SuppressWarnings("unchecked")
    List<AnalyticsScheduledQueryEntity> getQueriesByNamePrefixEntities(String accountName, String queryNamePrefix) {
        Query query = entityManager.createQuery(FIND_QUERIES_BY_NAME_PREFIX_SQL)
            .setParameter(ACCOUNT_NAME_PARAM, accountName)
            .setParameter(QUERY_NAME_PREFIX_PARAM, String.format(PREFIX_QUERY_TEMPLATE, queryNamePrefix));

        List<AnalyticsScheduledQueryEntity> resultSet = query.getResultList();
        return resultSet;
    }

    /**
     * Spans all accounts and includes hidden queries, since the underlying JPQL filters only on
     * status.
     */
    @Override
    public List<AnalyticsScheduledQuery> getAllEnabledQueries() {
        List<AnalyticsScheduledQuery> results = new ArrayList<>();
        List<AnalyticsScheduledQueryEntity> resultSet = getAllEnabledQueryEntities();

        for (AnalyticsScheduledQueryEntity entity : resultSet) {
            results.add(AnalyticsScheduledQueryEntity.convertToPOJO(entity));
        }

        return results;
    }

    @SuppressWarnings("unchecked")
    List<AnalyticsScheduledQueryEntity> getAllEnabledQueryEntities() {
        Query query = entityManager.createQuery(FIND_ALL_ENABLED_QUERIES)
                .setParameter(QUERY_STATUS_CODE_PARAM, QueryStatus.ENABLED.getQueryStatusCode());

        return query.getResultList();
    }

    /**
     * Hidden queries are left out, because false is passed for hiddenAlso.
     */
    @Override
    public List<AnalyticsScheduledQuery> getAllQueriesForAccount(String accountName) {
        return getAllQueriesForAccountHelper(accountName, false);
    }

    /**
     * hiddenAlso chooses between the account query that includes hidden rows and the one that
     * excludes them; either way every status is returned, because onlyEnabled is passed as false.
     */
    private List<AnalyticsScheduledQuery> getAllQueriesForAccountHelper(String accountName, boolean hiddenAlso) {
        List<AnalyticsScheduledQuery> results = new ArrayList<>();
        List<AnalyticsScheduledQueryEntity> resultSet = hiddenAlso ? getAllQueryEntitiesForAccount(accountName, false)
            : getAllNonHiddenQueryEntitiesForAccount(accountName, false);

        for (AnalyticsScheduledQueryEntity entity : resultSet) {
            results.add(AnalyticsScheduledQueryEntity.convertToPOJO(entity));
        }

        return results;
    }

    /**
     * onlyEnabled picks the JPQL that filters on the enabled status code; the private overload
     * binds that parameter only in that case.
     */
    @SuppressWarnings("unchecked")
    List<AnalyticsScheduledQueryEntity> getAllQueryEntitiesForAccount(String accountName, boolean onlyEnabled) {
        String dbQuery = onlyEnabled ? FIND_ALL_QUERIES_ENABLED_FOR_EXECUTION_SQL : FIND_ALL_QUERIES_OF_ACCOUNT_SQL;
        return getAllQueryEntitiesForAccount(accountName, dbQuery, onlyEnabled);
    }

    @SuppressWarnings("unchecked")
    List<AnalyticsScheduledQueryEntity> getAllNonHiddenQueryEntitiesForAccount(String accountName, boolean onlyEnabled) {
        String dbQuery = onlyEnabled ? FIND_ALL_NON_HIDDEN_QUERIES_ENABLED_FOR_EXECUTION_SQL
            : FIND_ALL_NON_HIDDEN_QUERIES_OF_ACCOUNT_SQL;
        return getAllQueryEntitiesForAccount(accountName, dbQuery, onlyEnabled);
    }

    /**
     * The status parameter is bound only when onlyEnabled is true, which matches the chosen JPQL.
     * JPA setParameter throws IllegalArgumentException for a name the query does not declare, so
     * the flag and the query string must stay in step.
     */
    private List<AnalyticsScheduledQueryEntity> getAllQueryEntitiesForAccount(String accountName, String dbQuery,
                                                                              boolean onlyEnabled) {
        Query query = entityManager.createQuery(dbQuery).setParameter(ACCOUNT_NAME_PARAM, accountName);
        if (onlyEnabled) {
            query.setParameter(QUERY_STATUS_CODE_PARAM, QueryStatus.ENABLED.getQueryStatusCode());
        }

        return query.getResultList();
    }

    /**
     * Returns null when the query is absent. The metric configuration is synced first because
     * createOrDeleteConfigIfNecessary compares against the stored status, which
     * updateDescriptionAndQueryStatusInternal then overwrites. Swapping the two calls would make
     * the current and desired status equal, and the metric service would never be called.
     */
    @Override
    public AnalyticsScheduledQuery updateDescriptionAndQueryStatus(String accountName, String accessKey, String queryName, String updatedDescription,
            boolean isEnabled) {
        AnalyticsScheduledQueryEntity entity = getEntityByAccountNameAndQueryName(accountName, queryName);
        if (entity == null) {
            return null;
        }

        createOrDeleteConfigIfNecessary(entity, isEnabled, accountName, accessKey);
        updateDescriptionAndQueryStatusInternal(entity, updatedDescription, isEnabled, accountName, queryName);

        // The merged entity is converted, so the returned object reflects the saved state.
        return AnalyticsScheduledQueryEntity.convertToPOJO(entityManager.merge(entity));
    }

    /**
     * Only the createdBy field changes; status and metric configuration stay as they are.
     */
    @Override
    public AnalyticsScheduledQuery updateCreatedBy(String accountName, String queryName, String newCreatedBy) {
        AnalyticsScheduledQueryEntity entity = getEntityByAccountNameAndQueryName(accountName, queryName);
        if (entity == null) {
            return null;
        }

        entity.setCreatedBy(newCreatedBy);

        return AnalyticsScheduledQueryEntity.convertToPOJO(entityManager.merge(entity));
    }

    /**
     * Updates a query without creating or deleting metric configurations. Status and execution
     * details are handled under the old name, since detail rows are stored under it, and only then
     * is the name replaced. A null updatedQueryName keeps the name, but the query string and stall
     * duration are set as given, null included; a null stall duration makes execution fall back to
     * 60 seconds.
     */
    @Override
    public AnalyticsScheduledQuery updateHiddenQuery(String accountName, String queryName, String updatedDescription,
            boolean isEnabled, String updatedQueryName, String updatedADQLString, Integer updatedStallDurationInSeconds) throws ServerException {
        AnalyticsScheduledQueryEntity entity = getEntityByAccountNameAndQueryName(accountName, queryName);
        if (entity == null) {
            return null;
        }
        updateDescriptionAndQueryStatusInternal(entity, updatedDescription, isEnabled, accountName, queryName);
        entity.setQueryString(updatedADQLString);
        entity.setStallDurationInSeconds(updatedStallDurationInSeconds);
        if (updatedQueryName != null) {
            entity.setQueryName(updatedQueryName);
        }
        AnalyticsScheduledQuery analyticsScheduledQuery =  AnalyticsScheduledQueryEntity.convertToPOJO(entityManager.merge(entity));
        if (updatedQueryName != null && analyticsScheduledQuery != null && analyticsScheduledQuery.getQueryName().equals(updatedQueryName)){
            // The metric is renamed only when the merged result carries the new name. csvMetricIds
            // must hold a single number here, because Long.parseLong throws NumberFormatException
            // on anything else. The new metric name is the "Analytics|" prefix followed by the new
            // query name.
            metricQueryManager.updateMetricName(Long.parseLong(entity.getCsvMetricIds()), "Analytics|" + updatedQueryName);
        }
        return analyticsScheduledQuery;
    }

    /**
     * Any move from a non-enabled status to enabled clears the query's detail rows, so old FAILED
     * rows no longer count toward automatic disabling. An unknown status code maps to null and is
     * treated as non-enabled.
     */
    private void updateDescriptionAndQueryStatusInternal(AnalyticsScheduledQueryEntity entity, String updatedDescription,
            boolean isEnabled, String accountName, String queryName) {
        entity.setDescription(updatedDescription);
        QueryStatus currentQueryStatus = QueryStatus.CODE_TO_QUERY_STATUS_MAPPING.get(entity.getQueryStatus());
        QueryStatus desiredQueryStatus = isEnabled ? QueryStatus.ENABLED : QueryStatus.USER_DISABLED;

        if (currentQueryStatus != QueryStatus.ENABLED && desiredQueryStatus == QueryStatus.ENABLED) {
            deleteExecutionDetailsForQuery(accountName, queryName);
        }

        entity.setQueryStatus(desiredQueryStatus.getQueryStatusCode());
    }

    /**
     * Compares the stored and desired status. Moving from enabled to disabled deletes the metric
     * configuration, moving from any non-enabled status to enabled creates it from the stored
     * ADQL, and no change makes no call. For example, a SYSTEM_DISABLED query being enabled gets a
     * new configuration, while an already enabled query gets none. The metric id is read from
     * csvMetricIds with Long.valueOf, so that field must parse as one number even when no call
     * follows.
     */
    private void createOrDeleteConfigIfNecessary(AnalyticsScheduledQueryEntity entity, boolean isEnabled, String accountName, String accessKey) {
        QueryStatus currentQueryStatus = QueryStatus.CODE_TO_QUERY_STATUS_MAPPING.get(entity.getQueryStatus());
        QueryStatus desiredQueryStatus = isEnabled ? QueryStatus.ENABLED : QueryStatus.USER_DISABLED;
        MetricIdentifier metricId = new MetricIdentifier(accountName, Long.valueOf(entity.getCsvMetricIds()));
        // Check if we are disabling the query; if so, delete the metric config
        if (currentQueryStatus == QueryStatus.ENABLED && desiredQueryStatus != QueryStatus.ENABLED) {
            metricServiceClient.deleteMetricConfigurations(accountName, accessKey, ImmutableList.of(metricId));

        }
        // Check if we are enabling the query; if so, create a metric config
        if (currentQueryStatus != QueryStatus.ENABLED && desiredQueryStatus == QueryStatus.ENABLED) {
            MetricConfiguration metricConf = new MetricConfiguration(metricId, ScheduledQueryHelpers.getAdqlQuery(entity));
            metricServiceClient.createMetricConfigurations(accountName, accessKey, ImmutableList.of(metricConf));
        }
    }

    /**
     * Sets one status for many queries across accounts and returns their converted states; unlike
     * the single-query update, it does not touch metric configurations. Ids of queries moving to
     * enabled are collected so their detail rows can be deleted before the bulk status update
     * runs. Names with no matching row are skipped without error.
     */
    @Override
    public List<AnalyticsScheduledQuery> updateQueryStatus(Map<String, List<String>> accNameQueryNameList, boolean isEnabled) {
        List<AnalyticsScheduledQuery> reports = new ArrayList<>();
        List<Long> listOfQueryIds = new ArrayList<>();
        List<Long> listOfQueryIdsToDeleteExecutionDetails = new ArrayList<>();
        QueryStatus desiredQueryStatus = isEnabled ? QueryStatus.ENABLED : QueryStatus.USER_DISABLED;

        for (Map.Entry<String, List<String>> entry: accNameQueryNameList.entrySet()) {
            List<AnalyticsScheduledQueryEntity> entities =  getEntitiesByAccountNameAndQueryNames(entry.getKey(), entry.getValue());
            // A null result list would fail here with NullPointerException.
            Preconditions.checkNotNull(entities);
            entities.forEach(entity -> {
                QueryStatus currentQueryStatus = QueryStatus.CODE_TO_QUERY_STATUS_MAPPING.get(entity.getQueryStatus());
                if (currentQueryStatus != QueryStatus.ENABLED && desiredQueryStatus == QueryStatus.ENABLED) {
                    listOfQueryIdsToDeleteExecutionDetails.add(entity.getId());
                }
                entity.setQueryStatus(desiredQueryStatus.getQueryStatusCode());
                listOfQueryIds.add(entity.getId());
                // Converted after setQueryStatus, so each report already shows the new status.
                reports.add(AnalyticsScheduledQueryEntity.convertToPOJO(entity));
            });
        }

        if (!listOfQueryIdsToDeleteExecutionDetails.isEmpty()) {
            deleteExecutionDetailsForQueries(listOfQueryIdsToDeleteExecutionDetails);
        }
        updateQueryStatus(listOfQueryIds, desiredQueryStatus);
        return reports;
    }

    /**
     * Writes the status code for all listed ids in one statement.
     */
    private void updateQueryStatus(List<Long> queryIds, QueryStatus queryStatus) {
        entityManager.createQuery(UPDATE_QUERY_STATUS_FOR_QUERY_BY_IDS)
                .setParameter(SET_QUERY_STATUS_CODE_PARAM, queryStatus.getQueryStatusCode())
                .setParameter(QUERY_IDS_PARAM, queryIds)
                .executeUpdate();
    }

    /**
     * The deleted row count is only logged.
     */
    private void deleteExecutionDetailsForQuery(String accountName, String queryName) {
        int numOfDeletedDetails = entityManager.createQuery(DELETE_QUERY_DETAILS_BY_NAME)
                .setParameter(ACCOUNT_NAME_PARAM, accountName)
                .setParameter(QUERY_NAME_PARAM, queryName)
                .executeUpdate();
        log.info("Deleted [{}] execution details for query [{}] for account [{}]",
                numOfDeletedDetails, queryName, accountName);
    }

    /**
     * Id-based counterpart of the name-based delete, used by the bulk status update.
     */
    private void deleteExecutionDetailsForQueries(List<Long> queryIds) {
        entityManager.createQuery(DELETE_QUERY_EXECUTION_DETAILS)
                .setParameter(QUERY_IDS_PARAM, queryIds)
                .executeUpdate();
    }

    /**
     * The metric configuration is deleted before the database row. If the name is unknown,
     * getQueryByName yields null and toMetricId fails on it before either deletion runs. Execution
     * detail rows are not removed here.
     */
    @Override
    public void deleteQueryByName(String accountName, String accessKey, String queryName) {
        MetricIdentifier metricIdentifier = toMetricId(getQueryByName(accountName, queryName));
        metricServiceClient.deleteMetricConfigurations(accountName, accessKey, ImmutableList.of(metricIdentifier));
        entityManager.createQuery(DELETE_QUERY_BY_NAME)
            .setParameter(ACCOUNT_NAME_PARAM, accountName)
            .setParameter(QUERY_NAME_PARAM, queryName)
            .executeUpdate();
    }

    /**
     * Only visible queries are turned into metric ids, while the bulk delete that follows removes
     * every query of the account, hidden ones included. An account with no visible queries skips
     * the metric service call altogether.
     */
    @Override
    public void deleteAllQueriesForAccount(String accountName, String accessKey) {
        // Note: there is an issue here. Only enabled queries are actually on the metric manager
        List<MetricIdentifier> metricIdentifiers = getAllQueriesForAccount(accountName)
            .stream().map(this::toMetricId).collect(Collectors.toList());
        if (!metricIdentifiers.isEmpty()) {
            metricServiceClient.deleteMetricConfigurations(accountName, accessKey, metricIdentifiers);
        }
        entityManager.createQuery(DELETE_ALL_QUERIES_OF_ACCOUNT)
            .setParameter(ACCOUNT_NAME_PARAM, accountName)
            .executeUpdate();
    }

    /**
     * Uses only the first metric id; an empty id list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    private MetricIdentifier toMetricId(AnalyticsScheduledQuery query) {
        return new MetricIdentifier(query.getAccountName(), query.getMetricIds().get(0));
    }

    /**
     * Returns statistics even when no rows exist, with an empty detail list.
     */
    @Override
    public QueryExecutionStatistics getStatsByName(String accountName, String queryName) {
        List<AnalyticsQueryExecutionDetailEntity> resultSet = getDetailEntities(accountName, queryName);
        return buildExecutionStats(accountName, queryName, resultSet);
    }

    @SuppressWarnings("unchecked")
    List<AnalyticsQueryExecutionDetailEntity> getDetailEntities(String accountName, String queryName) {
        Query query = entityManager.createQuery(FIND_STATS_BY_QUERY_NAME_SQL)
            .setParameter(ACCOUNT_NAME_PARAM, accountName)
            .setParameter(QUERY_NAME_PARAM, queryName);

        return query.getResultList();
    }

    /**
     * Groups one account-wide result set by query name. Because a HashMap is used, the order of
     * the returned statistics is unspecified, while each query's list keeps the newest-first order
     * of the JPQL. Queries with no detail rows do not appear.
     */
    @Override
    public List<QueryExecutionStatistics> getAllStatsForAccount(String accountName) {
        List<QueryExecutionStatistics> statisticsList = new ArrayList<>();

        Query query = entityManager.createQuery(FIND_ALL_STATS_OF_ACCOUNT).setParameter(ACCOUNT_NAME_PARAM, accountName);
        @SuppressWarnings("unchecked") List<AnalyticsQueryExecutionDetailEntity> resultSet = query.getResultList();

        Map<String, List<AnalyticsQueryExecutionDetailEntity>> queryToDetailMap = new HashMap<>();

        for (AnalyticsQueryExecutionDetailEntity entity: resultSet) {
            String queryName = entity.getQueryName();

            queryToDetailMap.computeIfAbsent(queryName, k -> new ArrayList<>());
            List<AnalyticsQueryExecutionDetailEntity> list = queryToDetailMap.get(queryName);
            list.add(entity);
        }

        for (String queryName: queryToDetailMap.keySet()) {
            statisticsList.add(buildExecutionStats(accountName, queryName, queryToDetailMap.get(queryName)));
        }

        return statisticsList;
    }

    /**
     * The schedule time comes from the clock in UTC and is shared by every task of this run; each
     * batch window is derived from endTime and the batch's stall duration. Results must be built
     * and detail rows written before disableFailingQueriesForAccount runs, so that this run's
     * failures are counted.
     */
    @Override
    public Map<Long, MetricObservation> executeQueries(List<AccountAuthInfo> accountAuthInfoListADQLQuery,
                                                       DateTime startTime, DateTime endTime)
    {
        DateTime scheduleTime = new DateTime(clock.currentTimeMillis(), DateTimeZone.UTC);
        Map<QueryBatchExecutionTask, Future<QueryBatchExecutionResult>> adqlQueryAsyncTasks =
            prepareTasks(accountAuthInfoListADQLQuery, scheduleTime, endTime, batchSize);

        submitTasksAndWait(adqlQueryAsyncTasks, responseWaitTimeMillis);
        Map<Long, MetricObservation> mergedResults = buildResults(adqlQueryAsyncTasks);
        disableFailingQueriesForAccount();
        
        return mergedResults;
    }

    /**
     * Returns every SYSTEM_DISABLED query to enabled without deleting its detail rows; the updated
     * count is logged.
     */
    @Override
    public void enableSystemDisabledQueries() {
        int updatedRows = entityManager.createQuery(ENABLE_SYSTEM_DISABLED_QUERIES)
            .setParameter(QUERY_STATUS_CODE_PARAM, QueryStatus.SYSTEM_DISABLED.getQueryStatusCode())
            .setParameter(SET_QUERY_STATUS_CODE_PARAM, QueryStatus.ENABLED.getQueryStatusCode())
            .executeUpdate();

        log.info("[{}] system disabled scheduled queries are re-enabled", updatedRows);
    }

    /**
     * Finds queries with at least one FAILED row and deletes all their detail rows, successful
     * ones too, which resets the failure count that drives automatic disabling. Nothing is deleted
     * or logged when no query has failed.
     */
    @Override
    public void deleteExecutionDetails() {

        @SuppressWarnings("unchecked") List<Long> queryIds = entityManager.createQuery(FIND_FAILED_QUERIES)
            .setParameter(QUERY_EXECUTION_STATUS, QueryExecutionStatus.FAILED)
            .getResultList();

        if (queryIds != null && !queryIds.isEmpty()) {
            int executionDetailsDeleted = entityManager.createQuery(DELETE_QUERY_EXECUTION_DETAILS)
                .setParameter(QUERY_IDS_PARAM, queryIds)
                .executeUpdate();

            log.info("[{}] query execution details for [{}] scheduled queries deleted", executionDetailsDeleted, queryIds.size());
        }
    }

    /**
     * Not limited to one account, because the JPQL groups the detail rows of every query.
     * MAX_FAILURES is bound as a long to suit the count comparison. For example, 120 FAILED rows
     * whose first and last schedule times are 119 minutes apart match, while SVC_UNAVAILABLE rows
     * never count because only FAILED is bound. Only queries that are still ENABLED are switched
     * to SYSTEM_DISABLED.
     */
    private void disableFailingQueriesForAccount() {
        @SuppressWarnings("unchecked") List<String> queryIds = entityManager.createQuery(FIND_ALL_FAILING_QUERY_IDS)
            .setParameter(QUERY_EXECUTION_STATUS, QueryExecutionStatus.FAILED)
            .setParameter(MAX_FAILURES_PARAM, (long) MAX_FAILURES)
            .getResultList();

        if (queryIds.size() > 0) {
            int queries = entityManager.createQuery(DISABLE_FAILING_QUERIES)
                .setParameter(QUERY_STATUS_CODE_PARAM, QueryStatus.ENABLED.getQueryStatusCode())
                .setParameter(SET_QUERY_STATUS_CODE_PARAM, QueryStatus.SYSTEM_DISABLED.getQueryStatusCode())
                .setParameter(QUERY_IDS_PARAM, queryIds)
                .executeUpdate();

            log.warn("Disabling [{}] failing queries with ids {}", queries, Joiner.on(", ").join(queryIds));
        }
    }

    /**
     * For each account, loads its enabled queries, hidden ones included, groups them by stall
     * duration and splits each group into batches of at most batchSize. For example, five queries
     * with a 60-second stall and a batchSize of 2 give batches of 2, 2 and 1, each covering
     * endTime minus 60 seconds up to endTime minus 1 millisecond. Each task is its own Future, so
     * it is stored as both key and value.
     */
    private Map<QueryBatchExecutionTask, Future<QueryBatchExecutionResult>> prepareTasks(List<AccountAuthInfo> accountAuthInfoList,
            DateTime scheduleTime, DateTime endTime, int batchSize)
    {
        Map<QueryBatchExecutionTask, Future<QueryBatchExecutionResult>> executionTasks = new HashMap<>();

        for (AccountAuthInfo authInfo: accountAuthInfoList) {
            List<AnalyticsScheduledQueryEntity> queryEntities = getAllQueryEntitiesForAccount(authInfo.getAccountName(), true);
            log.debug("Creating query execution tasks for [{}] queries for the account [{}] ", queryEntities.size(), authInfo.getAccountName());

            // If stall duration is not set for some query, use default stall duration
            Multimap<Integer, AnalyticsScheduledQueryEntity> queryEntitiesByStallDuration = getEntitiesByStallDuration(queryEntities);

            for (Integer stallDuration: queryEntitiesByStallDuration.keySet()) {
                for (List<AnalyticsScheduledQueryEntity> queryEntitiesBatch
                    : Lists.partition(new ArrayList<>(queryEntitiesByStallDuration.get(stallDuration)), batchSize)) {

                    // The window ends one millisecond before endTime, so a point exactly at
                    // endTime is excluded.
                    QueryBatchExecutionTask task = new QueryBatchExecutionTask(authInfo.getAccountName(), authInfo.getAccessKey(),
                        endTime.minusSeconds(stallDuration), endTime.minusMillis(1), clock, scheduleTime.toDate(), queryEntitiesBatch, metricServiceClient);
                    executionTasks.put(task, task);
                }
            }

        }

        log.debug("[{}] query execution tasks have been prepared", executionTasks.size());
        return executionTasks;
    }

    /**
     * Null stall durations fall back to the 60-second default, so those queries share a group with
     * queries set to 60. Key order in the HashMultimap is unspecified, so task order can vary from
     * run to run.
     */
    private Multimap<Integer, AnalyticsScheduledQueryEntity> getEntitiesByStallDuration
        (List<AnalyticsScheduledQueryEntity> queries) {
        Multimap<Integer, AnalyticsScheduledQueryEntity> queryEntitiesByStallDuration = HashMultimap.create();
        for (AnalyticsScheduledQueryEntity query: queries) {
            if (query.getStallDurationInSeconds() != null) {
                queryEntitiesByStallDuration.put(query.getStallDurationInSeconds(), query);
            } else {
                queryEntitiesByStallDuration.put(DEFAULT_STALL_DURATION_IN_SECONDS, query);
            }

        }

        return queryEntitiesByStallDuration;
    }

    /**
     * One System.nanoTime deadline is computed up front, so all futures together get
     * longestWaitTimeMillis rather than each getting that much. A result counts when its future
     * was not cancelled, which includes futures that ended with an exception. An interrupt is
     * logged and the thread's interrupt flag set again, and the summary is logged only when the
     * counts differ.
     */
    private static void submitTasksAndWait(
        Map<QueryBatchExecutionTask, Future<QueryBatchExecutionResult>> adqlQueryTasks, long longestWaitTimeMillis)
    {

        int numExecutionResults = 0;
        List<Future<QueryBatchExecutionResult>> adqlResultHandles = Lists.newArrayList(adqlQueryTasks.values());

        try {
            long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(longestWaitTimeMillis);
            waitForAsyncTasks(adqlResultHandles, deadline);

            for (Future<QueryBatchExecutionResult> result : adqlResultHandles) {
                if (!result.isCancelled()) {
                    numExecutionResults++;
                }
            }
        } catch (InterruptedException e) {
            log.error("Query execution tasks have been interrupted", e);
            Thread.currentThread().interrupt();
        }

        if (adqlQueryTasks.size() != numExecutionResults) {
            log.info("Out of the [{}] adqlQuery tasks, [{}] results could be obtained in time", adqlQueryTasks.size(), numExecutionResults);
        }
    }

    /**
     * Waits on each future in list order, using whatever time remains before the deadline, and
     * logs and skips futures that were cancelled or failed. A timeout returns at once with done
     * still false, and an interrupt is rethrown; in both cases the finally block cancels, with
     * interruption, every future not yet done. If the deadline passes between waits, the loop
     * breaks with done set, and unfinished futures are left for getFutureResult to time out and
     * cancel.
     */
    private static void waitForAsyncTasks(List<Future<QueryBatchExecutionResult>> adqlResponseHandles, long deadline)
        throws InterruptedException
    {
        long remainingTime = deadline - System.nanoTime();
        boolean done = false;
        try {

            for (Future<QueryBatchExecutionResult> adqlResponse : adqlResponseHandles) {
                if (remainingTime <= 0) {
                    break;
                }
                if (!adqlResponse.isDone()) {
                    try {
                        adqlResponse.get(remainingTime, TimeUnit.NANOSECONDS);
                    } catch (InterruptedException interruptedException) {
                        log.warn("The async task has been interrupted", interruptedException);
                        // Resets the interrupt flag before rethrowing, so callers still see the
                        // thread as interrupted.
                        Thread.currentThread().interrupt();
                        throw interruptedException;
                    } catch (CancellationException ex) {
                        log.warn("The async task has been cancelled", ex);
                    } catch (ExecutionException ex) {
                        log.error("Error occurred while processing async task", ex);
                    }catch (TimeoutException timeoutException) {
                        log.warn("The async task has timed out", timeoutException);
                        return;
                    }
                    // Recomputed only after a wait, since futures that are already done take no
                    // time.
                    remainingTime = deadline - System.nanoTime();
                }
            }
            done = true;
        } finally {
            if (!done) {
                for (Future<QueryBatchExecutionResult> adqlResponse : adqlResponseHandles) {
                    if (!adqlResponse.isDone()) {
                        adqlResponse.cancel(true);
                    }
                }
            }
        }
    }

    /**
     * Returns null when nothing matches and throws IllegalArgumentException when more than one row
     * does.
     */
    @SuppressWarnings("unchecked")
    private AnalyticsScheduledQueryEntity getEntityByAccountNameAndQueryName(String accountName, String queryName) {
        Query query = entityManager.createQuery(FIND_QUERY_BY_NAME_SQL)
            .setParameter(ACCOUNT_NAME_PARAM, accountName)
            .setParameter(QUERY_NAME_PARAM, queryName);

        List<AnalyticsScheduledQueryEntity> resultSet = query.getResultList();

        Preconditions.checkArgument(resultSet.size() <= 1, "More than 1 query was found for the same name");

        if (resultSet.size() == 1) {
            return resultSet.get(0);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<AnalyticsScheduledQueryEntity> getEntitiesByAccountNameAndQueryNames(String accountName, List<String> queryNames) {
        Query query = entityManager.createQuery(FIND_QUERIES_BY_NAMES_SQL)
                .setParameter(ACCOUNT_NAME_PARAM, accountName)
                .setParameter(QUERY_NAMES_PARAM, queryNames);

        List<AnalyticsScheduledQueryEntity> resultSet = query.getResultList();
        return resultSet;
    }

    /**
     * Builds an error text of at most 500 characters, the message first and then as much of the
     * root cause's stack trace as fits in the remaining room. For example, a 120-character message
     * leaves room for 380 characters of trace, while a message of 500 or more is cut to 500 and no
     * trace follows. A null message counts as empty, and a null throwable gives an empty string.
     */
    private static String asString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        int errLen = 500;  // no one is interested in a very long error
        String msg = throwable.getMessage();
        String sTrace = Throwables.getStackTraceAsString(Throwables.getRootCause(throwable));
        StringBuilder sb;
        if (msg != null) {
            sb = new StringBuilder(Math.min(msg.length(), errLen));
        } else {
            msg = "";
            sb = new StringBuilder(Math.min(sTrace.length(), errLen));
        }
        if (errLen > msg.length()) {
            sb = sb.append(msg);
        } else {
            sb = sb.append(msg.substring(0, errLen));
        }
        errLen = errLen - sb.length();

        if (sTrace != null) {
            if (errLen > sTrace.length()) {
                sb.append(sTrace);
            } else {
                sb.append(sTrace.substring(0, errLen));
            }
        }
        return sb.toString();
    }

    /**
     * Wraps the detail rows in the order given; an empty list gives statistics with no details.
     */
    private QueryExecutionStatistics buildExecutionStats(String accountName, String queryName,
                                                         List<AnalyticsQueryExecutionDetailEntity> resultSet) {
        QueryExecutionStatistics executionStatistics = new QueryExecutionStatistics();
        List<QueryExecutionDetail> detailList = new ArrayList<>(resultSet.size());

        for (AnalyticsQueryExecutionDetailEntity entity: resultSet) {
            detailList.add(AnalyticsQueryExecutionDetailEntity.convertToPOJO(entity));
        }

        executionStatistics.setAccountName(accountName);
        executionStatistics.setQueryName(queryName);
        executionStatistics.setExecutionDetails(detailList);

        return executionStatistics;
    }

    /**
     * Writes one detail row per query in the batch and bumps that query's execution count. A
     * batch-wide error is applied to every query; otherwise rootCauses is looked up by the query's
     * position, so its keys must follow the order of queryEntities. Each cause is classified as
     * SVC_UNAVAILABLE or FAILED, and only FAILED counts toward automatic disabling.
     */
    private void performExecutionEndUpdates(List<AnalyticsScheduledQueryEntity> queryEntities, Date scheduleTime,
                                            Date startTime, Date endTime, Throwable batchExecutionError,
                                            Map<Integer, Throwable> rootCauses)
    {
        int queryPos = 0;

        for (AnalyticsScheduledQueryEntity queryEntity: queryEntities) {
            
            AnalyticsQueryExecutionDetailEntity detailEntity = new AnalyticsQueryExecutionDetailEntity();
            detailEntity.setAccountName(queryEntity.getAccountName());
            detailEntity.setQueryName(queryEntity.getQueryName());
            detailEntity.setActualStartTime(startTime.getTime());
            detailEntity.setActualEndTime(endTime.getTime());
            detailEntity.setScheduleTime(scheduleTime.getTime());

            String error = null;
            Throwable cause = batchExecutionError;
            if (cause == null && rootCauses != null) {
                cause = rootCauses.get(queryPos);
            }

            QueryExecutionStatus status;
            if (cause != null) {
                if (isEventServiceDown(cause)) {
                    status = QueryExecutionStatus.SVC_UNAVAILABLE;
                } else {
                    status = QueryExecutionStatus.FAILED;
                }
                error = asString(cause);
            } else {
                status = QueryExecutionStatus.SUCCESS;
            }
            detailEntity.setStatus(status);
            detailEntity.setError(error);

            AnalyticsQueryExecutionDetailEntityPK entityPk = new AnalyticsQueryExecutionDetailEntityPK();
            entityPk.setScheduledQueryId(queryEntity.getId());
            // A null execution count is treated as 0. The bucket is the count before the
            // increment, modulo MAX_FAILURES: a count of 245 gives bucket 5, the same bucket used
            // at counts 5 and 125 for this query.
            long total = queryEntity.getExecutionCount() == null ? 0 : queryEntity.getExecutionCount();
            entityPk.setBucket((int) (total % MAX_FAILURES));
            detailEntity.setEntityPK(entityPk);

            // Increment execution count
            queryEntity.setExecutionCount(total + 1);

            // merge, rather than persist, lets a row whose key already exists be written over.
            entityManager.merge(detailEntity);
            entityManager.merge(queryEntity);
            queryPos++;
        }
    }

    /**
     * Collects observations from every task and records how each batch ended. Observations from
     * successful batches go into one map keyed by metric id, with null values skipped; if two
     * batches report the same id, the one processed later wins. A batch that failed outright gets
     * detail rows whose start and end times are both the current clock time.
     */
    private Map<Long, MetricObservation> buildResults(Map<QueryBatchExecutionTask,
                                                         Future<QueryBatchExecutionResult>> queryTasks)
    {
        Map<Long, MetricObservation> results = new HashMap<>(queryTasks.size());

        for (Map.Entry<QueryBatchExecutionTask, Future<QueryBatchExecutionResult>> entry : queryTasks.entrySet()) {
            QueryBatchExecutionTask task = entry.getKey();
            Future<QueryBatchExecutionResult> future = entry.getValue();

            Pair<Throwable, QueryBatchExecutionResult> resultPair = getFutureResult(task, future);
            if (resultPair.getRight() != null) {
                QueryBatchExecutionResult success = resultPair.getRight();
                Map<Long, MetricObservation> resultObservations
                    = success.getMetricIdAndObservations();

                if (resultObservations != null) {
                    for (Map.Entry<Long, MetricObservation> observationEntry: resultObservations.entrySet()) {
                        if (observationEntry.getValue() != null) {
                            results.put(observationEntry.getKey(), observationEntry.getValue());
                        } else {
                            log.debug("Obtained null as execution result for metric with id [{}]",
                                observationEntry.getKey());
                        }
                    }
                }

                performExecutionEndUpdates(task.getQueryEntities(), task.getQueryScheduleTime(),
                    success.getQueryActualStartTime(), success.getQueryActualEndTime(),
                    success.getExecutionError(), success.getRootCauses());
            } else {
                Throwable failure = resultPair.getLeft();
                Date endAndStartTime = new DateTime(clock.currentTimeMillis(), DateTimeZone.UTC).toDate();
                performExecutionEndUpdates(task.getQueryEntities(), task.getQueryScheduleTime(), endAndStartTime,
                    endAndStartTime, failure, null);
            }
        }

        return results;
    }

    /**
     * Waits only one nanosecond, so this is in effect a check on a future that should already be
     * finished; one still running times out and is cancelled with interruption. ExecutionException
     * is unwrapped to its cause so isEventServiceDown can inspect the original exception, such as
     * a RestException. The left side of the pair carries the failure and the right side the
     * result.
     */
    private <T> Pair<Throwable, T> getFutureResult(QueryBatchExecutionTask task, Future<T> future) {
        try {
            return Pair.of(null, future.get(1, TimeUnit.NANOSECONDS));
        } catch (InterruptedException e) {
            log.warn(String.format(FUTURE_GET_ERROR_FORMAT,
                    task.getQueryNames(), task.getAccountName()), e);
            Thread.currentThread().interrupt();
            return Pair.of(e, null);
        } catch (ExecutionException e) {
            log.error(String.format(FUTURE_GET_ERROR_FORMAT,
                    task.getQueryNames(), task.getAccountName()), e);
            // We expect ExecutionException to have a cause
            if (e.getCause() != null) {
                return Pair.of(e.getCause(), null);
            } else {
                return Pair.of(e, null);
            }
        } catch (CancellationException e) {
            log.error(String.format(FUTURE_GET_ERROR_FORMAT,
                    task.getQueryNames(), task.getAccountName()), e);
            return Pair.of(e, null);
        } catch(TimeoutException e){
            future.cancel(true);
            log.error(String.format(FUTURE_GET_ERROR_FORMAT,
                    task.getQueryNames(), task.getAccountName()), e);
            return Pair.of(e, null);
        }
    }

    /**
     * A RestException is judged by its status code alone: 404, 502, 503 or 504 count as the
     * service being down, any other code does not, and its cause chain is not examined. For any
     * other throwable, the cause chain is searched for a ConnectException or
     * SocketTimeoutException, subclasses included.
     */
    private static boolean isEventServiceDown(Throwable cause) {
        if (cause instanceof RestException) {
            int statusCode = ((RestException) cause).getStatusCode();
            return EVENT_SVC_DOWN_CODES.contains(statusCode);
        }

        return ExceptionUtils.indexOfType(cause, ConnectException.class) != -1 ||
          ExceptionUtils.indexOfType(cause, SocketTimeoutException.class) != -1;
    }

    /**
     * Exposes the batch size and wait budget as they were passed to the constructor.
     */
    public int getBatchSize() {
        return batchSize;
    }

    public long getResponseWaitTimeMillis() {
        return responseWaitTimeMillis;
    }
}
