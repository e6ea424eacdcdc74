/*
 * Builds per-backend performance request stats by matching each backend against the application's
 * "Backends" metric tree, collecting that backend's leaf metric ids, resolving them through the
 * metadata cache and passing the resulting metric lists to the application performance service in
 * one batched call. Both public entry points gather backend entities and then delegate to one
 * private populate method, which fills a caller-supplied list. That list and a list of
 * PerformanceMetrics are built in lockstep, so result i from the performance service is written
 * back to the backend stats at index i. Column filtering drops metrics whose mapped page fields
 * are not among the requested columns.
 */
package com.appdynamics.platform.apm.service.backend;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.appdynamics.platform.apm.paging.metadata.page.BackendPageMetaData;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.BackendPerformanceRequestStats;
import com.fenvetra.ee.controller.api.dto.ContainerMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IMetricType;
import com.fenvetra.ee.controller.api.dto.LeafMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.LivenessStatus;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.pages.backends.AllBackendsFields;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceRequestStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.BTMetricExtendedType;
import com.fenvetra.ee.controller.entity.CaptureRequestMetricType;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;
import com.fenvetra.ee.util.TransactionFlowItemIdentifierUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

public class BackendPerformanceRequestStatsServiceImpl implements BackendPerformanceRequestStatsService {

    private final IApplicationManagerInternal applicationManager;
    private final IApplicationComponentManagerInternal appCompMgr;
    private final IApplicationPerformanceService applicationPerformanceService;
    private final MetricBrowserService metricBrowser;
    private final IMetadataCache metadataCache;
    private final BackendPageMetaData backendPageMetaData;
    private final BackendService backendService;

    /**
     * Guice supplies every collaborator, and BackendModule binds this class as a singleton, so
     * these final fields are shared by all callers.
     */
    @Inject
    public BackendPerformanceRequestStatsServiceImpl(
            IApplicationManagerInternal applicationManager,
            IApplicationComponentManagerInternal appCompMgr,
            IApplicationPerformanceService applicationPerformanceService,
            MetricBrowserService metricBrowser,
            IMetadataCache metadataCache,
            BackendPageMetaData backendPageMetaData,
            BackendService backendService ) {
        this.applicationManager = applicationManager;
        this.appCompMgr = appCompMgr;
        this.applicationPerformanceService = applicationPerformanceService;
        this.metricBrowser = metricBrowser;
        this.metadataCache = metadataCache;
        this.backendPageMetaData = backendPageMetaData;
        this.backendService = backendService;
    }

