/*
 * Answers performance queries for business transactions and applications over a time range, mostly
 * after a view permission check on the application. Business transaction summaries all pass
 * through computeSummaries. For each entity it builds a metric path from the transaction and tier
 * ids and collects that path's performance metrics. It turns all of them into request stats in one
 * call at application scope, then joins the stats by position with incident severities looked up
 * by transaction id. Application summaries and per-transaction request stats are computed by the
 * application performance service, which is reached through a provider at call time. The current
 * account comes from the request context.
 */
package com.appdynamics.apm.bt.impl;

import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.appdynamics.apm.bt.api.BtPerformanceService;
import com.appdynamics.apm.controller.api.metadata.cache.ApmMetadataCache;
import com.appdynamics.apm.controller.api.metadata.cache.BtCachedDto;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.appdynamics.platform.apm.IApplicationPerformanceService.PerformanceMetrics;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.apm.db.BusinessTransactionDao;
import com.appdynamics.util.MetricTreeUtil;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.ApplicationCompnentNodePerformanceRequestStats;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.filter.ApplicationPerformanceSummaryView;
import com.fenvetra.ee.controller.api.dto.pages.applications.AllApplicationsFields;
import com.fenvetra.ee.controller.api.dto.pages.bts.AllBusinessTransactionsFields;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceRequestStats;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.lang.ArrayUtils;

/**
 * Performance of business transactions over a time range: per business transaction the rolled-up
 * key metrics (calls, response time, errors, slow and stalled calls) of its metric tree node,
 * queried for the whole application in one go, with the health state its open incidents give; and
 * the applications' performance summaries, which the application performance service computes.
 */
@Singleton
public class BtPerformanceServiceImpl implements BtPerformanceService {

    // Provider: the application performance service is also used by BtServiceImpl, which it uses.
    private final Provider<IApplicationPerformanceService> applicationPerformanceService;
    private final IncidentQueryService incidentService;
    private final BusinessTransactionDao btDao;
    private final ApplicationDao applicationDao;
    /**
     * Gives cached business transaction DTOs by id, which the performance service takes in
     * getPerformanceRequestStatsForBt.
     */
    private final ApmMetadataCache apmMetadataCache;
    /**
     * Gives the node ids of a tier and the account by id.
     */
    private final IMetadataCache metadataCache;
    private final IPermissionsManagerInternal permissionManager;
    /**
     * Supplies the current account id for the application list and for account lookups.
     */
    private final RequestContextProvider<RequestContext> requestContext;

    @Inject
    public BtPerformanceServiceImpl(Provider<IApplicationPerformanceService> applicationPerformanceService,
                                    IncidentQueryService incidentService,
                                    BusinessTransactionDao btDao,
                                    ApplicationDao applicationDao,
                                    ApmMetadataCache apmMetadataCache,
                                    IMetadataCache metadataCache,
                                    IPermissionsManagerInternal permissionManager,
                                    RequestContextProvider<RequestContext> requestContext) {
        this.applicationPerformanceService = applicationPerformanceService;
        this.incidentService = incidentService;
        this.btDao = btDao;
        this.applicationDao = applicationDao;
        this.apmMetadataCache = apmMetadataCache;
        this.metadataCache = metadataCache;
        this.permissionManager = permissionManager;
        this.requestContext = requestContext;
    }

