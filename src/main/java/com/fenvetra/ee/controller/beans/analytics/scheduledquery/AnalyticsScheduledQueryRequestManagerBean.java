/*
 * Lets callers create, update, delete and report on analytics scheduled queries, and once a minute
 * runs them and publishes their results as metrics. Create, update and delete check the caller's
 * permission, validate the request, then register or remove the query's metrics through the metric
 * query manager before changing the query itself. Each operation gets a fresh query manager from
 * the installed factory. The timed run finds the accounts that own enabled ADQL queries and keeps
 * those enabled for analytics. It then executes their queries for the previous minute and groups
 * the observations into one metric collection per account for publishing. A static flag makes the
 * first run in the JVM re-enable system-disabled queries and clear old execution details.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery;

import com.appdynamics.analytics.controller.dto.scheduledquery.AnalyticsScheduledQueryReport;
import com.appdynamics.analytics.controller.dto.scheduledquery.QueryExecutionStatus;
import com.appdynamics.analytics.scheduledquery.AccountAuthInfo;
import com.appdynamics.analytics.scheduledquery.MetricObservation;
import com.appdynamics.analytics.scheduledquery.QueryExecutionDetail;
import com.appdynamics.analytics.scheduledquery.QueryExecutionStatistics;
import com.appdynamics.analytics.scheduledquery.QueryStatus;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metric.query.IMetricDataWriter;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricDao;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.AuthUtil;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricCollection;
import com.fenvetra.ee.controller.api.dto.MetricItem;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import com.fenvetra.ee.controller.api.dto.analytics.query.AnalyticsScheduledQueryRequest;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.analytics.AnalyticsNameUtils;
import com.fenvetra.ee.controller.beans.analytics.account.AnalyticsAccountManagerBean;
import com.fenvetra.ee.controller.beans.analytics.client.IAnalyticsClientProvider;
import com.fenvetra.ee.controller.beans.analytics.feature.IAnalyticsFeatureManager;
import com.fenvetra.ee.controller.beans.analytics.scheduledquery.metricpublish.AnalyticsMetricPublishAdapter;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.sun.enterprise.security.SecurityContext;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

@Stateless
@Local({AnalyticsScheduledQueryRequestManager.class})
@Interceptors({GuiceInterceptor.class})
public class AnalyticsScheduledQueryRequestManagerBean extends AControllerSessionBean implements AnalyticsScheduledQueryRequestManager {

    // General logger for routine progress and error messages of this bean.
    private static final Logger log = LoggerFactory.getLogger(AnalyticsScheduledQueryRequestManagerBean.class);
    // Separate logger from the repetitive-message log manager, set up with the
    // event-service-not-configured marker. The timed run uses it for warnings that would otherwise
    // repeat every minute.
    private static final Logger LOGGER = RepetitiveMessageLogManager.getLogger(AnalyticsAccountManagerBean.class.getName(),
            1, TimeUnit.MINUTES.toMillis(5), new Marker[]{Markers.EVENT_SERVICE_NOT_CONFIGURED});
    // Static, so it is shared by every pooled instance of this stateless bean. It flips to true
    // exactly once, through compareAndSet in executeScheduledQueries.
    private static final AtomicBoolean FIRST_RUN_COMPLETED = new AtomicBoolean(false);

    // Produces a new query manager on each getQueryManager call. Volatile so that a factory
    // swapped in through installQueryManagerFactory is seen by other threads.
    private volatile ScheduledQueryManagerFactory queryManagerFactory;

    @EJB
    private IMetricQueryManagerInternal metricQueryManager;
    @EJB
    private IApplicationManagerInternal applicationManager;
    @EJB
    private IAnalyticsFeatureManager analyticsFeatureManager;
    @EJB
    private IAnalyticsClientProvider clientProvider;
    @EJB
    private IMetricDataWriter metricDataWriter;
    @EJB
    private IConfigurationManager configurationManager;
    @EJB
    private IAccountManagerInternal accountManager;

    // Container-managed reference to this bean's own business interface. Calls made through it go
    // through the container, so the callee's transaction attribute and security checks apply,
    // which they would not on a plain this-call.
    @EJB
    @VisibleForTesting
    protected AnalyticsScheduledQueryRequestManager myself;

    @Inject
    private MetricDao metricDao;
    @Inject
    private AnalyticsMetricPublishAdapter analyticsMetricPublishAdapter;


    // Container constructor: installs the default query manager factory, and the container injects
    // the annotated collaborators afterwards.
    public AnalyticsScheduledQueryRequestManagerBean() {
        this.queryManagerFactory = new ScheduledQueryManagerFactory();
    }

    // Runs outside any transaction. The analytics application may have to be created under a
    // switched security context before the query is registered in its own transaction through the
    // self reference.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void create(AnalyticsScheduledQueryRequest request) throws ServerException {

        AnalyticsScheduledQueryRequestHandler requestHandler =
                new AnalyticsScheduledQueryRequestHandler(request);

        // Each account has a single analytics application, whose name is derived from the account
        // id. That application owns the query's metrics.
        final AccountEntity currentAccount = _getCurrentAccount();

        String appName = AnalyticsNameUtils.getAnalyticsAppNameForAccountId(currentAccount.getId());
        Application application = applicationManager.getApplicationByName(appName);

        if (application == null) {
            log.info("No analytics application was associated with the account [" + currentAccount.getDisplayName() + "]. " +
                    "Creating analytics application for the account");

            // Start time of the application creation, used only for the duration in the success
            // log below.
            final long start = System.currentTimeMillis();

            try {
                // Creation runs as the system user and then reads the application back by name. A
                // null result means it still cannot be found.
                application = createAnalyticsApplicationInternal(currentAccount);

                if (application == null) {
                    throw new InternalServerException(
                            String.format("No analytics application was associated with the account [%s] and the attempt to " +
                                            "create the analytics application did not succeed", currentAccount.getDisplayName()));
                }
            } catch (LoginException ex) {
                // LoginException comes from assuming the system role and is wrapped, so callers
                // only have to handle ServerException.
                throw new InternalServerException("Problem occurred during analytics application creation" +
                        ex.getMessage(), ex);
            }

            final long end = System.currentTimeMillis();
            log.info("Analytics application was created successfully for account [{}]. Application creation process took [{}] ms", currentAccount.getDisplayName(), end - start);
        }

        // At this point application is non-null: it was either found or just created.
        createInternal(requestHandler, currentAccount, request, application.getId());

    }

    /**
     * Creates single scheduled query
     *
     * @param request schedule query API request model
     * @throws ServerException in case of any internal server failure in rolling up metrics, scheduling query & persisting
     */
    private void createInternal(AnalyticsScheduledQueryRequestHandler requestHandler, AccountEntity account, AnalyticsScheduledQueryRequest request, long applicationId) throws ServerException {

        // Requires the analytics metric management permission on the account before anything is
        // registered.
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ANALYTICS_MANAGE_METRICS, true);

        String globalAccountName = request.getGlobalAccountName();
        String queryName = request.getQueryName();
        // Metrics of a query are named under the "Analytics|" prefix plus the query name. Any
        // metric matching that expression in the analytics application means the query name is
        // already taken.
        Map<String, Long> existingMetric = metricQueryManager.getMetricIdsByExpression(applicationId, Collections.singletonList("Analytics|" + queryName), IMetricQueryManagerInternal.DEFAULT_MAX_METRIC_NAME_QUERY_RESULTS);

        if (existingMetric.size() != 0) {
            throw new ObjectAlreadyExistsException(String.format("Analytics metric query with the name %s already exists.", queryName));
        }

        log.info("Creating scheduled query with name [{}] for account [{}]", queryName, globalAccountName);


        // For accounts not enabled for analytics the method returns without error and without
        // registering metrics or a query, so callers cannot tell this case from success.
        if (!analyticsFeatureManager.shouldAccountBeRegisteredWithEventService(account.getName(), account.getId())) {
            log.debug("Scheduled query creation not allowed for account [{}] as it is not enabled for analytics", account.getGlobalAccountName());
            return;
        }

        // The request handler turns the request into parallel arrays: metric names, time rollup,
        // cluster rollup, hole handling and agent type for each metric, all in the same order.
        MetricRegistrationParameters metricRegistrationParameters = requestHandler.build();

        String[] metricNames = metricRegistrationParameters.getMetricNames();
        MetricTimeRollupType[] metricTimeRollupTypes = metricRegistrationParameters.getMetricTimeRollupTypes();
        MetricClusterRollupType[] metricClusterRollupTypes = metricRegistrationParameters.getMetricClusterRollupTypes();
        MetricHoleHandlingType[] metricHoleHandlingTypes = metricRegistrationParameters.getMetricHoleHandlingTypes();
        AgentType[] agentTypes = metricRegistrationParameters.getAgentTypes();

        // register
        long[] metricIds = metricQueryManager.registerMetricsDupsOk(applicationId,
                metricNames, metricTimeRollupTypes, metricClusterRollupTypes, metricHoleHandlingTypes, agentTypes, null,
                null);
        // Metric ids map one to one onto metricNames. Any failed registration rolls back the
        // successful ones and throws, so only a full list reaches the query.
        List<Long> metricIdList = validateAndBuildMetricList(metricIds, metricNames);

        AnalyticsScheduledQuery scheduledQuery = new AnalyticsScheduledQuery();
        scheduledQuery.setAccountName(request.getGlobalAccountName());
        scheduledQuery.setQueryName(request.getQueryName());
        scheduledQuery.setDescription(request.getQueryDescription());
        scheduledQuery.setCreatedBy(request.getCreatedBy());
        scheduledQuery.setEventType(request.getEventType());
        scheduledQuery.setMetricIds(metricIdList);
        scheduledQuery.setRawString(request.getRawQueryString());
        scheduledQuery.setQueryString(request.getAdqlQueryString());
        scheduledQuery.setQueryCreationTime(DateTime.now(DateTimeZone.UTC));
        // A request that is not enabled is stored as USER_DISABLED, which sets it apart from
        // queries the system disabled.
        scheduledQuery.setQueryStatus(request.isEnabled() ? QueryStatus.ENABLED : QueryStatus.USER_DISABLED);
        scheduledQuery.setStallDurationInSeconds(request.getStallDurationInSeconds());
        scheduledQuery.setHidden(request.isHidden());

        // The handler may produce a rewritten query string. When it returns nothing, the
        // transformed field is left unset.
        Optional<String> optTransformedQueryString = requestHandler.transform();
        if (optTransformedQueryString.isPresent()) {
            scheduledQuery.setOptTransformedQueryString(optTransformedQueryString.get());
        }

        // Called through the self reference so the REQUIRED transaction attribute of
        // registerScheduledQueryInternal takes effect. A direct call would run with no
        // transaction, because create is marked NEVER.
        myself.registerScheduledQueryInternal(getQueryManager(), scheduledQuery);
    }

    /**
     * Registers the scheduled query with the given query manager, using the access key of the query's account.
     *
     * @param queryManager  The scheduled query manager instance.
     * @param scheduledQuery The scheduled query instance.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void registerScheduledQueryInternal(final AnalyticsScheduledQueryManager queryManager, final AnalyticsScheduledQuery scheduledQuery) {
        // The access key belongs to the account named on the query, which may be a global or an
        // EUM account name.
        queryManager.register(scheduledQuery, getAccessKey(scheduledQuery.getAccountName()));
    }

    @Override
    public List<AnalyticsScheduledQuery> getQueriesByNamePrefix(String accountName, String queryNamePrefix) {
        // Delegates directly to a new query manager and does no permission check.
        return getQueryManager().getQueriesByNamePrefix(accountName, queryNamePrefix);
    }

    // Enforces the rule that an update may change only the description and the enabled flag.
    // Hidden queries may also change their ADQL string, and when checkDescription is set even the
    // description must stay the same. If eventType and the ADQL string are both blank, the stored
    // query is not loaded and nothing else is compared, including the hidden flag.
    private void validateScheduleQueryRequest(final AnalyticsScheduledQueryRequest request, boolean checkDescription) {
        String globalAccountName = request.getGlobalAccountName();
        String queryName = request.getQueryName();

        // Both names are needed to look up the stored query. The message always names the update
        // operation, whichever caller reached this.
        if (globalAccountName == null || queryName == null) {
            throw new IllegalArgumentException(String.format("Neither global account name: [%s] nor query name: [%s] can " +
                    "be null in [%s] operation for analytics metric queries", globalAccountName, queryName, "update"));
        }

        String eventType = request.getEventType();
        String adqlQueryString = request.getAdqlQueryString();
        String description = request.getQueryDescription();
        if (StringUtils.isNotBlank(eventType) || StringUtils.isNotBlank(adqlQueryString)) {
            // The stored query must exist. A missing query fails with NullPointerException from
            // checkNotNull.
            AnalyticsScheduledQuery analyticsScheduledQuery = getQueryManager().getQueryByName(globalAccountName, queryName);
            Preconditions.checkNotNull(analyticsScheduledQuery);
            // Null fields in the request mean "unchanged", so only a non-null value that differs
            // from the stored one counts as a change.
            boolean eventTypeChanged = eventType != null && !eventType.equals(analyticsScheduledQuery.getEventType());
            boolean adqlQueryChanged = adqlQueryString != null && !adqlQueryString.equals(analyticsScheduledQuery.getQueryString());
            boolean hiddenFlagChanged = request.isHidden() != analyticsScheduledQuery.isHidden();
            boolean descChanged = checkDescription && description != null && !description.equals(analyticsScheduledQuery.getDescription());
            // For example, a hidden query whose request keeps the event type and hidden flag but
            // carries a new ADQL string passes. The same request against a visible query is
            // rejected because adqlQueryChanged is true and the query is not hidden.
            if (eventTypeChanged || hiddenFlagChanged || (!analyticsScheduledQuery.isHidden() && adqlQueryChanged) || descChanged) {
                throw new UnsupportedOperationException(String.format("Update operation is only supported for description and enabled flag " +
                        "queryStringChanged = [%s], eventTypeChanged = [%s]", adqlQueryString, eventType));
            }
        }
    }

    // Single-request form: the description may change, so it is not compared.
    private void validateScheduleQueryRequest(final AnalyticsScheduledQueryRequest request) {
       validateScheduleQueryRequest(request, false);
    }

    /**
     * Updates scheduled query with value in request object if present
     *
     * @param request schedule query API request model
     * @return report of the updated query
     * @throws ServerException if any of entity validation fails from the update request
     */
    @Override
    public AnalyticsScheduledQueryReport update(final AnalyticsScheduledQueryRequest request) throws ServerException {

        // Checks permission first, then validates, so an unauthorized caller gets a permission
        // error even for an invalid request.
        checkPermission(new EntityDefinition(EntityType.ACCOUNT),
                PermissionAction.ANALYTICS_MANAGE_METRICS, true);
        validateScheduleQueryRequest(request);

        AnalyticsScheduledQuery updatedQuery;
        // The request's hidden flag picks the update path. Validation has already rejected a
        // request whose hidden flag differs from the stored query, whenever an event type or ADQL
        // string is given.
        if (request.isHidden()) {
            // hidden queries are internal, so they are updated without the account access key
            updatedQuery = getQueryManager().updateHiddenQuery(request.getGlobalAccountName(),
                    request.getQueryName(), request.getQueryDescription(), request.isEnabled(),
                    request.getNewQueryName(), request.getAdqlQueryString(), request.getStallDurationInSeconds());
        } else {
            // Visible queries change only their description and status, and the change is
            // authorized with the account's access key.
            updatedQuery = getQueryManager().updateDescriptionAndQueryStatus(request.getGlobalAccountName(),
                    getAccessKey(request.getGlobalAccountName()), request.getQueryName(),
                    request.getQueryDescription(), request.isEnabled());
        }
        // A null result from either update path fails here before any report is built.
        Preconditions.checkNotNull(updatedQuery);

        // Statistics are looked up by the old query name, even if a hidden-query update supplied a
        // new name.
        QueryExecutionStatistics currentQueryStat = getQueryManager().getStatsByName(request.getGlobalAccountName(), request.getQueryName());

        return buildReport(updatedQuery, currentQueryStat);
    }

    // Bulk enable or disable. Every request is validated with description checking, so a bulk call
    // cannot change descriptions.
    @Override
    public List<AnalyticsScheduledQueryReport> update(List<AnalyticsScheduledQueryRequest> requests) throws ServerException {

        checkPermission(new EntityDefinition(EntityType.ACCOUNT),
                PermissionAction.ANALYTICS_MANAGE_METRICS, true);
        List<AnalyticsScheduledQueryReport> reports = new ArrayList<>();
        requests.forEach(r -> validateScheduleQueryRequest(r, true));
        // Collects the distinct enabled values. For example, requests with enabled flags true,
        // true, false give the set {true, false} of size 2 and are rejected. An empty request list
        // gives size 0 and is rejected too.
        Set<Boolean> uniqueEnableValues = requests.stream().collect(Collectors.mapping(AnalyticsScheduledQueryRequest::isEnabled, Collectors.toSet()));
        if (uniqueEnableValues.size() != 1) {
            throw new UnsupportedOperationException("Update multiple request should either all enable or all disable");
        }
        // Groups query names by global account name, e.g. acct-a: q1, q2 and acct-b: q3, so the
        // manager can update each account's queries together. Validation has already rejected null
        // account names, which groupingBy could not take as keys.
        Map<String, List<String>> accNameQueryNameList = requests.stream().collect(Collectors.groupingBy(AnalyticsScheduledQueryRequest::getGlobalAccountName, Collectors.mapping(AnalyticsScheduledQueryRequest::getQueryName, Collectors.toList())));
        // The set holds exactly one element here, so its single value is the status applied to
        // every query.
        List<AnalyticsScheduledQuery> updatedQueries = getQueryManager().updateQueryStatus(accNameQueryNameList, (Boolean) uniqueEnableValues.toArray()[0]);
        // A new query manager is built for each statistics lookup, because getQueryManager creates
        // one per call.
        updatedQueries.forEach(query -> reports.add(buildReport(query, getQueryManager().getStatsByName(query.getAccountName(), query.getQueryName()))));
        return reports;
    }

    /**
     * Delete scheduled query by name
     * @param globalAccountName globalAccountName
     * @param eumAccountName eumAccountName
     * @param queryName queryName
     * @throws ServerException internal server error
     * @throws IllegalArgumentException error if account name or query name is null
     */
    @Override
    public void deleteQueryByName(String globalAccountName, String eumAccountName, String queryName) throws ServerException {

        // The permission check comes before argument validation, as in the other write operations.
        checkPermission(new EntityDefinition(EntityType.ACCOUNT),
                PermissionAction.ANALYTICS_MANAGE_METRICS, true);

        if(globalAccountName == null || queryName == null) {
            throw new IllegalArgumentException(String.format("Neither global account name: [%s] nor query name: [%s] can " +
                    "be null in [%s] operation for analytics metric queries", globalAccountName, queryName, "deleteQueryByName"));
        }

        // Queries may be stored under the EUM account name. When one is given it is used for the
        // lookup, the access key and the delete; otherwise the global name is used.
        String accountName = eumAccountName == null ? globalAccountName : eumAccountName;

        AnalyticsScheduledQuery query = getQueryManager().getQueryByName(accountName, queryName);

        List<Long> metricIds = query.getMetricIds();

        // The query's metrics and their references are deleted before the query record, so the
        // query still lists its metric ids while they are being removed.
        metricQueryManager.deleteMetricsWithReferencesInternal(Sets.newHashSet(metricIds));

        getQueryManager().deleteQueryByName(accountName, getAccessKey(accountName), queryName);
    }

    /**
     * Deletes all the queries for a specific account together with their metrics.
     *
     * @param globalAccountName account name
     * @param accessKey access key of the account
     * @throws ServerException not able to delete queries in internal failure
     */
    @Override
    public void deleteAllQueriesForAccount(String globalAccountName, String accessKey) throws ServerException {

        // Deletes every query of the account, each together with its metrics. The caller supplies
        // the access key rather than it being looked up.
        checkPermission(new EntityDefinition(EntityType.ACCOUNT),
                PermissionAction.ANALYTICS_MANAGE_METRICS, true);

        if(globalAccountName == null) {
            throw new IllegalArgumentException("Global account name must not be null in deleteAllQueriesForAccount operation for analytics metric queries");
        }

        // If the account's analytics application is gone, some stored metric ids may no longer
        // exist, so the ids are filtered further down.
        boolean isApplicationDeleted = !applicationManager.isAnalyticsApplicationPresent(globalAccountName);

        List<AnalyticsScheduledQuery> queries = getQueryManager().getAllQueriesForAccount(globalAccountName);

        for (AnalyticsScheduledQuery query : queries) {
            List<Long> metricIds = query.getMetricIds();
            List<Long> validIds = metricIds;

            if (isApplicationDeleted) {
                // Keeps only the ids for which the DAO still finds a metric entity, so
                // already-deleted metrics are not checked or deleted again.
                validIds = metricDao.findByIds(new HashSet<>(metricIds)).stream().map(MetricEntity::getId).collect(Collectors.toList());
            }
            // All metrics of a query are checked for dependencies before any of them is deleted. A
            // dependent metric therefore fails before this query's metrics are touched.
            for (Long metricId:validIds ) {
                metricQueryManager.assertNoMetricDependencies(metricId);
            }
            for (Long metricId:validIds) {
                metricQueryManager.deleteMetric(metricId);
            }
        }
        // The query records are removed only after every query's metrics were processed without an
        // exception.
        getQueryManager().deleteAllQueriesForAccount(globalAccountName, accessKey);
    }

    @Override
    public AnalyticsScheduledQueryReport getReportForQuery(String globalAccountName, String queryName) {

        // Read-only report for one query, built from the stored query and its execution
        // statistics. There is no permission check.
        if(globalAccountName == null || queryName == null) {
            throw new IllegalArgumentException(String.format("Neither global account name: [%s] nor query name: [%s] can " +
                    "be null in [%s] operation for analytics metric queries", globalAccountName, queryName, "getReportForQuery"));
        }

        AnalyticsScheduledQuery currentQuery = getQueryManager().getQueryByName(globalAccountName, queryName);
        QueryExecutionStatistics currentQueryStat = getQueryManager().getStatsByName(globalAccountName, queryName);
        return buildReport(currentQuery, currentQueryStat);
    }

    // Called once a minute. It computes the window, picks the accounts, runs their queries through
    // the query manager and publishes each account's metric collection. Every early return leaves
    // nothing published for that minute.
    @Override
    public void executeScheduledQueries() {

        AnalyticsScheduledQueryManager queryManager;
        try {
            // Building the manager needs the metric service client. If that fails, the run is
            // skipped with a warning instead of an exception.
            queryManager = getQueryManager();
        } catch (final Exception e) {
            LOGGER.warn(Markers.EVENT_SERVICE_NOT_CONFIGURED, "Could not execute scheduled queries, caused by: " + e.getMessage());
            return;
        }

        // only the first time, re-enable the system disabled queries
        // and delete all execution details (because they refer to query executions before system shutdown)
        if (FIRST_RUN_COMPLETED.compareAndSet(false, true)) {
            // Done only once per JVM. Queries the system disabled are re-enabled, and execution
            // details recorded before shutdown are removed so they do not count against current
            // runs.
            queryManager.enableSystemDisabledQueries();
            queryManager.deleteExecutionDetails();
        }


        // query runs should be based on execution time stamp which should be current time rounded down to the last minute
        long currentMinuteTimeStamp = ClockUtils.roundDownTimestampToLastMinute(ClockUtils.getCurrentTime());
        // For example, a run at 10:05:37 gives currentMinute 10:05:00 in UTC.
        DateTime currentMinute = new DateTime(currentMinuteTimeStamp, DateTimeZone.UTC);

        // query manager needs to know the accounts implied by the queries that are registered with it
        List<AccountProto.Account> analyticsADQLQueryAccountsInfo = retrieveAccountsInfoFromScheduledQueryTable();
        if (analyticsADQLQueryAccountsInfo.isEmpty()) {
            log.debug("No accounts found for Scheduled Queries");
            return;
        }
        // Only run scheduled queries for accounts that are analytics enabled
        Collection<AccountProto.Account> analyticsADQLQueryAccounts = filterForAnalyticsEnabledAccounts(analyticsADQLQueryAccountsInfo);

        if(analyticsADQLQueryAccounts == null || analyticsADQLQueryAccounts.size() == 0) {
            log.debug("No analytics-enabled accounts were found in the controller at time [{}] for execution of scheduled queries",
                    currentMinute.toString());
            return;
        }

        log.debug("Executing scheduled queries at time [{}] for [{}] ADQL based analytics accounts", currentMinute.toString(),
                analyticsADQLQueryAccounts.size());

        // Produces one auth entry per account plus one for its EUM account when an EUM event
        // service key is present.
        List<AccountAuthInfo> accountAuthInfoListADQLQuery = buildAccountAuthInfoList(analyticsADQLQueryAccounts);

        // run scheduled queries
        DateTime previousMinute = currentMinute.minusMinutes(1);
        long previousMinuteTimeStamp = previousMinute.getMillis();
        // Results are keyed by metric id. A null value means no observation for that metric in the
        // window.
        Map<Long, MetricObservation> queryResultsMap = queryManager.executeQueries(accountAuthInfoListADQLQuery,
                previousMinute.minusMinutes(1), previousMinute);

        if (queryResultsMap == null || queryResultsMap.size() == 0) {
            log.debug("Empty query results map returned from scheduled query manager");
            return;
        }

        // process query results and publish them per account
        List<MetricCollection> metricCollectionList = processQueryResultsMap(queryResultsMap, previousMinuteTimeStamp);

        for (MetricCollection metricCollection : metricCollectionList) {
            // Looks up the account in the metadata cache again at publish time. An account removed
            // since the query ran is skipped with a warning, and the other accounts are still
            // published.
            AccountProto.Account account = getCache().getAccountById(metricCollection.getAccountId());

            if (account == null) {
                LOGGER.warn("Account might be deleted/expired, so unable to publish Analytics metrics to backends of accountID " + metricCollection.getAccountId());
                continue;
            }

            analyticsMetricPublishAdapter.publish(metricCollection, account);
        }
    }

    // Resolves the metadata cache from the Guice injector on every call. It is protected so a
    // subclass can supply a different cache.
    protected IMetadataCache getCache() {
        return GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
    }

    // Turns query results into one MetricCollection per account, keyed by account id. The
    // collection is anchored on the single tier and single live node of the account's analytics
    // application. A metric is skipped and logged when it is missing from the cache, its
    // application cannot be loaded, or that tier or node is not unique.
    private List<MetricCollection> processQueryResultsMap(Map<Long, MetricObservation> queryResultsMap,long previousMinuteTimeStamp) {

        Map<Long, MetricCollection> metricCollectionMap = new HashMap<>();
        IMetadataCache metadataCache = getCache();

        for (Map.Entry<Long, MetricObservation> queryResult : queryResultsMap.entrySet()) {

            if (queryResult.getValue() == null) {
                // do not process empty results
                continue;
            }

            MetricProto.Metric metric = getCache().getMetricById(queryResult.getKey());
            if (metric == null) {
                log.error("Metric with id [{}] is not found either in cache or database for processing", queryResult.getKey());
                continue;
            }

            log.debug("Processing metric with id [{}] and name [{}]", metric.getId(), metric.getName());

            // The metric's application is the analytics application, and its account decides which
            // collection the value joins.
            long appId = metric.getApplicationId();
            ApplicationEntity analyticsApp;
            try {
                analyticsApp = applicationManager.getApplicationEntityInternal(appId, true);
            } catch (ServerException ex) {
                log.error("Failed to retrieve analytics application with id [{}] for metric id [{}]", appId, metric.getId(), ex);
                continue;
            }
            long analyticsAppId = analyticsApp.getId();

            long accountId = analyticsApp.getAccount().getId();

            // There is one metric collection object per account
            MetricCollection metricCollection;

            // The first metric of an account builds that account's collection. If the tier or node
            // check fails, nothing is stored for the account, so each later metric of it repeats
            // the lookup and is skipped the same way.
            if (!metricCollectionMap.containsKey(accountId)) {
                Collection<Long> analyticsTiers = metadataCache.getTierIdsByAppId(analyticsAppId);
                // The analytics application must have exactly one tier. With zero or several
                // tiers, the metric is skipped rather than guessing which tier to use.
                if (analyticsTiers.size() != 1) {
                    log.error("Expected exactly one analytics tier but for the application [{}] found [{}] tiers",
                            analyticsApp.getName(), analyticsTiers.size());
                    continue;
                }
                long tierId = Iterables.getOnlyElement(analyticsTiers);

                Collection<Long> nodeIds = metadataCache.getNodeIdsByTierId(tierId);

                Collection<Long> analyticsNodes = new HashSet<>();
                for (Long nodeId : nodeIds) {
                    NodeProto.Node node = metadataCache.getNodeById(nodeId);
                    // Historical nodes are ignored. Exactly one non-historical node must remain,
                    // e.g. nodes 7 (historical) and 9 (live) leave just 9.
                    if (!node.getHistorical()) {
                        analyticsNodes.add(nodeId);
                    }
                }

                if (analyticsNodes.size() != 1) {
                    log.error("Expected exactly one analytics node but for the application [{}] found [{}] nodes",
                            analyticsApp.getName(), analyticsNodes.size());
                    continue;
                }

                Long nodeId = Iterables.getOnlyElement(analyticsNodes);

                // Values are stamped with the previous-minute timestamp and reported as from an
                // app agent on the analytics node, tier and application.
                metricCollection = new MetricCollection(nodeId, tierId, analyticsAppId, accountId,
                        previousMinuteTimeStamp, AgentType.APP_AGENT);

                metricCollectionMap.put(accountId, metricCollection);
            } else {
                metricCollection = metricCollectionMap.get(accountId);
            }

            MetricObservation observationValue = queryResult.getValue();
            // Each observation field is converted with longValue, so any fractional part is
            // dropped, e.g. a sum of 12.9 is stored as 12.
            RawMetricValue metricValue = new RawMetricValue(observationValue.getSum().longValue(), observationValue.getCount().longValue(),
                    observationValue.getMin().longValue(), observationValue.getMax().longValue(), observationValue.getCurrent().longValue());

            // The metric id is narrowed to int for MetricItem. The rollup and hole-handling types
            // are read from the cached metric's definition.
            MetricItem metricItem = new MetricItem((int) metric.getId(), metricValue, MetricEntity.getTimeRollupType(metric),
                    MetricEntity.getClusterRollupType(metric), MetricEntity.getHoleHandlingType(metric));

            metricCollection.addItem(metricItem);
        }
        // Collections come out in the HashMap's order, so publish order across accounts is not
        // defined.
        return new ArrayList<>(metricCollectionMap.values());
    }

    /**
     * Get scheduled query reports for a particular account without any filters
     *
     * @param localAccountName  local/tenant account name
     * @param globalAccountName global account name
     * @param accountId query executed for accountId
     * @return list of queries and their status
     * @throws ServerException if any errors while fetching the data
     */
    @Override
    public List<AnalyticsScheduledQueryReport> getScheduledQueriesReportForAccount(String localAccountName, String globalAccountName, long accountId) throws ServerException {

        // Accounts not enabled for analytics get an empty list, not an error.
        if (!analyticsFeatureManager.shouldAccountBeRegisteredWithEventService(localAccountName, accountId)) {
            log.debug("Scheduled query reports not found for account [{}] as it is not enabled for analytics", globalAccountName);
            return Collections.emptyList();
        }

        List<AnalyticsScheduledQueryReport> queryExecutionReports = new ArrayList<>();

        List<AnalyticsScheduledQuery> queries = getQueryManager().getAllQueriesForAccount(globalAccountName);
        // Statistics are fetched for the whole account and then matched to queries by name.
        List<QueryExecutionStatistics> queryStats = getQueryManager().getAllStatsForAccount(globalAccountName);

        if (queries.size() == 0) {
            log.debug("No scheduled queries found for the analytics enabled account [{}]", globalAccountName);
            return Collections.emptyList();
        }

        Map<String, QueryExecutionStatistics> queryStatsMap = new HashMap<>();
        for (QueryExecutionStatistics queryStat : queryStats) {
            // If two statistics share a query name, the later one in the list wins.
            queryStatsMap.put(queryStat.getQueryName(), queryStat);
        }

        for (AnalyticsScheduledQuery query : queries) {
            // A query with no statistics gets a map lookup result of null, which buildReport turns
            // into the basic report without execution data.
            AnalyticsScheduledQueryReport report = buildReport(query, queryStatsMap.get(query.getQueryName()));

            queryExecutionReports.add(report);
        }

        return queryExecutionReports;
    }

    /**
     * Redacts username associated to scheduled query against userId when user is deleted.
     *
     * @param username    queries created by user.
     * @param userId      userId.
     * @param accountName account name.
     */
    @Override
    public void redactDeletedUser(final String username, final long userId, final String accountName) {
        // Replaces the creator of every query that matches the username exactly with "_deleted_"
        // plus the user id, e.g. user id 42 gives "_deleted_42". Queries of other users are left
        // alone.
        final List<AnalyticsScheduledQuery> queries = getQueryManager().getAllQueriesForAccount(accountName);
        queries.stream()
                .filter(asq -> asq.getCreatedBy().equals(username))
                .forEach(asq -> getQueryManager().updateCreatedBy(accountName, asq.getQueryName(), "_deleted_" + userId));
    }


    // Builds credentials for the query run. Every account adds a global-name entry with its access
    // key, and an EUM entry is added only when the EUM key is non-null and non-empty. Three
    // accounts where one has an EUM key give four entries.
    private List<AccountAuthInfo> buildAccountAuthInfoList(Collection<AccountProto.Account> analyticsAccounts) {

        List<AccountAuthInfo> accountAuthInfoList = new ArrayList<>();

        for (AccountProto.Account account : analyticsAccounts) {
            accountAuthInfoList.add(new AccountAuthInfo(account.getGlobalAccountName(), account.getAccessKey()));

            if (account.getEumEventServiceKey() != null && account.getEumEventServiceKey().length() != 0) {
                accountAuthInfoList.add(new AccountAuthInfo(account.getEumAccountName(), account.getEumEventServiceKey()));
            }
        }

        return accountAuthInfoList;
    }

    // Replaces the factory on this instance, so later getQueryManager calls use it. It runs
    // outside any transaction.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void installQueryManagerFactory(ScheduledQueryManagerFactory queryManagerFactory) {
        this.queryManagerFactory = queryManagerFactory;
    }

    /**
     * Retrieves the distinct accounts that own enabled ADQL scheduled queries.
     *
     * @return collection of accounts that need to be registered with the scheduled query manager of the EventService.
     */
    private List<AccountProto.Account> retrieveAccountsInfoFromScheduledQueryTable() {

        // Result list in first-seen order. Names of accounts already taken go into the set below.
        List<AccountProto.Account> analyticsADQLQueryAccounts = new ArrayList<>();
        Set<String> distinctAccountNamesADQLQueries = new HashSet<>();

        List<AnalyticsScheduledQuery> queries = getQueryManager().getAllEnabledQueries();
        for (AnalyticsScheduledQuery query : queries) {
            String currentAccountName = query.getAccountName();
            // Queries without an ADQL string are skipped. So is an account whose global or EUM
            // name was already seen, because a query may be stored under either name.
            if (query.getQueryString() == null || distinctAccountNamesADQLQueries.contains(currentAccountName)) {
                // we only care about unique accounts with the ADQL queries
                continue;
            }

            // The stored account name may be either name, so the lookup accepts both. Names that
            // resolve to no account are skipped and not marked as seen.
            AccountProto.Account account = accountManager.getAccountProtoByGlobalAccountNameOrEUMAccountNameInternal(currentAccountName);
            if (account != null) {
                // Both names are marked as seen, so a later query under the other name of the same
                // account does not add it twice.
                distinctAccountNamesADQLQueries.add(account.getGlobalAccountName());
                distinctAccountNamesADQLQueries.add(account.getEumAccountName());
                analyticsADQLQueryAccounts.add(account);
            }
        }
        return analyticsADQLQueryAccounts;
    }

    /**
     * This method filters from a collection of accounts that are enabled on the Controller all those that
     * are enabled for analytics.
     *
     * @param controllerAccounts collection of accounts that are enabled on the controller
     * @return collection of accounts that are enabled for analytics from the provided list of accounts
     */
    private Collection<AccountProto.Account> filterForAnalyticsEnabledAccounts(Collection<AccountProto.Account> controllerAccounts) {

        List<AccountProto.Account> analyticsAccounts = new ArrayList<>();
        // The try covers the whole loop, so a ServerException stops the filtering. It is logged,
        // and only the accounts accepted before the failure are returned.
        try {
            for (AccountProto.Account controllerAccount : controllerAccounts) {
                if (analyticsFeatureManager.shouldAccountBeRegisteredWithEventService(controllerAccount.getName(),
                        controllerAccount.getId())) {
                    // this account is analytics enabled and should be considered for metric querying
                    analyticsAccounts.add(controllerAccount);
                }
            }
        } catch (ServerException ex) {
            log.error("Failed in check for analytics enabled accounts", ex);
        }
        return analyticsAccounts;
    }

    // A new manager is built on each call from the current entity manager, the metric query
    // manager, the batch size read now from configuration, and the metric service client.
    // Configuration changes therefore take effect on the next call.
    private AnalyticsScheduledQueryManager getQueryManager() {
        return queryManagerFactory.newManager(getEntityManagerInternal(),
                metricQueryManager, getQueryExecutionBatchSize(), clientProvider.getMetricServiceClient());
    }

    // Read from configuration on every call and logged at debug level.
    private int getQueryExecutionBatchSize () {
        int size = configurationManager.getAnalyticsScheduledQueriesBatchSize();
        log.debug("Current batch size for scheduled queries is {}", size);
        return size;
    }

    // Positive ids mean success. Non-positive ids are failure codes, and the metric names are
    // grouped under their code. If anything failed, the successful metrics are deleted and an
    // exception is thrown, so a query never gets a partial metric list.
    private List<Long> validateAndBuildMetricList(long[] metricIds, String[] metricNames) throws ServerException {
        List<Long> metricIdList = new ArrayList<>();
        Map<Long, List<String>> metricRegistrationErrorMap = new HashMap<>();
        for (int index = 0; index < metricIds.length; index++) {
            long registeredMetricId = metricIds[index];
            // For example, ids 101, -2 and 102 for names a, b and c give a list of 101 and 102 and
            // the error map -2 to b.
            if (registeredMetricId > 0) {
                metricIdList.add(registeredMetricId);
            } else {
                if (metricRegistrationErrorMap.containsKey(registeredMetricId)) {
                    metricRegistrationErrorMap.get(registeredMetricId).add(metricNames[index]);
                } else {
                    List<String> metricNameList = new ArrayList<>();
                    metricNameList.add(metricNames[index]);
                    metricRegistrationErrorMap.put(registeredMetricId, metricNameList);
                }
            }
        }
        // some metrics failed to register: log the reasons and roll back the registered ones
        if (metricIdList.size() != metricIds.length) {
            log.error("[{}] metrics out of [{}] metrics failed to register", metricIds.length - metricIdList.size(), metricIds.length);
            // The codes are checked in order -2, -3, 0. Only the first code found has its metric
            // names logged.
            if (metricRegistrationErrorMap.containsKey(-2L)) {
                log.error("Following metrics failed because of invalid metric name");
                for (String metricName : metricRegistrationErrorMap.get(-2L)) {
                    log.error("Invalid metric name [{}]", metricName);
                }
            } else if (metricRegistrationErrorMap.containsKey(-3L)) {
                log.error("Following metrics failed because of metric registration limit being reached");
                for (String metricName : metricRegistrationErrorMap.get(-3L)) {
                    log.error("Metric registration limit reached for [{}]", metricName);
                }
            } else if (metricRegistrationErrorMap.containsKey(0L)) {
                log.error("Following metrics failed because of error in metric registration");
                for (String metricName : metricRegistrationErrorMap.get(0L)) {
                    log.error("Metric registration failed for [{}]", metricName);
                }
            }

            log.debug("Deleting metrics which were partially registered out of the whole metric list for the query");
            // Undoes the registrations that succeeded, so the failed create leaves no orphan
            // metrics behind.
            for (long registeredMetricId : metricIdList) {
                metricQueryManager.deleteMetric(registeredMetricId);
            }
            throw new InternalServerException("Some of the metrics resulting from the analytics metric query failed to register");
        }
        return metricIdList;
    }

    /**
     * Constructs scheduled query report from parameters
     *
     * @param query          scheduled query object
     * @param queryStat      query statistics
     * @return report
     */
    private AnalyticsScheduledQueryReport buildReport(AnalyticsScheduledQuery query, QueryExecutionStatistics queryStat) {
        AnalyticsScheduledQueryReport report = new AnalyticsScheduledQueryReport();
        report.setQueryName(query.getQueryName());
        report.setQueryDescription(query.getDescription());
        report.setRawQueryString(query.getRawString());
        report.setAdqlQueryString(query.getQueryString());
        report.setCreatedBy(query.getCreatedBy());
        // The creation time is stored as a DateTime and reported as epoch milliseconds.
        report.setQueryCreationTime(query.getQueryCreationTime().toDate().getTime());
        report.setEventType(query.getEventType());
        // Only ENABLED counts as enabled. USER_DISABLED and system-disabled queries both report
        // false.
        report.setQueryExecutionEnabled(query.getQueryStatus() == QueryStatus.ENABLED);
        report.setMetricIds(query.getMetricIds());

        if (queryStat != null) {
            List<QueryExecutionDetail> queryExecutionDetails = queryStat.getExecutionDetails();

            if (queryExecutionDetails == null || queryExecutionDetails.size()==0) {
                log.debug("No query execution details found for query [{}]", query.getQueryName());
                // queryExecutionDetails not found, return the report without query exec details (
                // this will be the basic report for a query that is never run )
                return report;
            }

            // for a query that is not enabled, only report whether it was STOPPED by the system

            if (query.getQueryStatus() != QueryStatus.ENABLED) {
                // A disabled query at exactly the failure limit is reported as STOPPED with that
                // count. Any other disabled query gets no execution status or counts.
                if (queryStat.getTotalFailures() == DefaultScheduledQueryManager.MAX_FAILURES) {
                    // the query was stopped by the system after reaching the failure limit
                    report.setRecentExecutionStatus(QueryExecutionStatus.STOPPED);
                    report.setTotalFailuresCount(DefaultScheduledQueryManager.MAX_FAILURES);
                }

                return report;
            }

            // The first execution detail is taken as the most recent one.
            QueryExecutionDetail mostRecentExecutionDetail = queryStat.getExecutionDetails().get(0);

            DateTime endTime = mostRecentExecutionDetail.getActualEndTime();
            DateTime startTime = mostRecentExecutionDetail.getActualStartTime();

            // Duration of the latest run, from its actual start to its actual end, in
            // milliseconds.
            Duration dur =  new Duration(startTime, endTime);
            report.setRecentQueryExecutionDuration(dur.getMillis());

            QueryExecutionStatus queryExecutionStatus = mostRecentExecutionDetail.getStatus();

            // Service-unavailable runs are shown to callers as plain failures.
            if(queryExecutionStatus == QueryExecutionStatus.SVC_UNAVAILABLE) {
                queryExecutionStatus = QueryExecutionStatus.FAILED;
            }

            report.setRecentExecutionStatus(queryExecutionStatus);
            report.setTotalSuccessCount(queryStat.getTotalSuccessfulExecutions());
            report.setTotalFailuresCount(queryStat.getTotalFailures());
        }

        return report;
    }

    // Protected wrapper around the session bean's entity manager, so a subclass can supply a
    // different one to the query manager.
    protected EntityManager getEntityManagerInternal() {

        return getEntityManager();
    }


    // Only callers in the system role may create the application.
    // createAnalyticsApplicationInternal reaches this method through the self reference while
    // logged in as system.
    @Override
    public void createAnalyticsApplication(AccountEntity accountEntity) throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Current user does not have access to this method.");
        }

        createAnalyticsAppInternal(accountEntity);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    protected void createAnalyticsAppInternal(AccountEntity accountEntity) throws ServerException {
        String appName = AnalyticsNameUtils.getAnalyticsAppNameForAccountId(accountEntity.getId());
        Application application = applicationManager.getApplicationByName(appName);
        if (application != null) {
            return;
        }

        applicationManager.createAnalyticsApplication(accountEntity);
    }

    /**
     * Creates the analytics application while logged in as the system user.
     *
     * @param accountEntity the account entity for which an analytics application must be created
     * @return Application
     * @throws LoginException    throws if there is a problem assuming SYSTEM_ROLE
     * @throws ServerException throws if there is a problem creating the application
     */
    private Application createAnalyticsApplicationInternal(AccountEntity accountEntity) throws
            LoginException, ServerException {

        // Logs in as the system user so the application can be created regardless of the current
        // caller's permissions.
        UserLoginContext userLoginContext = new UserLoginContext("system", "system", AuthUtil.SYSTEM_PASSWORD);

        // The caller's security context is saved so the finally block can restore it.
        SecurityContext existingSecurityContext = SecurityContext.getCurrent();

        Subject systemUser = userLoginContext.login(true);

        SecurityContext.setCurrent(new SecurityContext(systemUser));
        try {
            // The account id is set for the call so the creation runs in the target account.
            setCurrentAccountId(accountEntity.getId());
            // Goes through the self reference so the container applies the bean's interceptors and
            // security to the system-role call.
            myself.createAnalyticsApplication(accountEntity);
        } finally {
            // Cleanup runs even if creation fails: the account id is reset, the original security
            // context is restored, and then the system login is ended.
            resetCurrentAccountId();
            SecurityContext.reset(existingSecurityContext);
            userLoginContext.logout();
        }
        String analyticsAppName = AnalyticsNameUtils.getAnalyticsAppNameForAccountId(accountEntity.getId());

        // Reads the application back by name. The caller treats a null result as a failed
        // creation.
        return applicationManager.getApplicationByName(analyticsAppName);
    }

    /**
     * Returns the access key of the account with the given global or EUM account name.
     * @param accountName global or EUM account name
     *
     * @return accessKey
     */
    private String getAccessKey(String accountName) {
        return accountManager.getAccountByGlobalAccountNameOrEUMAccountNameInternal(accountName).getAccessKey();
    }

    // Constructor that receives every collaborator directly, including the self reference. The
    // property names let tools match arguments to fields.
    @ConstructorProperties({"queryManagerFactory", "metricQueryManager", "applicationManager", "analyticsFeatureManager", "clientProvider", "metricDataWriter",
            "configurationManager", "accountManager", "myself", "metricDao", "analyticsMetricPublishAdapter"})
    protected AnalyticsScheduledQueryRequestManagerBean(ScheduledQueryManagerFactory queryManagerFactory,
                                                        IMetricQueryManagerInternal metricQueryManager,
                                                        IApplicationManagerInternal applicationManager,
                                                        IAnalyticsFeatureManager analyticsFeatureManager,
                                                        IAnalyticsClientProvider clientProvider,
                                                        IMetricDataWriter metricDataWriter,
                                                        IConfigurationManager configurationManager,
                                                        IAccountManagerInternal accountManager,
                                                        AnalyticsScheduledQueryRequestManager myself,
                                                        MetricDao metricDao,
                                                        AnalyticsMetricPublishAdapter analyticsMetricPublishAdapter) {

        this.queryManagerFactory = queryManagerFactory;
        this.metricQueryManager = metricQueryManager;
        this.applicationManager = applicationManager;
        this.analyticsFeatureManager = analyticsFeatureManager;
        this.clientProvider = clientProvider;
        this.metricDataWriter = metricDataWriter;
        this.configurationManager = configurationManager;
        this.accountManager = accountManager;
        this.myself = myself;
        this.metricDao = metricDao;
        this.analyticsMetricPublishAdapter = analyticsMetricPublishAdapter;
    }
}