    /**
     * Get the performance request stats for the given backends.
     *
     * Each backend is assumed to belong to the same application. That app id is retrieved from the first backend and used.
     *
     * @param backendIds
     * @param range
     * @param resultColumns
     * @throws ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BackendPerformanceRequestStats[] getPerformanceRequestStatsForBackendIds(long[] backendIds, TimeRangeSpecifier range, List<AllBackendsFields> resultColumns) throws ServerException
    {
        // Entities come back as a Set, so duplicate ids in backendIds collapse and the order of
        // the returned stats need not match the order of backendIds.
        Set<UnresolvedBackendCallInfoEntity> backendEntities = backendService.getUnresolvedBackendCallInfoEntities(backendIds);

        // No matching backends yields an empty array rather than null.
        if(backendEntities.isEmpty())
        {
            return new BackendPerformanceRequestStats[0];
        }
        List<UnresolvedBackendCallInfoEntity> backendCallInfoEntities = new ArrayList<UnresolvedBackendCallInfoEntity>(backendEntities);
        // The list copy only fixes an order; the entity at index 0 is simply the first one the set
        // iterated, and its application id is used for every backend.
        UnresolvedBackendCallInfo unresolvedBackendCallInfo = backendCallInfoEntities.get(0).toDTO();
        // If the first entity's DTO conversion gives null, no stats are produced for any of the
        // ids, even if the other entities would convert.
        if(unresolvedBackendCallInfo == null)
        {
            return new BackendPerformanceRequestStats[0];
        }
        long applicationId = unresolvedBackendCallInfo.getApplicationId();
        List<BackendPerformanceRequestStats> backendsStats = new ArrayList<BackendPerformanceRequestStats>();
        populatePerformanceRequestStatsForBackends(backendCallInfoEntities, applicationId, range, backendsStats, resultColumns);
        return backendsStats.toArray(new BackendPerformanceRequestStats[backendsStats.size()]);
    }

    /**
     * Get the performance request stats for all the backends belonging to the given application.
     * Please use it judiciously.
     *
     * @param applicationId
     * @param range
     * @throws ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BackendPerformanceRequestStats[] getBackendsPerformanceRequestStats(long applicationId, TimeRangeSpecifier range) throws ServerException
    {
        applicationManager.getApplicationEntity(applicationId, true);
        List<BackendPerformanceRequestStats> backendsStats = new ArrayList<BackendPerformanceRequestStats>();
        // Every backend entity of the application is loaded, and every AllBackendsFields value is
        // passed as the result columns, so the column filter runs against the full column list.
        List<UnresolvedBackendCallInfoEntity> backendCallInfos = backendService.getAllUnresolvedBackendCallInfoEntities(applicationId);
        populatePerformanceRequestStatsForBackends(backendCallInfos, applicationId, range, backendsStats, Arrays.asList(AllBackendsFields.values()));
        return backendsStats.toArray(new BackendPerformanceRequestStats[backendsStats.size()]);
    }

    /**
     * Populate the given list with one BackendPerformanceRequestStats object per backend
     * @param backendCallInfos
     * @param applicationId
     * @param range
     * @param backendsStats
     * @param resultColumns
     * @throws ServerException
     */
    private void populatePerformanceRequestStatsForBackends(
            List<UnresolvedBackendCallInfoEntity> backendCallInfos,
            long applicationId,
            TimeRangeSpecifier range,
            List<BackendPerformanceRequestStats> backendsStats,
            List<AllBackendsFields> resultColumns) throws ServerException {

        // Returns before the metric tree is read, leaving backendsStats unchanged.
        if(backendCallInfos.isEmpty())
        {
            return;
        }

        applicationManager.getApplicationEntity(applicationId, true);
        // Reads the direct children of the top-level "Backends" path with liveness ALL; each child
        // is expected to be a container for one backend whose own children hold that backend's
        // metrics.
        AMetricTreeItem[] containerItems = metricBrowser.getMetricTreeChildrenOfPath(applicationId,
                null,
                LivenessStatus.ALL,
                new String[] { "Backends"});

        // Lookup relies on the identifier each container constructs being equal to the identifier
        // derived from the backend entity; if two containers build equal identifiers, the later
        // one replaces the earlier.
        Map<TransactionFlowItemIdentifier, ContainerMetricTreeItem> identifierVsTreeItem = new HashMap<TransactionFlowItemIdentifier, ContainerMetricTreeItem>();

        // Iterate through Metric Tree to keep a map of backend identifiers and their metric tree items.

        for(AMetricTreeItem item : containerItems)
        {
            // A single non-container child aborts the whole request with
            // IllegalObjectStateException, so no backend gets stats.
            if(!ContainerMetricTreeItem.class.isAssignableFrom(item.getClass()))
            {
                throw new IllegalObjectStateException("Unknown metric tree item name:" + item.getName() + " of type:" + item.getClass());
            }
            TransactionFlowItemIdentifier flowItemIdentifier = ((ContainerMetricTreeItem)item).constructTransactionFlowItemIdentifier();
            identifierVsTreeItem.put(flowItemIdentifier, ((ContainerMetricTreeItem) item));
        }
        List<IApplicationPerformanceService.PerformanceMetrics> perfMetrics = new ArrayList<IApplicationPerformanceService.PerformanceMetrics>();
        for(UnresolvedBackendCallInfoEntity backendEntity : backendCallInfos) {
            TransactionFlowItemIdentifier identifier =
                    TransactionFlowItemIdentifierUtils.getFlowItemIdentifier(backendEntity.toDTO());
            //We will initialize the stats object with identifier and fill in rest of the details later
            BackendPerformanceRequestStats backendStat = new BackendPerformanceRequestStats();
            backendStat.setIdentifier(identifier);
            //Adding stats objects to the list sequentially keeps stats and perfMetrics at the same indexes
            backendsStats.add(backendStat);
            IApplicationPerformanceService.PerformanceMetrics perfMetric =
                    new IApplicationPerformanceService.PerformanceMetrics();
            perfMetrics.add(perfMetric);
            // Check if the mapping is found for the current backend

            ContainerMetricTreeItem backendItemParent = identifierVsTreeItem.get(identifier);

            // Skipping here still leaves the identifier-only stats object and an empty
            // PerformanceMetrics in both lists, keeping the indexes aligned; such a backend is
            // still sent to the performance service with no detail metrics set.
            if(backendItemParent == null)
            {
                continue;
            }

            AMetricTreeItem[] backendChildMetricItems = backendItemParent.getChildren();
            if(backendChildMetricItems.length == 0)
            {
                continue;
            }
            // Only leaf children contribute metric ids; nested container children are ignored.
            List<Long> metricIds = new ArrayList<Long>();
            for (AMetricTreeItem metricTreeItem : backendChildMetricItems) {
                if (metricTreeItem instanceof LeafMetricTreeItem) {
                    Long metricId = ((LeafMetricTreeItem) metricTreeItem).getMetricId();
                    metricIds.add(metricId);
                }
            }
            // Resolves ids to metric protobufs through the metadata cache; if none resolve,
            // perfMetric keeps no detail metrics.
            List<MetricProto.Metric> metrics = this.metadataCache.getMetricsByIds(metricIds);
            if(!metrics.isEmpty())
            {

                // Detail metrics are the extended-type metrics followed by the capture-request
                // metrics; addAll and the later iterator removal both need the first returned list
                // to be modifiable.
                perfMetric.detailMetrics = applicationPerformanceService.getBTMetricExtendedTypeMetrics(metrics, true);
                perfMetric.detailMetrics.addAll(applicationPerformanceService.getCaptureRequestMetrics(metrics));

                // Drop the metrics whose mapped fields are not among the requested result columns

                Iterator<MetricProto.Metric> itr = perfMetric.detailMetrics.iterator();
                while (itr.hasNext()) {
                    MetricProto.Metric metric = itr.next();
                    String metricShortName = MetricEntity.getShortName(metric.getName());
                    // Lookup tries BTMetricExtendedType first and then CaptureRequestMetricType,
                    // matching the two sources that filled the list; if neither matches,
                    // metricType stays null and is still passed to getMappedFields.
                    IMetricType metricType = BTMetricExtendedType.getTypeByMetricName(metricShortName);
                    if (metricType == null)
                    {
                        metricType = CaptureRequestMetricType.getTypeByMetricName(metricShortName);
                    }

                    Set<AllBackendsFields> backendsFields = backendPageMetaData.getMappedFields(metricType);
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // the list is being walked.
                    if (!backendPageMetaData.shouldFetchResultColumns(resultColumns, backendsFields)) {
                        itr.remove();
                    }
                }
            }
        }
        // One batched call computes stats for every backend under an APPLICATION entity definition
        // for the given application id and range.
        PerformanceRequestStats[] requestStats = applicationPerformanceService.getPerformanceRequestStatsFromPerformanceMetrics(range, new EntityDefinition(EntityType.APPLICATION, applicationId), perfMetrics);
        // Index pairing assumes backendsStats was empty on entry, as both callers pass a new list,
        // and that requestStats follows the order of perfMetrics; if requestStats is shorter, for
        // example two results for three backends, the third backend's stats are never set.
        for(int i = 0 ; i < requestStats.length ; i++) {
            backendsStats.get(i).setStats(requestStats[i]);
        }
    }



}