    /**
     * The summaries of all non-excluded business transactions of the application; the summaries
     * always carry every column, so the requested ones are among them.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BusinessTransactionObjectPerformanceSummary[] getBtPerformanceSummaries(long applicationId, TimeRangeSpecifier timeRangeSpecifier,
                                                                                 List<AllBusinessTransactionsFields> resultColumns) throws ServerException {
        // resultColumns is not used. The two-argument overload does the permission check and the
        // work.
        return getBtPerformanceSummaries(applicationId, timeRangeSpecifier);
    }

    /**
     * The summaries of the applications of the current account the user may view.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationPerformanceSummary[] getAllApplicationsPerformanceSummaries(TimeRangeSpecifier timeRangeSpecifier,
                                                                                ApplicationPerformanceSummaryView view) throws ServerException {
        List<Long> applicationIds = new ArrayList<>();
        // Only active applications of an active account that is the current one are considered.
        // Here the check passes false and its boolean result filters the list, unlike
        // checkViewPermission, which passes true.
        for (Long applicationId : applicationDao.getAllActiveAppIdsWithActiveAccountId(requestContext.get().getAccountId())) {
            if (permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.VIEW, false)) {
                applicationIds.add(applicationId);
            }
        }
        // With no viewable application, the empty array is returned without calling the
        // performance service.
        if (applicationIds.isEmpty()) {
            return new ApplicationPerformanceSummary[0];
        }
        return applicationPerformanceService.get().computeApplicationPerformanceSummaries(columnsOf(view), applicationIds, timeRangeSpecifier);
    }

    /**
     * Summaries of the given business transactions of the application; ids of other applications or
     * of excluded business transactions get none.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BusinessTransactionObjectPerformanceSummary[] getBtPerformanceSummariesForBtIds(long applicationId, long[] btIds,
                                                                                         TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
        // The check runs before the empty-input shortcut, so even an empty id list needs view
        // permission on the application.
        checkViewPermission(applicationId);
        if (btIds == null || btIds.length == 0) {
            return new BusinessTransactionObjectPerformanceSummary[0];
        }
        // ArrayUtils.toObject boxes the ids for the DAO. The DAO limits them to this application
        // and drops excluded transactions, so the result can be shorter than btIds and its order
        // is the DAO's.
        List<BusinessTransactionEntity> bts =
                btDao.getNonExcludedBtsByApplicationIdForBtIds(applicationId, Arrays.asList(ArrayUtils.toObject(btIds)));
        return computeSummaries(applicationId, bts, timeRangeSpecifier);
    }

    /**
     * The business transaction's request stats on each node of its tier.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationCompnentNodePerformanceRequestStats[] getAllNodesPerformanceRequestStatsForBt(long businessTransactionId,
                                                                                                  TimeRangeSpecifier rangeSpecifier) throws ServerException {
        // Loads the entity first, because the permission check needs its application. An unknown
        // id fails with ObjectNotFoundException before any permission check.
        BusinessTransactionEntity bt = getBt(businessTransactionId);
        checkViewPermission(bt.getApplication().getId());
        List<ApplicationCompnentNodePerformanceRequestStats> result = new ArrayList<>();
        // One entry per node id of the transaction's tier. Each node makes a separate
        // getPerformanceRequestStatsForBt call, so the cost grows with the node count.
        for (Long nodeId : metadataCache.getNodeIdsByTierId(bt.getComponent().getId())) {
            ApplicationCompnentNodePerformanceRequestStats nodeStats = new ApplicationCompnentNodePerformanceRequestStats();
            nodeStats.setApplicationComponentNodeId(nodeId);
            nodeStats.setRequestStats(getPerformanceRequestStatsForBt(businessTransactionId, rangeSpecifier,
                    new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId)));
            result.add(nodeStats);
        }
        return result.toArray(new ApplicationCompnentNodePerformanceRequestStats[result.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BusinessTransactionObjectPerformanceSummary[] getBtPerformanceSummaries(long applicationId, TimeRangeSpecifier range)
            throws ServerException {
        checkViewPermission(applicationId);
        return computeSummaries(applicationId, btDao.getNonExcludedBtsByApplicationId(applicationId), range);
    }

    /**
     * As getBtPerformanceSummariesForBtIds; with excludeBtsWithNoCalls the business transactions
     * without a call in the range are left out.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BusinessTransactionObjectPerformanceSummary[] getBtPerformanceSummariesForBtIdsAndColumns(long applicationId, long[] btIds,
                                                                                                   TimeRangeSpecifier timeRangeSpecifier,
                                                                                                   List<AllBusinessTransactionsFields> resultColumns,
                                                                                                   boolean excludeBtsWithNoCalls) throws ServerException {
        // Going through getBtPerformanceSummariesForBtIds keeps the same permission and exclusion
        // rules. resultColumns is not used.
        BusinessTransactionObjectPerformanceSummary[] summaries =
                getBtPerformanceSummariesForBtIds(applicationId, btIds, timeRangeSpecifier);
        if (!excludeBtsWithNoCalls) {
            return summaries;
        }
        List<BusinessTransactionObjectPerformanceSummary> withCalls = new ArrayList<>(summaries.length);
        for (BusinessTransactionObjectPerformanceSummary summary : summaries) {
            // A summary is kept only when it has stats, a call count and a count above zero.
            // Summaries of transactions without metrics have no stats, so they are always dropped
            // here. For example, a count of 0 is dropped and a count of 3 is kept.
            if (summary.getStats() != null && summary.getStats().getNumberOfCalls() != null
                    && summary.getStats().getNumberOfCalls().getValue() > 0) {
                withCalls.add(summary);
            }
        }
        return withCalls.toArray(new BusinessTransactionObjectPerformanceSummary[withCalls.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationPerformanceSummary[] computeApplicationPerformanceSummariesInBatch(long[] appIds, TimeRangeSpecifier range,
                                                                                       ApplicationPerformanceSummaryView view) throws ServerException {
        // An empty or null id array returns before any permission check.
        if (appIds == null || appIds.length == 0) {
            return new ApplicationPerformanceSummary[0];
        }
        // Every application id is checked before the single batched computation starts.
        for (long applicationId : appIds) {
            checkViewPermission(applicationId);
        }
        return applicationPerformanceService.get().computeApplicationPerformanceSummaries(columnsOf(view),
                Arrays.asList(ArrayUtils.toObject(appIds)), range);
    }

    /**
     * With no entity definition the stats cover the whole application (after a view permission
     * check); otherwise the application or node it names.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public PerformanceRequestStats getPerformanceRequestStatsForBt(long businessTransactionId, TimeRangeSpecifier rangeSpecifier,
                                                                   EntityDefinition entityDefinition) throws ServerException {
        // Reads the cached DTO, not the entity. An absent entry gets the same message as getBt.
        Optional<BtCachedDto> bt = apmMetadataCache.getBtById(businessTransactionId);
        if (!bt.isPresent()) {
            throw new ObjectNotFoundException("Business transaction id: " + businessTransactionId + " does not exist");
        }
        // entityDefinition is passed on as given, null included, and the account comes from the
        // current request context.
        return applicationPerformanceService.get().getPerformanceRequestStatsForBusinessTransactionObject(
                metadataCache.getAccountById(requestContext.get().getAccountId()), bt.get(), rangeSpecifier, entityDefinition);
    }

    /**
     * One rolled-up metric query for all the business transactions, then their incident states.
     * Business transactions without metrics get a summary without stats.
     */
    private BusinessTransactionObjectPerformanceSummary[] computeSummaries(long applicationId, List<BusinessTransactionEntity> bts,
                                                                           TimeRangeSpecifier range) throws ServerException {
        // Fetched once for the whole loop.
        IApplicationPerformanceService performanceService = applicationPerformanceService.get();
        List<PerformanceMetrics> performanceMetrics = new ArrayList<>(bts.size());
        Set<Long> btIds = new HashSet<>();
        for (BusinessTransactionEntity bt : bts) {
            // For transaction 12 on tier 5 this is the category prefix followed by
            // "12|Component:5". It is the registration prefix without the trailing '|'.
            String metricPath = BusinessTransactionEntity.BT_METRIC_CATEGORY_PREFIX + bt.getId() + "|Component:" + bt.getComponent().getId();
            EntityDefinition metricConfigEntity = new EntityDefinition(EntityType.BUSINESS_TRANSACTION, bt.getId());
            // The metric tree root type comes from the path together with the business transaction
            // entity.
            performanceMetrics.add(performanceService.getPerformanceMetrics(applicationId, metricPath, false, true,
                    MetricTreeUtil.getMetricTreeRootType(metricPath, metricConfigEntity), metricConfigEntity));
            // The set gives the incident query each id once.
            btIds.add(bt.getId());
        }
        // One call covers every transaction. The loop below reads stats[i] for bts.get(i), so this
        // relies on the returned array keeping the order of performanceMetrics.
        PerformanceRequestStats[] stats = performanceService.getPerformanceRequestStatsFromPerformanceMetrics(range,
                new EntityDefinition(EntityType.APPLICATION, applicationId), performanceMetrics);
        // With no transactions, the incident service is not called and every lookup below misses.
        Map<Long, SeveritySummary> severities = btIds.isEmpty()
                ? Collections.<Long, SeveritySummary>emptyMap()
                : incidentService.getSeverityLevelForAffectedEntities(range.getTimeRange(), EntityType.BUSINESS_TRANSACTION, btIds);

        BusinessTransactionObjectPerformanceSummary[] summaries = new BusinessTransactionObjectPerformanceSummary[bts.size()];
        for (int i = 0; i < summaries.length; i++) {
            BusinessTransactionObjectPerformanceSummary summary = new BusinessTransactionObjectPerformanceSummary();
            long btId = bts.get(i).getId();
            summary.setBusinessTransactionObjectId(btId);
            // Without detail metrics, stats and capture request stats stay unset on the summary.
            if (!performanceMetrics.get(i).detailMetrics.isEmpty()) {
                summary.setStats(stats[i].getPerformanceStats());
                summary.setCaptureRequestStats(stats[i].getCaptureRequestStats());
            }
            SeveritySummary severity = severities.get(btId);
            // A transaction with no severity entry gets NORMAL and an empty severity summary, so
            // the summary never carries a null severity.
            if (severity == null) {
                summary.setOverallPerformanceState(PerformanceState.NORMAL);
                summary.setIncidentSeveritySummary(new SeveritySummary());
            } else {
                summary.setOverallPerformanceState(severity.getPerformanceState());
                summary.setIncidentSeveritySummary(severity);
            }
            summaries[i] = summary;
        }
        return summaries;
    }

    /**
     * The view argument is not read; every column is always requested.
     */
    private static List<AllApplicationsFields> columnsOf(ApplicationPerformanceSummaryView view) {
        // ALL, the only view, covers every column.
        return Arrays.asList(AllApplicationsFields.values());
    }

    /**
     * DAO lookup that turns a null result into ObjectNotFoundException.
     */
    private BusinessTransactionEntity getBt(long btId) throws ObjectNotFoundException {
        BusinessTransactionEntity bt = btDao.getBtById(btId);
        if (bt == null) {
            throw new ObjectNotFoundException("Business transaction id: " + btId + " does not exist");
        }
        return bt;
    }

    /**
     * Passes true for the third argument, unlike the filtering loop in
     * getAllApplicationsPerformanceSummaries, which passes false and uses the returned boolean.
     */
    private void checkViewPermission(long applicationId) throws ServerException {
        permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.VIEW, true);
    }
}
