package com.appdynamics.metric.query;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metricbrowser.api.MetricBrowserHierarchy;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.metricbrowser.api.MetricPathUtil;
import com.appdynamics.metricbrowser.event.MetricTreeEvent;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.dashboard.CustomDashQueryService;
import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EvaluationScopeType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.manage.entitycache.MetricLifecycleEvent;
import com.fenvetra.ee.controller.beans.model.AAppConfigObjectPersistorBean;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.MetricEntity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.Query;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local({IMetricQueryManager.class, IMetricQueryManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class MetricQueryManagerBean extends AAppConfigObjectPersistorBean<Metric, MetricEntity>
        implements IMetricQueryManager, IMetricQueryManagerInternal {
    private static final Logger LOGGER = LoggerFactory.getLogger(MetricQueryManagerBean.class.getName());
    private static final Logger BACKEND_CONFIG_LOGGER = LoggerFactory.getLogger("com.appdynamics.AGENT.BACKEND_CONFIGURATION");

    @EJB
    private IApplicationManagerInternal appMgr;
    @Inject
    private MetricBrowserService metricBrowser;
    @Inject
    private IMetadataCache entityCache;
    @Inject
    private MetricMetadataService metricMetadataService;
    @Inject
    private AvailabilityMetricsManager availabilityMetricsManager;


    @Inject
    private MetricDao metricDao;

    @Inject
    private Preloader preloader;
    @Inject
    private MetricDefinitionLoadingAdapter metricDefinitionLoadingService;

    @Inject
    private MetricHierarchyModificationService metricHierarchyModificationService;
    @Inject
    private MQMB_MetricDataHelper dataFacade;

    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    @PermitAll
    public int fixMetricsOnBackendResolution(long applicationId, long backendId, long appIdOfBackend, Optional<Long> componentId, Set<Long> metricIDsToDeleteCollector, int maxMetrics, boolean isFederation) {

        Map<String, LinkedList<MetricProto.Metric>> newResolvedNameVsMetrics = getAndResolveMatchedMetricsForBackend(applicationId, backendId, appIdOfBackend, componentId, maxMetrics, isFederation);

        // Nothing resolved means nothing is renamed or collected and no events are sent.
        if (newResolvedNameVsMetrics.isEmpty()) return 0;

        final Set<Long> appIds = new HashSet<Long>();
        for (List<MetricProto.Metric> metrics : newResolvedNameVsMetrics.values()) {
            for (MetricProto.Metric metric : metrics) {
                appIds.add(metric.getApplicationId());
            }
        }

        // Trace text is built only when trace is enabled and is written as one entry at the end.
        StringBuilder strBuffer = new StringBuilder();

        // A name that already belongs to a stored metric in one of the affected apps wins. The
        // resolved metrics for it are all deleted rather than renamed, since renaming would give a
        // second metric the same name. Removing the entry here also keeps the rename loop below
        // from seeing it.
        Map<Long, String> existingMetricIdToName = metricDao.getMetricIdAndName(appIds, newResolvedNameVsMetrics.keySet());
            for (Map.Entry<Long, String> existingEntry : existingMetricIdToName.entrySet()) {
                String existingMetricName = existingEntry.getValue();
                LinkedList<MetricProto.Metric> mergeMetrics = newResolvedNameVsMetrics.remove(existingMetricName);
                // A name can come back for more than one existing id, for example once per app in
                // appIds. Only the first removal finds the entry, so later ones land here and are
                // skipped.
                if(mergeMetrics == null) {
                    LOGGER.error("No entry in newResolvedNameVsMetrics for key {}", existingMetricName);
                    continue;
                }
                for (MetricProto.Metric mergeMetric : mergeMetrics) {
                    metricIDsToDeleteCollector.add(mergeMetric.getId());
                }
                if(BACKEND_CONFIG_LOGGER.isTraceEnabled()) {
                    strBuffer.append("Already existing metric : ").append(":").append(existingEntry.getKey()).append(":").append(existingMetricName).append("\n");
                    for (MetricProto.Metric deleteMetric : mergeMetrics) {
                        strBuffer.append("Deleting metric : " + deleteMetric.getId() + ":" + deleteMetric.getName() + "\n");
                    }
                }
            }
            final long accountId = entityCache.getApplicationById(applicationId).getAccount();
            final Set<Long> updatedMetricIds = new HashSet<Long>();

            // Only the first metric of each group is renamed, so only those entities are loaded,
            // in one batch.
            List<Long> Ids = new ArrayList<Long>(newResolvedNameVsMetrics.size());
            for (LinkedList<MetricProto.Metric> list : newResolvedNameVsMetrics.values()
                    ) {
                if (!list.isEmpty()) {
                    Ids.add(list.get(0).getId());
                }
            }
            Map<Long, MetricEntity> idToMetricEntityLookupMap = metricDao.batchFindByIdsAsMap(Ids, false);
            Set<String> stringsToUnIntern = new HashSet<String>();
            int metricsProcessed = 0;
            // Applications whose metric config map cache is invalidated after the transaction completes.
            Set<Long> appsToInvalidate = new HashSet<Long>();
            // The calling application is always invalidated, even when none of the resolved
            // metrics belong to it.
            appsToInvalidate.add(applicationId);
            for (Map.Entry<String, LinkedList<MetricProto.Metric>> newResolvedNameMetricsEntry : newResolvedNameVsMetrics.entrySet()) {

                LinkedList<MetricProto.Metric> restOfImpactedMetrics = newResolvedNameMetricsEntry.getValue();
                // Counted before removeFirst, so the renamed metric is included: a group of 3 adds
                // 3, with 1 renamed and 2 deleted.
                metricsProcessed = metricsProcessed + restOfImpactedMetrics.size();
                MetricProto.Metric firstImpactedMetric = restOfImpactedMetrics.removeFirst();

                MetricEntity firstMetricEntity = idToMetricEntityLookupMap.get(firstImpactedMetric.getId());

                if (BACKEND_CONFIG_LOGGER.isTraceEnabled()) {
                    strBuffer.append("Renaming metric: " + firstImpactedMetric.getId() + "[" + firstImpactedMetric.getName() + "] to [" + newResolvedNameMetricsEntry.getKey() + "]\n");

                }

                // Lazy fields must be loaded before the detach below, because a detached entity
                // can no longer fetch them and the delete event carries this instance.
                preloader.preloadlazyEntities(firstMetricEntity);

                // Detach the entity and send a delete event for it before it is renamed.
                getEntityManager().detach(firstMetricEntity);
                // The event holds the detached instance, so it keeps the old name after the
                // reloaded entity is renamed.
                MetricLifecycleEvent deleteEvent = MetricLifecycleEvent.newDeleteTypeInstance(Collections.singleton(firstMetricEntity.getId()), Collections.singletonList(firstMetricEntity));
                eventProcessor.enqueueEvent(deleteEvent);
                appsToInvalidate.add(firstImpactedMetric.getApplicationId());
                // Reload the entity and rename it.
                firstMetricEntity = (MetricEntity) metricDao.findById(firstImpactedMetric.getId());
                // The rename is made on the managed instance returned by findById, so it is
                // written when the caller's transaction flushes.
                firstMetricEntity.setNameWithSha1(newResolvedNameMetricsEntry.getKey());
                // The old name is no longer used by this metric, so its interned copy is released
                // after the loop.
                stringsToUnIntern.add(firstImpactedMetric.getName());
                // The hierarchy is rebuilt from the new name: the metric's old nodes are removed
                // first, then one node is inserted per config entity.
                try {
                    MetricBrowserHierarchy hierarchy = metricBrowser.getMetricBrowserHierarchyForMetric(firstMetricEntity.toProto());
                    Set<EntityDefinition> uniqueEntityDefinitions = hierarchy.getConfigEntities();
                    firstMetricEntity.setMetricConfigMapEntities(hierarchy.getRootType(), uniqueEntityDefinitions);
                    metricHierarchyModificationService.deleteNodesByMetricIds(Collections.singleton(firstMetricEntity.getId()));
                    MetricHierarchyMetricNodeInsert metricQueryConfigMapInsert = metricHierarchyModificationService.createBatchInsert();
                    for (EntityDefinition entity : uniqueEntityDefinitions) {
                        metricQueryConfigMapInsert.add(firstMetricEntity.getApplication().getId(), hierarchy.getRootType(), entity.getEntityType(), entity.getEntityId(), firstMetricEntity.getId(), firstMetricEntity.getName());
                    }
                    metricHierarchyModificationService.batchInsert(metricQueryConfigMapInsert);

                } catch (Exception e) {
                    if (BACKEND_CONFIG_LOGGER.isTraceEnabled()) {
                        BACKEND_CONFIG_LOGGER.trace("Got exception from metric browser validation", e);
                    }
                    // Clear the metric's config entities and its hierarchy nodes.
                    firstMetricEntity.clearMetricConfigEntities();
                    metricHierarchyModificationService.deleteNodesByMetricIds(Collections.singleton(firstMetricEntity.getId()));
                }

                // The other metrics in the group now duplicate the renamed one and are handed to
                // the caller for deletion.
                for (MetricProto.Metric impactedMetric : restOfImpactedMetrics) {
                    metricIDsToDeleteCollector.add(impactedMetric.getId());
                    stringsToUnIntern.add(impactedMetric.getName());
                }
                if (BACKEND_CONFIG_LOGGER.isTraceEnabled()) {
                    for (MetricProto.Metric deleteMetric : restOfImpactedMetrics) {
                        strBuffer.append("Deleting : " + deleteMetric.getId() + ":" + deleteMetric.getName() + "\n");
                    }
                }
                updatedMetricIds.add(firstImpactedMetric.getId());
            }

            // Registered once with the full set, so each app's cache is cleared a single time
            // rather than once per metric.
            invalidateMetricConfigMapCacheAfterTXCompletion(appsToInvalidate);

            // Unintern all strings at once.
            InternedObjectsStore.unintern(stringsToUnIntern);

            // These create events for the new names are queued after the delete events for the old
            // names.
            eventProcessor.enqueueEvent(MetricTreeEvent.metricsCreatedEvent(accountId, applicationId, updatedMetricIds));
            eventProcessor.enqueueEvent(new MetricLifecycleEvent(ApplicationMetricTreeEventType.ADD, accountId, updatedMetricIds));

            if (BACKEND_CONFIG_LOGGER.isTraceEnabled()) {
                BACKEND_CONFIG_LOGGER.trace(strBuffer.toString());
            }
            return metricsProcessed;
    }

    /**
     * Return the metric data for the specified metric definitions and time range.
     *
     * @param metricDefinitions metric definitions
     * @param timeRangeSpecifier time range to query
     * @param rollupDataPoints whether to roll up data points
     *
     * @return metric data that corresponds to the given period
     *
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException If querying for metric data results in an error
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public MetricData[] getMetricDataForMetricDefinitions(MetricDefinition[] metricDefinitions, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints, boolean useCacheData) throws ServerException {
        return getMetricDataForMetricDefinitionsInternal(metricDefinitions, timeRangeSpecifier, rollupDataPoints, useCacheData, false /*disableTenancyAndPermChecks*/);
    }

    /**
     * Return the metric data for the specified metric definitions and time range.
     *
     * @param metricDefinitions metric definitions
     * @param timeRangeSpecifier time range to query
     * @param rollupDataPoints whether to roll up data points
     *
     * @return metric data that corresponds to the given period
     *
     * @throws ServerException If querying for metric data results in an error
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public MetricData[] getMetricDataForMetricDefinitionsInternal(MetricDefinition[] metricDefinitions, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints, boolean useCacheData, boolean disableTenancyAndPermChecks) throws ServerException {
        return dataFacade.getMetricDataForMetricDefinitionsInternal(metricDefinitions, timeRangeSpecifier, rollupDataPoints, disableTenancyAndPermChecks);
    }

    /**
     * Return the metric data for a list of dashboardMetrics.
     * Results are returned in the same order.
     * The individual entityIds[i] and metricIds[i][j] must be of the same {@link EntityType} etype.
     *
     * @param etype entity type for which metric data is required
     * @param entityIds entity ids
     * @param metricIds metric ids for a given entity type
     * @param timeRangeSpecifier time range specification
     * @param rollupDataPoints whether to roll up data points
     * @return metric data [i][j] for entityIds [i] and metricIds[i][j]
     */
    @Override
    @Deprecated
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MetricData[][] getMetricDataEx(EntityType etype, long[] entityIds, long[][] metricIds, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints) throws ServerException {
        return dataFacade.doGetMetricDataEx(etype, entityIds, metricIds, timeRangeSpecifier, rollupDataPoints, false);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public Map<Long, MetricData[]> getMetricDataInternal(EntityType etype, long[] entityIds, long[] metricIds, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints, boolean timeout) throws ServerException {
        return getMetricDataInternal(etype, entityIds, metricIds, timeRangeSpecifier, rollupDataPoints, timeout, /* useCacheData */ false);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public Map<Long, MetricData[]> getMetricDataInternal(EntityType etype, long[] entityIds, long[] metricIds, TimeRangeSpecifier range, boolean rollupDataPoints, boolean timeout, boolean useCacheData) throws ServerException {
        // Null or empty entityIds gives an empty map without calling the data layer.
        if ((entityIds == null) || (entityIds.length == 0)) {
            return Collections.emptyMap();
        }

        // Every entity gets the same metricIds array; the rows share one reference rather than
        // copies.
        long[][] entityMetricIds = new long[entityIds.length][];
        for (int i = 0; i < entityMetricIds.length; i++) {
            entityMetricIds[i] = metricIds;
        }

        return getMetricDataInternal(etype, entityIds, entityMetricIds, range, rollupDataPoints, timeout, /* forceUseOfCacheData */ useCacheData, false);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public MetricData[] getMetricDataNoPermCheck(long[] metricIds, IEntityDefinition scope, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints) throws ServerException {
        return dataFacade.getMetricData(metricIds, scope, timeRangeSpecifier, rollupDataPoints);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public MetricData[] getMetricData(long[] metricIds, IEntityDefinition scope, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints) throws ServerException {
        // View permission is checked on the owning applications first, because the data call below
        // does no checks of its own.
        checkViewPermsOnAppOfMetrics(metricIds);
        return getAppropriateMetricQueryManager().getMetricDataNoPermCheck(metricIds, scope, timeRangeSpecifier, rollupDataPoints);
    }

    // Checks view permission on every application that owns one of the given metrics.
    private void checkViewPermsOnAppOfMetrics(long[] metricIds) throws ServerException {
        if ((metricIds == null) || (metricIds.length < 1)) {
            return;
        }

        // A set, so each application is checked once however many of its metrics are asked for.
        Set<Long> appIds = new HashSet<Long>();
        List<MetricProto.Metric> metrics = metricMetadataService.getMetricsProtos(Arrays.asList(ArrayUtils.toObject(metricIds)));
        if (metrics != null && !metrics.isEmpty()) {
            for (MetricProto.Metric metric : metrics) {
                // Metrics that are not found, have no application id, or have an id of 0 or less
                // are not checked.
                if (metric != null && metric.hasApplicationId()) {
                    Long currAppId = metric.getApplicationId();
                    if (currAppId > 0L) {
                        appIds.add(currAppId);
                    }
                }
            }
        }

        for (Long appId : appIds) {
            checkPermission(new EntityDefinition(EntityType.APPLICATION, appId.longValue()), PermissionAction.VIEW, true);
        }
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<Long, MetricProto.Metric> getMetricEntities(Set<Long> metricIds) {
        // metricIds must not be null. Ids with no metric are absent from the result.
        if (metricIds.isEmpty()) {
            return Collections.emptyMap();
        }

        List<MetricProto.Metric> metrics = metricMetadataService.getMetricsProtos(Lists.newArrayList(metricIds));
        Map<Long, MetricProto.Metric> metricMap = new HashMap<Long, MetricProto.Metric>();
        for (MetricProto.Metric metric : metrics) {
            if (metric != null) {
                metricMap.put(metric.getId(), metric);
            }
        }
        return metricMap;
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<Long, MetricProto.Metric> getMetricEntities(long[][] metricIds) {
        if ((metricIds == null) || (metricIds.length == 0)) {
            return Collections.emptyMap();
        }

        // Null or empty rows are skipped, and ids repeated across rows are queried once.
        Set<Long> metricSet = new HashSet<Long>();
        for (long[] metricIdArray : metricIds) {
            if (metricIdArray != null && metricIdArray.length > 0) {
                List<Long> oneList = Arrays.asList(ArrayUtils.toObject(metricIdArray));
                metricSet.addAll(oneList);
            }
        }
        return getMetricEntities(metricSet);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<MetricProto.Metric> getMetricsByIdsReadOnly(List<Long> metricIds) {
        return metricMetadataService.getMetricsProtos(metricIds);
    }

    @Override
    public Map<MetricDefinition, List<String>> loadMetricDefinitions(long appId, EvaluationScopeType scopeType, EntityResultSet entities, String logicalMetricPath) {
        CustomDashQueryService.MetricDatasVsMetricDefinitionsMapping metricDatasVsMetricDefs = metricDefinitionLoadingService.loadMetricDefinitionsInternal(appId, scopeType, entities, logicalMetricPath, null);

        // metricDefinitionsForLoadingData and paths are parallel arrays matched by index. A
        // repeated definition keeps the path of its last occurrence.
        Map<MetricDefinition, List<String>> result = Maps.newHashMapWithExpectedSize(metricDatasVsMetricDefs.metricDefinitionsForLoadingData.length);
        for (int i = 0; i < metricDatasVsMetricDefs.metricDefinitionsForLoadingData.length; i++) {
            result.put(metricDatasVsMetricDefs.metricDefinitionsForLoadingData[i], MetricPathUtil.splitMetricPathToList(metricDatasVsMetricDefs.paths[i]));
        }
        return result;
    }

    // forceUseOfCacheData is not used.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public Map<Long, MetricData[]> getMetricDataInternal(EntityType etype, long[] entityIds, long[][] metricIds, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints, boolean timeout, boolean forceUseOfCacheData, boolean backendQuery) throws ServerException {
        return dataFacade.getMetricDataInternal(etype, entityIds, metricIds, timeRangeSpecifier, rollupDataPoints, timeout, backendQuery);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void adjustMetricTimeRange(TimeRangeSpecifier timeRangeSpecifier) throws InternalServerException {
        dataFacade.adjustMetricTimeRange(timeRangeSpecifier);
    }

    @Override
    public long countMetricsWithPrefix(long applicationId, String prefix) {
            // The query selects count(*), so the single result is a Long.
            Query query = createQueryToFindMetricsWithPrefix(applicationId, prefix, "count(*)");

            return ((Long) (query.getSingleResult()));
        }


    /**
     * @param accountId
     * @return A set of Metric ids for all *active* apps within the account that represent app agent availabilities
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getAllAppAgentAvailabilityMetricsForAccount(long accountId) {
        Set<String> metricNames = availabilityMetricsManager.getAppAvailabilityMetricNames();
        return getMetricIdsForNamesForAllApplicationsInAccount(accountId, metricNames);
    }

    private Set<Long> getMetricIdsForNamesForAllApplicationsInAccount(long accountId, Set<String> metricNames) {
        List<String> metricNamesList = new ArrayList<String>(metricNames);
        Set<Long> metricIdsForAllApps = new HashSet<Long>();
        for (Long appId : appMgr.getAllActiveApplicationIdsForAccount(accountId)) {
            List<Long> ids = entityCache.getMetricIdsByNames(appId, metricNamesList);
            metricIdsForAllApps.addAll(ids);
        }
        // Ids the cache returned as null are dropped, so the set holds only found metrics.
        metricIdsForAllApps.remove(null);
        return metricIdsForAllApps;
    }

    /**
     * @param accountId
     * @return A set of Metric ids for all *active* apps within the account that represent machine agent availabilities
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getAllMachineAgentAvailabilityMetricsForAccount(long accountId) {
        Set<String> metricNames = availabilityMetricsManager.getMachineAvailabilityMetricNames();
        return getMetricIdsForNamesForAllApplicationsInAccount(accountId, metricNames);
    }
}
