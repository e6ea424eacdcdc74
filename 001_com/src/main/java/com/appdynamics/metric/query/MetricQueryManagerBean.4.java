package com.appdynamics.metric.query;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metricbrowser.event.MetricTreeEvent;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.NodeIdsAndMachineIds;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.entitycache.MetricLifecycleEvent;
import com.fenvetra.ee.controller.beans.model.AAppConfigObjectPersistorBean;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.events.EventMessage;
import com.fenvetra.ee.events.EventMessageBundle;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;
import com.fenvetra.ee.util.clock.ClockUtils;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

@Stateless
@Local({IMetricQueryManager.class, IMetricQueryManagerInternal.class})
@Interceptors({GuiceInterceptor.class})
public class MetricQueryManagerBean extends AAppConfigObjectPersistorBean<Metric, MetricEntity> implements IMetricQueryManager,
        IMetricQueryManagerInternal {
    private static final Logger LOGGER = LoggerFactory.getLogger(MetricQueryManagerBean.class.getName());
    private static final Logger METRIC_REGISTRATION_LOGGER = RepetitiveMessageLogManager.getLogger("com.appdynamics.METRICS.WRITE",
            10, 10 * STALE_METRIC_PURGER_METRIC_BUCKET_LIMIT, new Marker[]{Markers.WRITE_METRICS});
    private static final RepetitiveMessageLogger REPETITIVE_LOGGER = new RepetitiveMessageLogger(ServiceMarker.MQS, ModuleMarker.QUERY_SERVICE, LOGGER, 2, 60, 1000);

    // These maps are static, so every pooled bean instance shares the same limit state. This one
    // holds a single entry under key 1 from class load.
    private static final ConcurrentHashMap<Long, EntityRegistrationLimitedEventState> accountIdVsMetricRegLimitedStateForController = new ConcurrentHashMap<Long, EntityRegistrationLimitedEventState>() {{
        put(1l, new EntityRegistrationLimitedEventState());
    }};

    private static final ConcurrentHashMap<Long, EntityRegistrationLimitedEventState> accountIdVsMetricRegLimitedState = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Long, EntityRegistrationLimitedEventState> appIdVsMetricRegLimitedState = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Long, EntityRegistrationLimitedEventState> appIdVsCustomMetricRegLimitedState = new ConcurrentHashMap<>();

    @EJB
    private IEventManagerInternal eventMgr;

    //IMetadataCache to lookup metadata objects
    @Inject
    private IMetadataCache entityCache;

    @Inject
    private MetricConfigMapService metricConfigMapService;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public long[] registerMetricsDupsOkTX(long appId, String[] metricNames, MetricTimeRollupType[] timeRollupTypes,
                                          MetricClusterRollupType[] clusterRollupTypes, MetricHoleHandlingType[] holeTypes,
                                          AgentType[] agentTypes, Long[] agentNodeIdOrMachineId, Set<MetricUpdateStrategy> metricUpdateStrategies, /* @nullable */ long[] accountWideMetricIds) throws ServerException {
        // Both the application row and the cached account must exist, or the whole call fails.
        ApplicationEntity app = getEntityManager().find(ApplicationEntity.class, appId);
        AccountProto.Account account = entityCache.getAccountForApplication(appId);

        if (app == null || account == null) {
            throw new InternalServerException("Account or Application not found!");
        }

        long accountId = account.getId();
        Integer[] sortedPos = new Integer[metricNames.length];
        for (int i = 0; i < metricNames.length; i++) sortedPos[i] = i;
        // Metrics are processed in name order, but every result is written back at its original
        // position, so the returned ids line up with the metricNames passed in.
        Arrays.sort(sortedPos, Comparator.comparing(pos -> metricNames[pos]));
        MetricRegistrationBatch.MetricRegistrationMetricPart[] metricParts = new MetricRegistrationBatch.MetricRegistrationMetricPart[metricNames.length];
        Set<Long> metricIds = new HashSet<>();
        Set<String> invalidNames = MetricNameValidator.findInvalidMetricNames(Arrays.asList(metricNames));
        boolean virtualNOCNOEMetricsEnabled = ControllerFlags.getInstance().isVirtualNOCNOEMetricsEnabled();
        int[] virtualMetricToMappedMetricIndex = null;
        if (virtualNOCNOEMetricsEnabled) virtualMetricToMappedMetricIndex = mapVirtualMetricPosToMappedMetricPos(metricNames);
        Set<String> uniqueMetricNames = new HashSet<>();

        // This list is read by the original position, so it must be parallel to metricNames, with
        // null for names not yet registered.
        List<Long> metricIdsByNames = entityCache.getMetricIdsByNames(appId, Arrays.asList(metricNames));

        Map<Long, Set<MetricSimple>> machineIdToAlreadyRegisteredMetricsRequiringConfigMap = new HashMap<>();
        Map<Long, Set<MetricSimple>> machineIdToNewMetricsRequiringConfigMap = new HashMap<>();
        MetricRegistrationBatch metricRegistrationBatch = new MetricRegistrationBatch(metricConfigMapService.createBatchInsert());
        boolean isCreateMetricMappingsForSimMachineEnabled = shouldCreateMetricMappingsForSimMachine(appId, accountId);

        for (int sortedPosIndex = 0; sortedPosIndex < metricNames.length; sortedPosIndex++) {
            int pos = sortedPos[sortedPosIndex];

            // accountWideMetricIds may be null. When it is given, it is indexed by the same
            // positions as metricNames.
            Long accountWideMetricId = accountWideMetricIds != null ? accountWideMetricIds[pos] : null;
            String metricName = metricNames[pos];

            // Invalid or null names get id -2 and skip the rest of the checks.
            if (metricName == null || invalidNames.contains(metricName)) {
                // metric name is invalid
                metricParts[pos] = metricRegistrationBatch.addUnregisterableMetric(-2, metricName);
                continue;
            }

            // A non-positive account-wide id is returned as this metric's result unchanged, and
            // nothing is registered.
            if (accountWideMetricId != null && accountWideMetricId <= 0) {
                metricParts[pos] = metricRegistrationBatch.addUnregisterableMetric(accountWideMetricIds[pos], metricName);
                continue;
            }
            // Duplicates are compared case-insensitively and only logged. The duplicate still goes
            // through registration below.
            if (!uniqueMetricNames.add(metricName.toLowerCase()))
                METRIC_REGISTRATION_LOGGER.warn("ID000022 Duplicate metrics {}", metricName);

            // metric is registerable

            MetricTimeRollupType timeRollupType = timeRollupTypes[pos];
            MetricClusterRollupType clusterRollupType = clusterRollupTypes[pos];
            MetricHoleHandlingType holeHandlingType = holeTypes[pos];
            AgentType agentType = agentTypes[pos];

            // Zero means no node or machine. Only APP_AGENT sets a node id, and only MACHINE_AGENT
            // or DB_COLLECTOR set a machine id. Any other agent type is logged with throttling and
            // leaves both at zero.
            long nodeId = 0, machineId = 0;
            if (agentType != null && agentNodeIdOrMachineId != null) {
                switch (agentType) {
                    case APP_AGENT:
                        if (agentNodeIdOrMachineId[pos] != null) nodeId = agentNodeIdOrMachineId[pos];
                        break;
                    case MACHINE_AGENT:
                    case DB_COLLECTOR:
                        if (agentNodeIdOrMachineId[pos] != null) machineId = agentNodeIdOrMachineId[pos];
                        break;
                    default:
                        REPETITIVE_LOGGER.throttleWithArgumentLogWarn("ID000599", "Attempting to set invalid agent type [{}] on registering metric [{}]", agentType, metricName);
                }
            }

            // look up the metric name in the metadata cache
            Long alreadyRegisteredMetric = metricIdsByNames.get(pos);
            // An existing metric keeps its id. Its rollup settings may still be updated, and it is
            // counted for no limit.
            if (alreadyRegisteredMetric != null) {
                metricParts[pos] = metricRegistrationBatch.addUnregisterableMetric(alreadyRegisteredMetric, metricName);
                // check to see if the metric rollup flags needs to be updated
                updateMetricIfNecessary2(alreadyRegisteredMetric, metricName, timeRollupType, clusterRollupType,
                        holeHandlingType, agentType, metricUpdateStrategies, accountWideMetricId);
                // for existing metrics across all machines, ensure entries exist in the metric config mapping table
                if (isCreateMetricMappingsForSimMachineEnabled && machineId > 0) {
                    // The machine's config mapping is added only when the cache does not already
                    // list this metric for that machine.
                    Set<Long> cachedMetricIds = entityCache.getMetricIdsByEntityTypeAndIdForAppInfraTreeRootType(
                            appId, EntityType.MACHINE_INSTANCE, machineId);
                    if (!cachedMetricIds.contains(alreadyRegisteredMetric)) {
                        updateMachineIdToMetricIdsMap(
                                machineIdToAlreadyRegisteredMetricsRequiringConfigMap,
                                machineId, alreadyRegisteredMetric, metricName);
                    }
                }
                continue;  //Nothing more to do for existing metrics
            }

            // check metric registration limits
            MetricRegistrationBatch.MetricRegistrationUnregisterableMetricPart limitReached = checkAndAdjustMetricLimit(metricName, accountId, appId, nodeId, machineId, metricRegistrationBatch);
            if (limitReached != null) {
                metricParts[pos] = limitReached;
                continue;
            }

            boolean isVirtual = false;
            long[] childIds = null;
            if (virtualNOCNOEMetricsEnabled && virtualMetricToMappedMetricIndex[pos] >= 0) {
                isVirtual = true;
                // The mapped metric's slot is already filled here because of the name sort. A
                // virtual name differs from its mapped name only in the suffix, where "Number of
                // ..." sorts after "Errors per Minute" and "Calls per Minute". The slot may hold
                // an unregisterable part, so its id can be -2 or an existing id.
                long mappedMetricId = metricParts[virtualMetricToMappedMetricIndex[pos]].getMetric().getId();
                childIds = new long[]{mappedMetricId};
            }

            // Config maps are only written for metrics tied to a machine, and only when the
            // sim-machine mapping is enabled for this app and account.
            boolean shouldPersistMetricConfigMaps = isCreateMetricMappingsForSimMachineEnabled && machineId > 0;
            MetricRegistrationBatch.MetricRegistrationMetricPart metricPart;
            try {
                // create new metric
                metricPart = createMetricDupsNotOkInternal(app, metricName, timeRollupType, clusterRollupType, holeHandlingType, agentType, isVirtual, accountWideMetricId,
                        shouldPersistMetricConfigMaps ? Optional.of(machineId) : Optional.absent(), metricRegistrationBatch, childIds);
                //  Collect info to perform actions after successful insert of metric id or for already registered metric
                metricRegistrationBatch.addPostprocess(shouldPersistMetricConfigMaps, machineIdToNewMetricsRequiringConfigMap, machineId, metricIds, metricPart);
            } catch (Exception e) {   //This should not happen
                METRIC_REGISTRATION_LOGGER.error(Markers.WRITE_METRICS, "Metric name \"{}\" for app {}, returning metric id {}, unknown application error", metricName, appId, -2l, e);
                metricPart = metricRegistrationBatch.addUnregisterableMetric(-2, metricName);
            }

            metricParts[pos] = metricPart;
        }

        //Add to metric config mapping table
        if (!machineIdToAlreadyRegisteredMetricsRequiringConfigMap.isEmpty()) {
            addMetricConfigMapsForMachineInstances(metricRegistrationBatch.getMcmBatchInsert(), machineIdToAlreadyRegisteredMetricsRequiringConfigMap, appId);
            // The cache is cleared only after the transaction completes, so readers do not reload
            // mappings that are not yet committed.
            invalidateMetricConfigMapCacheAfterTXCompletion(Collections.singleton(appId));
        }
        if (!machineIdToAlreadyRegisteredMetricsRequiringConfigMap.isEmpty() || !machineIdToNewMetricsRequiringConfigMap.isEmpty()) {
            cacheMetricsForMachines(appId, machineIdToAlreadyRegisteredMetricsRequiringConfigMap, machineIdToNewMetricsRequiringConfigMap);
        }

        //Perform registration batch
        processMetricRegistrationBatch(metricRegistrationBatch, metricUpdateStrategies, true);

        // metricIds is only handed to the postprocess steps queued above, so it is checked after
        // the batch has been processed. The tree and lifecycle events are sent only when it holds
        // ids.
        if (!metricIds.isEmpty()) {
            eventProcessor.enqueueEvent(MetricTreeEvent.metricsCreatedEvent(accountId, appId, metricIds));
            eventProcessor.enqueueEvent(new MetricLifecycleEvent(ApplicationMetricTreeEventType.ADD, accountId, metricIds));
            invalidateMetricConfigMapCacheAfterTXCompletion(Collections.singleton(appId));
        }

        return metricPartsToMetricIds(metricParts);
    }

    private long[] metricPartsToMetricIds(MetricRegistrationBatch.MetricRegistrationMetricPart[] metricParts) {
        // Every path through the registration loop assigns metricParts[pos] before moving on, so
        // no slot is null here. Ids of -2 or other non-positive values mark metrics that were not
        // registered.
        return Arrays.asList(metricParts).stream().mapToLong(m -> m.getMetric().getId()).toArray();
    }

    @Override
    @VisibleForTesting
    public int[] mapVirtualMetricPosToMappedMetricPos(String[] metricNames) {
        Map<String, Integer> metricNameToPos = new HashMap<>();
        int[] virtualMetricToMappedMetricIndex = new int[metricNames.length];
        Arrays.fill(virtualMetricToMappedMetricIndex, -1);

        //Record the position of each mapped metric under the name of its virtual counterpart
        for (int pos = 0; pos < metricNames.length; pos++) {
            String metricName = metricNames[pos];
            if (metricName.endsWith("Errors per Minute") &&
                    metricName.startsWith(BusinessTransactionMetrics.APPLICATION_DIAGNOSTIC_DATA_ERROR_METRICS_PREFIX)) {
                String virtualMetricName = metricName.replace("Errors per Minute", "Number of Errors");
                // If two names produce the same virtual name, the later position wins.
                metricNameToPos.put(virtualMetricName, pos);
            } else if (metricName.startsWith(BusinessTransactionMetrics.INFORMATION_POINTS_METRIC_PREFIX)
                    && metricName.endsWith("Calls per Minute")) {
                String virtualMetricName = metricName.replace("Calls per Minute", "Number of Calls");
                metricNameToPos.put(virtualMetricName, pos);
            }
        }
        for (int pos = 0; pos < metricNames.length; pos++) {
            String metricName = metricNames[pos];
            // && binds tighter than ||, so each prefix is tested only together with its own
            // suffix.
            if ((metricName.endsWith("Number of Errors") &&
                    metricName.startsWith(BusinessTransactionMetrics.APPLICATION_DIAGNOSTIC_DATA_ERROR_METRICS_PREFIX)) ||
                    metricName.startsWith(BusinessTransactionMetrics.INFORMATION_POINTS_METRIC_PREFIX)
                            && metricName.endsWith("Number of Calls")) {
                Integer mappedMetricNamePos = metricNameToPos.get(metricName);
                if (mappedMetricNamePos != null) {
                    virtualMetricToMappedMetricIndex[pos] = mappedMetricNamePos;
                }
            }
        }
        return virtualMetricToMappedMetricIndex;
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Map<Long, NodeIdsAndMachineIds> createPerControllerMetricRegistrationLimitedEventsIfNecessary() throws ServerException {
        return createMetricRegistrationLimitedEventsIfNecessary(EntityType.CONTROLLER_INSTANCE, false);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Map<Long, NodeIdsAndMachineIds> createPerAccountMetricRegistrationLimitedEventsIfNecessary() throws ServerException {
        return createMetricRegistrationLimitedEventsIfNecessary(EntityType.ACCOUNT, false);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Map<Long, NodeIdsAndMachineIds> createPerApplicationMetricRegistrationLimitedEventsIfNecessary() throws ServerException {
        return createMetricRegistrationLimitedEventsIfNecessary(EntityType.APPLICATION, false);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Map<Long, NodeIdsAndMachineIds> createPerApplicationCustomMetricRegistrationLimitedEventsIfNecessary() throws ServerException {
        return createMetricRegistrationLimitedEventsIfNecessary(EntityType.APPLICATION, true);
    }

    // Builds one WARN event for each limiter whose state reports offending app-agent nodes or
    // machine-agent machines. Returns those ids keyed by limiter id, and an empty map when none
    // exceed the limit. Only CONTROLLER_INSTANCE, ACCOUNT and APPLICATION are accepted.
    private Map<Long, NodeIdsAndMachineIds> createMetricRegistrationLimitedEventsIfNecessary(EntityType limitType, boolean isCustomMetrics) throws ServerException {
        LOGGER.trace("Checking for exceeded {} metric registration limits...", limitType.name());
        Map<Long, NodeIdsAndMachineIds> limiterIdVsNodeMachineIds = new HashMap<>();
        long currentTime = ClockUtils.getCurrentTime();
        final Map<Long, EntityRegistrationLimitedEventState> map;
        final String limitConfigVarName;
        switch (limitType) {
            case CONTROLLER_INSTANCE:
                map = accountIdVsMetricRegLimitedStateForController;
                limitConfigVarName = "controller.metric.registration.limit";
                break;
            case ACCOUNT:
                map = accountIdVsMetricRegLimitedState;
                limitConfigVarName = "metric.registration.limit";
                break;
            case APPLICATION:
                // Custom metrics on an application are tracked in a separate map with their own
                // limit property.
                if (isCustomMetrics) {
                    map = appIdVsCustomMetricRegLimitedState;
                    limitConfigVarName = "application.custom.metric.registration.limit";
                } else {
                    map = appIdVsMetricRegLimitedState;
                    limitConfigVarName = "application.metric.registration.limit";
                }
                break;
            default:
                throw new IllegalArgumentException("EntityType " + limitType + "does not limit metric registration but  was passed as limit type to createMetricRegistrationLimitedEventsIfNecessary");
        }
        for (Map.Entry<Long, EntityRegistrationLimitedEventState> entry : map.entrySet()) {
            long limiterId = entry.getKey();
            EntityRegistrationLimitedEventState metricRegLimitedState = entry.getValue();
            Set<Long> nodeIds = metricRegLimitedState.getNodeIdsForAppAgentsExceedingLimit(true);
            Set<Long> machineIds = metricRegLimitedState.getMachineIdsForMachineAgentsExceedingLimit(true);
            // Limiters with no offending nodes or machines produce no event and no entry in the
            // result.
            if (nodeIds.isEmpty() && machineIds.isEmpty())
                continue;
            String limitTypeName = limitType.name();
            EventInternal event = new EventInternal();
            event.setEventTime(currentTime);
            event.setEndTime(currentTime);
            event.setEventSummary(EventMessageBundle.getBundle().getMessage(EventMessage.CONTROLLER_METRIC_REGISTRATION_LIMIT_REACHED) + " for " + limitTypeName);
            event.setEventType(EventType.CONTROLLER_METRIC_REG_LIMIT_REACHED);
            event.setSeverity(NotificationSeverity.WARN);

            Map<EntityType, Set<Long>> affectedEntities = new HashMap<>();
            // The limiter itself is always listed among the affected entities. Node and machine
            // sets are added only when they are non-empty.
            affectedEntities.put(limitType, Collections.singleton(limiterId));
            NodeIdsAndMachineIds ids = new NodeIdsAndMachineIds();
            if (!nodeIds.isEmpty()) {
                affectedEntities.put(EntityType.APPLICATION_COMPONENT_NODE, nodeIds);
                ids.nodeIds.addAll(nodeIds);
            }
            if (!machineIds.isEmpty()) {
                affectedEntities.put(EntityType.MACHINE_INSTANCE, machineIds);
                ids.machineIds.addAll(machineIds);
            }
            event.setAffectedEntities(affectedEntities);

            event.setEventDetails(new HashMap<>());
            LOGGER.warn("Metric registration limit of [{}] exceeded for {} id:{} for app agents on nodes : {} and machine agents on nodes : {}. " +
                            "No further metric registrations will be allowed for the {} unless the [{}] global configuration property value is increased.",
                    metricRegLimitedState.getLimitingAmount(),
                    limitTypeName, limiterId, nodeIds, machineIds, limitType.name(),
                    limitConfigVarName);
            if (limitType == EntityType.CONTROLLER_INSTANCE) {
                //controller-wide events are owned by the account
                limitType = EntityType.ACCOUNT;
            }
            eventMgr.createEventInternal(new EventOwner(limitType, limiterId), event);
            publishControllerDiagnosticEvent(event.getEventSummary(), limiterId); // Diagnostics.
            // The same node and machine ids that went into the event are returned to the caller.
            limiterIdVsNodeMachineIds.put(limiterId, ids);
        }
        return limiterIdVsNodeMachineIds;
    }

}
