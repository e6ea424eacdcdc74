package com.appdynamics.metric.query;
import com.appdynamics.alerting.healthrules.metriccache.HealthRuleMetricDataCache;
import com.appdynamics.baselines.cache.BaselineMemoryDataStore;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metric.query.db.MetricQueryDataCache;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.metricbrowser.event.MetricTreeEvent;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.OptimisticLockRecoveryHelper;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.dto.MetricItem;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InvalidArgumentException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.manage.entitycache.MetricLifecycleEvent;
import com.fenvetra.ee.controller.beans.model.AAppConfigObjectPersistorBean;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.version.AgentVersion;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import lombok.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local({IMetricQueryManager.class, IMetricQueryManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class MetricQueryManagerBean extends AAppConfigObjectPersistorBean<Metric, MetricEntity>
        implements IMetricQueryManager, IMetricQueryManagerInternal {

    private static final Logger LOGGER = LoggerFactory.getLogger(MetricQueryManagerBean.class.getName());
    private static final RepetitiveMessageLogger REPETITIVE_LOGGER =
            new RepetitiveMessageLogger(ServiceMarker.MQS, ModuleMarker.QUERY_SERVICE,
                    LOGGER, 2, TimeUnit.MINUTES.toSeconds(1), TimeUnit.SECONDS.toMillis(1));
    private static final AgentVersion VERSION_4_0_0_0 = new AgentVersion(4, 0, 0, 0);

    @EJB
    private IMetricQueryManagerInternal myself;

    @Inject
    private IPolicyManagerInternal policyMgr;
    @Inject
    private CustomDashboardServiceInternal customDashboardMgr;
    @Inject
    private MetricBrowserService metricBrowser;
    @Inject
    private MetricMetadataStatisticsService metricMetadataStatisticsService;
    @Inject
    private MetricDao metricDao;
    @Inject
    private Preloader preloader;
    @Inject
    private OptimisticLockRecoveryHelper optimisticLockRecoveryHelper;
    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;
    @Inject
    private MetricHierarchyModificationService metricHierarchyModificationService;
    @Inject
    private MetricQueryDataCache metricQueryDataCache;

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateDerivedMetricInternal(long appId, long derivedMetricId, long[] newMetricIdList) {

        MetricEntity metric = metricDao.findById(derivedMetricId);

        if (metric == null) {
            throw new IllegalArgumentException("Metric does not exist: " + derivedMetricId);
        }

        if (!metric.isVirtual()) {
            throw new IllegalArgumentException("Trying to update a metric which is not a derived metric: " + derivedMetricId);
        }

        if (newMetricIdList != null && newMetricIdList.length > 0) {

            MetricClusterRollupType clusterRollup;
            MetricTimeRollupType timeRollup;
            MetricHoleHandlingType holeType;

            MetricItem[] rollups = getRollupTypesFromDB(newMetricIdList);
            // all child metrics must share the rollup types of the first one
            clusterRollup = rollups[0].getClusterRollupType();
            timeRollup = rollups[0].getTimeRollupType();
            holeType = rollups[0].getHoleHandlingType();
            for (MetricItem rollup : rollups) {
                if (rollup.getHoleHandlingType() != holeType) {
                    throw new IllegalArgumentException(
                            "All metrics that comprise a derived metric must have the same hole handling type:" + rollup.getMetricId());
                }
                if (rollup.getClusterRollupType() != clusterRollup) {
                    throw new IllegalArgumentException(
                            "All metrics that comprise a derived metric must have the same cluster rollup type:" + rollup.getMetricId());
                }
                if (rollup.getTimeRollupType() != timeRollup) {
                    throw new IllegalArgumentException(
                            "All metrics that comprise a derived metric must have the same time rollup type:" + rollup.getMetricId());
                }
            }

            MetricTimeRollupType[] timeRollups = {timeRollup};
            MetricClusterRollupType[] clusterRollups = {clusterRollup};
            MetricHoleHandlingType[] holeTypes = {holeType};

            invalidateMetricConfigMapCacheAfterTXCompletion(Collections.singleton(appId));
            long[] ids = {derivedMetricId};
            updateDerivedMetrics(ids, timeRollups, clusterRollups, holeTypes, newMetricIdList);
        }
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateDerivedMetric(long appId, long derivedMetricId, long[] newMetricIdList) throws ServerException {
        checkAppSecurity(appId);
        updateDerivedMetricInternal(appId, derivedMetricId, newMetricIdList);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateMetricName(long metricId, String newName) throws ServerException {
        Preconditions.checkNotNull(newName);

        final MetricEntity metricE = metricDao.findById(metricId);

        if (null == metricE) {
            LOGGER.warn("ID000526: Failed to rename metric id: {}", metricId);
            throw new InvalidArgumentException("Metric with the following id does not exist: " + metricId);
        }

        if (!metricBrowser.isMetricRenameAllowed(metricE.toProto())) {
            String error = "Failed to rename metric id,name: " + metricId + "," + metricE.getName() + " does not support renames";
            LOGGER.warn("ID000526: {}", error);
            throw new InvalidArgumentException(error);
        }

        final Set<Long> updatedMetricIds = Collections.singleton(metricE.getId());

        preloader.preloadlazyEntities(metricE);
        long appId = metricE.getApplication().getId();
        long accountId = metricE.getApplication().getAccount().getId();

        String currentName = metricE.getName();
        metricE.setNameWithSha1(newName);

        //updating metric name in metric tree
        metricHierarchyModificationService.metricRenamed(metricE.getId(), newName);

        // update policy conditions that use this metric name
        Set<Long> updatedPolicyIds = policyMgr.updatePolicyLeafConditionsWithMetricName(appId, currentName, newName);

        invalidateMetricConfigMapCacheAfterTXCompletion(Collections.singleton(appId));

        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {

                MetricLifecycleEvent deleteEvent = MetricLifecycleEvent.newDeleteTypeInstance(
                        Collections.singleton(metricE.getId()), Collections.singletonList(metricE));
                eventProcessor.enqueueEvent(deleteEvent);

                metricBrowser.removeMetrics(appId, updatedMetricIds);

                eventProcessor.enqueueEvent(
                        new MetricLifecycleEvent(ApplicationMetricTreeEventType.ADD, appId, updatedMetricIds));
                eventProcessor.enqueueEvent(MetricTreeEvent.metricsCreatedEvent(accountId, appId, updatedMetricIds));

                policyMgr.updateCacheStateForPolicies(updatedPolicyIds, appId, accountId);
            }
        });
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteDerivedMetric(long appId, long derivedMetricId) throws ServerException {
        checkAppSecurity(appId);

        MetricEntity metric = metricDao.findById(derivedMetricId);

        if (metric == null) {
            throw new ObjectNotFoundException("Metric does not exist: " + derivedMetricId);
        }

        if (!metric.isVirtual()) {
            throw new IllegalOperationException("Trying to delete a metric which is not a derived metric: " + derivedMetricId);
        }

        Set<Long> deletedMetricIds = Collections.singleton(derivedMetricId);
        customDashboardMgr.bulkDeleteAllWidgetSeriesContainingMetrics(deletedMetricIds);
        // delete the policies that reference the metric
        policyMgr.bulkDeletePoliciesContainingMetrics(deletedMetricIds);
        deleteMetricsNoReferencesInternal(deletedMetricIds); // delete the metrics

        unregisterMetricsFromEntityLivenessTracker(deletedMetricIds);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void deleteMetricsNoReferencesInternal(final Set<Long> metrics) throws ServerException {
        deleteMetricsNoReferencesInternal(metrics, -1);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void deleteMetricsNoReferencesInternal(final Set<Long> metrics, int deleteEntityQueryTimeoutSeconds) throws ServerException {
        if (metrics.isEmpty()) {
            return;
        }
        final List<MetricEntity> metricsToDelete = metricDao.batchFindById(new ArrayList<>(metrics), false);
        if (metricsToDelete.isEmpty()) {
            return;
        }
        for (MetricEntity metricEntity : metricsToDelete) {
            reportMetricChurn(metricEntity.getName());
        }
        final Map<Long, Set<Long>> appToMetricMap = new HashMap<>();
        // preload the entities and group the metric ids by application
        final Preloader cache = GuiceEJBInjectorHolder.getInjector().getInstance(Preloader.class);
        for (MetricEntity metricEntity : metricsToDelete) {
            cache.preloadlazyEntities(metricEntity);
            final Long appId = metricEntity.getApplication().getId();
            final Set<Long> metricIdsPerApp = appToMetricMap.computeIfAbsent(appId, k -> { return new HashSet<>(); });
            metricIdsPerApp.add(metricEntity.getId());
        }
        final MetricLifecycleEvent event = MetricLifecycleEvent.newDeleteTypeInstance(metrics, metricsToDelete);
        eventProcessor.enqueueEvent(event);

        invalidateMetricConfigMapCacheAfterTXCompletion(appToMetricMap.keySet());
        decrementCountOfRegisteredMetrics(metricsToDelete);

        Set<Long> accountWideMetricsToDelete = getAccountWideMetricIdsToDelete(metricsToDelete);

        metricHierarchyModificationService.deleteNodesByMetricIds(metrics);

        deleteEntitiesHelper.deleteEntities(MetricEntity.class, metrics, getEntityManager(), deleteEntityQueryTimeoutSeconds);

        myself.deleteAccountWideMetricsById(accountWideMetricsToDelete);
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                metricQueryDataCache.removeMetricsByMetricIdAsync(metrics);
                MetricReceiverBean.removeFromMetricStateCaches(metrics);
                BaselineMemoryDataStore.Factory.getMemoryDataStore().removeMetrics(appToMetricMap);

                for (Map.Entry<Long, Set<Long>> entry : appToMetricMap.entrySet()) {
                    metricBrowser.removeMetrics(entry.getKey(), entry.getValue());
                    HealthRuleMetricDataCache.Factory.getMetricDataCache().onMetricsDelete(entry.getKey(), entry.getValue());
                }
            }
        });
    }

    public static String[] remapExitCallMetricsForOldAgents(String[] inputNames,
                                                            long applicationId,
                                                            AgentVersion agentVersion,
                                                            IApplicationComponentManagerInternal appCompManager,
                                                            ILogger logger) throws ServerException {
        //Add special handling for remapping unresolved backendIds for agents older than 4.x. 4.x and above agents will use correct metric name.
        if (agentVersion.compareTo(VERSION_4_0_0_0) >= 0) {
            return inputNames; //4.x and above agents don't need metric name patching.
        }
        String[] remappedNames = new String[inputNames.length];
        for (int i = 0; i < inputNames.length; i++) {
            StringBuffer sb = new StringBuffer();
            String oldName = inputNames[i];
            Pattern pattern = Pattern.compile("(Component:)?\\{\\[UNRESOLVED\\]\\[(\\d+)\\]\\}");
            Matcher matcher = pattern.matcher(oldName);
            boolean didReplace = false;
            while (matcher.find()) {
                long backendId;
                try {
                    backendId = Long.parseLong(matcher.group(2));
                } catch (NumberFormatException e) {
                    matcher.appendReplacement(sb, matcher.group());
                    continue;
                }
                long destinationAppId = appCompManager.getDestinationApplicationIdForUnresolvedBackendCallInfoInternal(backendId);
                if (destinationAppId <= 0) {
                    // backendId is not found, yet. Leave the metric name as it is.
                    matcher.appendReplacement(sb, matcher.group());
                    continue;
                } else if (destinationAppId == applicationId) {
                    // the backend resolves to the source application; leave the metric name as it is.
                    matcher.appendReplacement(sb, matcher.group());
                    continue;
                }
                matcher.appendReplacement(sb, UnresolvedBackendCallInfo.getCrossAppResolvedString(destinationAppId));
                didReplace = true;
            }
            if (didReplace) {
                matcher.appendTail(sb);
                remappedNames[i] = sb.toString();
                if (logger.isInfoEnabled()) {
                    logger.info("Remapping metric name \"" + oldName + "\" to \"" + remappedNames[i] + "\" for application " +
                            applicationId);
                }
            } else {
                remappedNames[i] = inputNames[i];
            }
        }
        return remappedNames;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public long[] registerMetricsDupsOk(final long appId,
                                        @NonNull final String[] metricNames,
                                        @NonNull final MetricTimeRollupType[] timeRollupTypes,
                                        @NonNull final MetricClusterRollupType[] clusterRollupTypes,
                                        @NonNull final MetricHoleHandlingType[] holeTypes,
                                        @NonNull final AgentType[] agentTypes,
                                        final Long[] agentNodeIdOrMachineId,
                                        final long[] accountWideMetricIds) throws ServerException {
        if (metricNames == null) {
            throw new NullPointerException("metricNames");
        }

        if (timeRollupTypes == null) {
            throw new NullPointerException("timeRollupTypes");
        }

        if (clusterRollupTypes == null) {
            throw new NullPointerException("clusterRollupTypes");
        }

        if (holeTypes == null) {
            throw new NullPointerException("holeTypes");
        }

        if (agentTypes == null) {
            throw new NullPointerException("agentTypes");
        }

        Set<MetricUpdateStrategy> metricUpdateStrategies = new HashSet<>();

        long[] ids = myself.registerMetricsDupsOkTX(appId, metricNames, timeRollupTypes, clusterRollupTypes,
                holeTypes, agentTypes, agentNodeIdOrMachineId, metricUpdateStrategies, accountWideMetricIds);

        for (MetricUpdateStrategy metricUpdateStrategy : metricUpdateStrategies) {
            try {
                optimisticLockRecoveryHelper.doEntityUpdate(metricUpdateStrategy);
            } catch (ServerException e) {
                REPETITIVE_LOGGER.throttleWithArgumentLogWarn("ID000599", "Failed to update metric id: {}", metricUpdateStrategy.metricId);
            }
        }
        return ids;
    }

    private void adjustAllMetricLimitCounters(long accountId, long appId, int delta, int customMetricDelta) {
        metricMetadataStatisticsService.addRegisteredMetricsNumberController(delta);
        metricMetadataStatisticsService.addRegisteredMetricsAccount(accountId, delta);
        metricMetadataStatisticsService.addRegisteredMetricsNumberApplication(appId, delta);
        metricMetadataStatisticsService.addRegisteredCustomMetricsNumberApplication(appId, customMetricDelta);
    }
}
