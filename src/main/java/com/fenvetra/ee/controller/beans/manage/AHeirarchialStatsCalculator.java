/*
 * Builds a tree of statistics objects for applications, their tiers and their nodes, and fills
 * each object with metric data through hooks a subclass overrides. The two public entry points
 * store the time range and the entity type being fetched in instance fields, then dispatch on
 * entity type. Each path creates empty DTOs of the subclass's type, drops tiers and nodes that the
 * hooks reject, and collects per-application metric ids from the subclass. It then runs one metric
 * query per tree level (single or batched) and hands every returned value to the subclass setters.
 * Because range and fetchingEntityType are overwritten at the start of each call and read further
 * down, one instance holds per-call state.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metric.query.CalcFrequencyBean;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricQueryManagerTestBean;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.reflect.TypeToken;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.AHeirarchialStats;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.util.ReflectionHelpers;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.interceptor.Interceptors;

/**
 * Abstract base: T is the stats DTO type, and subclasses decide which metric ids to fetch and how
 * each returned value is written onto a DTO.
 */
@Interceptors({GuiceInterceptor.class})
public abstract class AHeirarchialStatsCalculator<T extends AHeirarchialStats> {

    /**
     * Dependency on the metric data protocol handler to get the metric data from the storage system and other places.
     */
    protected final IMetricQueryManagerInternal metricMgr;

    // Loads tier entities by id, for single and batched tier requests.
    protected final IApplicationComponentManagerInternal appCompMgr;

    // Loads application entities by id, for single and batched application requests.
    protected final IApplicationManagerInternal appMgr;

    // Runtime class of T, used to create empty DTOs reflectively and to build typed T[] arrays for
    // children.
    private final Class<T> dtoClazz;

    // Metric source used instead of mqsAdapter only while the static test-data mode flag is on.
    protected final MetricQueryManagerTestBean metricMgrTest = new MetricQueryManagerTestBean();

    // Source of tier lists, node ids per tier, node records and node-to-application lookups used
    // to build the tree.
    private final IMetadataCache metadataCache;

    // Time range of the most recent calculateStats or calculateStatsInBatch call; null until one
    // of them runs.
    private TimeRangeSpecifier range;

    // Derives the data frequency of a time range, which decides whether one combined or two
    // separate metric queries are run.
    protected final CalcFrequencyBean calcFrequencyBean;

    // Metric source used whenever test-data mode is off.
    protected MetricQueryServiceAdapter mqsAdapter;

    //Field to store the entity type being fetched
    protected EntityType fetchingEntityType = null;

    /**
     * Guice constructor
     *
     * @param metricMgr
     * @param appCompMgr
     * @param appMgr
     * @param metadataCache
     */
    @Inject
    public AHeirarchialStatsCalculator(IMetricQueryManagerInternal metricMgr,
                                       IApplicationComponentManagerInternal appCompMgr, IApplicationManagerInternal appMgr,
                                       IMetadataCache metadataCache, CalcFrequencyBean calcFrequencyBean, MetricQueryServiceAdapter mqsAdapter) {
        this.metricMgr = metricMgr;
        this.appCompMgr = appCompMgr;
        this.appMgr = appMgr;
        this.metadataCache = metadataCache;
        // Resolves the actual type argument this subclass gave for T, so dtoClazz is meaningful
        // only when a concrete subclass binds T to a class.
        Type self = TypeToken.of(getClass()).getSupertype(AHeirarchialStatsCalculator.class).getType();
        Type[] configTypes = ((ParameterizedType) self).getActualTypeArguments();
        // Index 0 is T, the only type parameter of this class.
        dtoClazz = ReflectionHelpers.castUnchecked(configTypes[0]);
        this.calcFrequencyBean = calcFrequencyBean;
        this.mqsAdapter = mqsAdapter;
    }

    // Lets subclass hooks see the range of the call in progress, since the hooks themselves
    // receive no range argument.
    protected final TimeRangeSpecifier getTimeRangeSpecifier() {
        return range;
    }

    // Computes stats for one application, tier or node; application and tier results carry their
    // tiers and nodes as children. Any other entity type fails with IllegalOperationException.
    public T calculateStats(EntityDefinition scope, TimeRangeSpecifier range, IConfigurationManagerInternal configMgr) throws ServerException {

        // Stored before dispatch so hooks called during the calculation can read it through
        // getTimeRangeSpecifier.
        this.range = range;
        long entityId = scope.getEntityId();
        EntityType entityType = scope.getEntityType();

        switch (entityType) {
            case APPLICATION:
                // Must be set before the calculation, because getStatsForApplicationComponents
                // reads fetchingEntityType to decide whether node stats are filled.
                setFetchEntityType(EntityType.APPLICATION);
                ApplicationEntity application = appMgr.getApplicationEntity(entityId, true);
                return calculateStatsForApp(application, range, configMgr);
            case APPLICATION_COMPONENT:
                setFetchEntityType(EntityType.APPLICATION_COMPONENT);
                ApplicationComponentEntity appComp = appCompMgr.getApplicationComponentEntity(entityId, true);
                return calculateStatsForComponent(appComp, range, configMgr);
            case APPLICATION_COMPONENT_NODE:
                setFetchEntityType(EntityType.APPLICATION_COMPONENT_NODE);
                return calculateStatsForNode(entityId, range, configMgr);
            default:
                throw new IllegalOperationException(entityType + " is not supported for health metrics");
        }
    }

    // Batched form of calculateStats for many ids of one entity type, returning a map from entity
    // id to its stats object. A null array yields an empty map and leaves range and
    // fetchingEntityType unchanged; an empty array still goes through dispatch.
    public Map<Long, T> calculateStatsInBatch(EntityType entityType, long[] entityIds, TimeRangeSpecifier range, IConfigurationManagerInternal configMgr)
            throws ServerException {

        if (entityIds == null) {
            return Collections.emptyMap();
        }
        this.range = range;
        switch (entityType) {
            case APPLICATION:
                setFetchEntityType(EntityType.APPLICATION);
                return calculateStatsForApps(entityIds, range, configMgr);
            case APPLICATION_COMPONENT:
                setFetchEntityType(EntityType.APPLICATION_COMPONENT);
                return calculateStatsForComponents(entityIds, range, configMgr);
            case APPLICATION_COMPONENT_NODE:
                setFetchEntityType(EntityType.APPLICATION_COMPONENT_NODE);
                return calculateStatsForNodes(entityIds, range, configMgr);
            default:
                throw new IllegalOperationException(entityType + " is not supported for health metrics");
        }
    }

    // Runs the multi-tier helper on a one-element list and unwraps the single result. Metric ids
    // come from the tier's owning application.
    private T calculateStatsForComponent(ApplicationComponentEntity appComp, TimeRangeSpecifier range, IConfigurationManagerInternal configurationManager) throws ServerException {
        Collection<TierProto.Tier> components = Collections.singletonList(appComp.toProto());
        T[] componentStats = getStatsForApplicationComponents(components, range, ArrayUtils.setToPrimitiveArray(getMetricIdsForAggregateData(appComp.getApplication().getId())),
                ArrayUtils.setToPrimitiveArray(getMetricIdsForCurrentMinute(appComp.getApplication().getId())), configurationManager);
        // An empty result means isComponentLevelStatsApplicable rejected the tier; the caller then
        // gets a bare DTO with null children rather than null.
        if (componentStats == null || componentStats.length == 0) {
            T emptyStats = getEmptyStatsObject(new EntityDefinition(EntityType.APPLICATION_COMPONENT, appComp.getId()));
            emptyStats.setChildren((Collection<T>) null);
            return emptyStats;
        }
        return componentStats[0];
    }

    // Returns a DTO for the node that is filled only when the node passes both the applicability
    // hook and the agent check.
    private T calculateStatsForNode(long nodeId, TimeRangeSpecifier range,
                                    IConfigurationManagerInternal configurationManager) throws ServerException {
        // May be null when the cache does not know the node; isNodeLevelStatsApplicable receives
        // that null as is.
        NodeProto.Node node = metadataCache.getNodeById(nodeId);
        T stats = getEmptyStatsObject(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId));
        if (!isNodeLevelStatsApplicable(node, stats)) {
            return stats;
        }
        // Reads as (check && node != null && has agent type) || !check: with the agent check off
        // every node proceeds, with it on only a cached node with an agent type does.
        if (checkForAppAgentPresentOnACN() && node != null && node.hasAgentType() || !checkForAppAgentPresentOnACN()) {
            Collection<T> nodesStats = Collections.singletonList(stats);
            // The node's metric ids are those of the application that owns it.
            long applicationId = metadataCache.getApplicationForNode(nodeId).getId();
            setStats(EntityType.APPLICATION_COMPONENT_NODE, nodesStats, range, ArrayUtils.setToPrimitiveArray(getMetricIdsForAggregateData(applicationId)),
                    ArrayUtils.setToPrimitiveArray(getMetricIdsForCurrentMinute(applicationId)), configurationManager);
        }

        return stats;
    }

    // Builds the application DTO with all its tiers (and their nodes) as children; the
    // application's own metrics are filled only when calculateStatsForApplicationAlso is true.
    private T calculateStatsForApp(ApplicationEntity application, TimeRangeSpecifier range,
                                   IConfigurationManagerInternal configurationManager) throws ServerException {

        T stats = getEmptyStatsObject(new EntityDefinition(EntityType.APPLICATION, application.getId()));
        // Computed once and reused for tiers, nodes and the application itself, since all belong
        // to the same application.
        long[] aggregateMetricIds = ArrayUtils.setToPrimitiveArray(getMetricIdsForAggregateData(application.getId()));
        long[] currentMetricIds = ArrayUtils.setToPrimitiveArray(getMetricIdsForCurrentMinute(application.getId()));
        T[] stats2 = getStatsForApplicationComponents(metadataCache.getTiersByAppId(application.getId()).values(), range,
                aggregateMetricIds, currentMetricIds, configurationManager);
        // Children are attached before setStats so hooks that fill the application DTO can already
        // see its tiers.
        stats.setChildren(stats2);

        Collection<T> statsList = Collections.singletonList(stats);
        if (calculateStatsForApplicationAlso()) {
            setStats(EntityType.APPLICATION, statsList, range, aggregateMetricIds, currentMetricIds, configurationManager);
        }
        // When the flag above is true, setStats has already invoked this hook for the same list,
        // so in that case it runs twice.
        setCustomPropertiesOnStats(EntityType.APPLICATION, statsList);
        return stats;
    }

    // Creates a DTO per applicable tier with DTOs for its nodes as children, then fills nodes in
    // one setStats call and tiers in another. Tiers rejected by isComponentLevelStatsApplicable
    // are left out of the returned array entirely.
    private T[] getStatsForApplicationComponents(Collection<TierProto.Tier> components, TimeRangeSpecifier range,
                                                 long[] aggregateMetricIds, long[] currentMetricIds, IConfigurationManagerInternal configurationManager) throws ServerException {

        Collection<T> componentsStats = new ArrayList<T>(components.size());
        // Flat list of every node DTO across all tiers, so node metrics are fetched with one query
        // rather than one per tier.
        Collection<T> nodesStats = new LinkedList<T>();
        Collection<Long> compIdSet = new HashSet<Long>(components.size());
        for (TierProto.Tier tier : components) {
            compIdSet.add(tier.getId());
        }
        for (TierProto.Tier component : components) {
            T componentStats = getEmptyStatsObject(new EntityDefinition(EntityType.APPLICATION_COMPONENT, component.getId()));
            if (!isComponentLevelStatsApplicable(component, componentStats)) {
                continue;
            }
            componentsStats.add(componentStats);

            Collection<T> children = new LinkedList<T>();
            Collection<Long> nodeIdSet = metadataCache.getNodeIdsByTierId(component.getId());
            for (Long nodeId : nodeIdSet) {
                // shouldCheckForAppAgent returns true for a node to keep: always when the agent
                // check is off, otherwise only for a cached node with an agent type.
                if (nodeId != null && shouldCheckForAppAgent(nodeId)) {
                    T nodeStats = getEmptyStatsObject(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId));
                    children.add(nodeStats);
                    nodesStats.add(nodeStats);
                }
            }
            // Array.newInstance with dtoClazz is needed because a T[] cannot be created directly;
            // the result is a real array of the DTO class.
            componentStats.setChildren(children.toArray((T[]) java.lang.reflect.Array.newInstance(dtoClazz,
                    children.size())));
        }
        // For a tier request, node values are filled only if calculateNodeStatsUnderComponent
        // allows it; for an application request they are always filled.
        if (fetchingEntityType == EntityType.APPLICATION_COMPONENT) {
            if (calculateNodeStatsUnderComponent()) {
                setStats(EntityType.APPLICATION_COMPONENT_NODE, nodesStats, range, aggregateMetricIds, currentMetricIds, configurationManager);
            }
        } else {
            setStats(EntityType.APPLICATION_COMPONENT_NODE, nodesStats, range, aggregateMetricIds, currentMetricIds, configurationManager);
        }
        // Without tier-level metrics, the tier DTOs still pass through the custom-properties hook,
        // which setStats would otherwise call.
        if (calculateStatsForComponentAlso()) {
            setStats(EntityType.APPLICATION_COMPONENT, componentsStats, range, aggregateMetricIds, currentMetricIds, configurationManager);
        }
        else {
            setCustomPropertiesOnStats(EntityType.APPLICATION_COMPONENT, componentsStats);
        }
        return componentsStats.toArray((T[]) java.lang.reflect.Array.newInstance(dtoClazz,
                componentsStats.size()));
    }

    // Batched application path: builds all application DTOs, fetches stats for every tier of every
    // application in one batch, attaches tiers under their applications, and optionally fills
    // application-level metrics in one more batched query.
    private Map<Long, T> calculateStatsForApps(long[] appIds, TimeRangeSpecifier range, IConfigurationManagerInternal configurationManager)
            throws ServerException {

        Map<Long, T> appIdVsStats = new HashMap<Long, T>();
        List<TierProto.Tier> allAppCompEntities = new ArrayList<TierProto.Tier>();
        List<ApplicationEntity> appEntities = new ArrayList<ApplicationEntity>();
        for (long appId : appIds) {
            T stats = getEmptyStatsObject(new EntityDefinition(EntityType.APPLICATION, appId));
            appIdVsStats.put(appId, stats);
            // Loaded only to walk the applications again when attaching children; the DTO is keyed
            // by the requested id.
            ApplicationEntity appEntity = appMgr.getApplicationEntity(appId, true);
            appEntities.add(appEntity);
            allAppCompEntities.addAll(metadataCache.getTiersByAppId(appId).values());
        }

        // get stats for app comps in batch & set them as children of respective apps
        Map<Long, T> appCompIdVsStats = getStatsForApplicationComponentsInBatch(allAppCompEntities, range,
                appIdVsStats.keySet(), configurationManager, true);
        // Children are matched through the cache's tier ids per application; tiers removed by the
        // batch helper (rejected by the applicability hook) have no entry and are skipped.
        for (ApplicationEntity appEntity : appEntities) {
            List<T> tierStatsPerApp = new ArrayList<T>();
            Collection<Long> appCompIds = metadataCache.getTierIdsByAppId(appEntity.getId());
            for (Long appCompId : appCompIds) {
                T appCompStats = appCompIdVsStats.get(appCompId);
                if (appCompStats != null) {
                    tierStatsPerApp.add(appCompStats);
                }
            }
            appIdVsStats.get(appEntity.getId()).setChildren(tierStatsPerApp.toArray((T[]) java.lang.reflect.Array.newInstance(dtoClazz,
                    tierStatsPerApp.size())));
        }

        Set<Long> allAggMetricIds = new HashSet<Long>();
        Set<Long> allCurMetricIds = new HashSet<Long>();
        // Rows are indexed in parallel with appIds, which is the entity-id array passed to
        // setStatsInBatch; DTOs are matched to results by entity id, so the map's value order does
        // not matter.
        long[][] appVsAggMetricIds = new long[appIds.length][];
        long[][] appVsCurMetricIds = new long[appIds.length][];
        for (int i = 0; i < appIds.length; i++) {
            // Non-positive ids are removed before use, both per application and in the union sets.
            Set<Long> aggMetricIds = getValidMetricIds(getMetricIdsForAggregateData(appIds[i]));
            Set<Long> curMetricIds = getValidMetricIds(getMetricIdsForCurrentMinute(appIds[i]));
            appVsAggMetricIds[i] = ArrayUtils.setToPrimitiveArray(aggMetricIds);
            appVsCurMetricIds[i] = ArrayUtils.setToPrimitiveArray(curMetricIds);
            allAggMetricIds.addAll(aggMetricIds);
            allCurMetricIds.addAll(curMetricIds);
        }
        Collection<T> statsList = appIdVsStats.values();
        if (calculateStatsForApplicationAlso()) {
            setStatsInBatch(EntityType.APPLICATION, appIds, appIdVsStats.values(), range, appVsAggMetricIds, appVsCurMetricIds, allAggMetricIds,
                    allCurMetricIds, configurationManager);
        }
        // As in the single-application path, this hook also runs inside setStatsInBatch when the
        // flag is true, so it can be called twice for the same list.
        setCustomPropertiesOnStats(EntityType.APPLICATION, statsList);

        return appIdVsStats;
    }

    // Batched tier path: loads each tier, records the owning applications, and lets the batch
    // helper build and fill everything. Passing false keeps tiers rejected by the applicability
    // hook in the result, with null children.
    private Map<Long, T> calculateStatsForComponents(long[] appCompIds, TimeRangeSpecifier range, IConfigurationManagerInternal configurationManager)
            throws ServerException {

        List<TierProto.Tier> appCompEntities = new ArrayList<TierProto.Tier>(appCompIds.length);
        // A set, so an application shared by many requested tiers has its metric ids fetched once.
        Set<Long> appIds = new TreeSet<Long>();
        for (long appCompId : appCompIds) {
            ApplicationComponentEntity appCompEntity = appCompMgr.getApplicationComponentEntity(appCompId, true);
            appCompEntities.add(appCompEntity.toProto());
            appIds.add(appCompEntity.getApplication().getId());
        }

        return getStatsForApplicationComponentsInBatch(appCompEntities, range, appIds, configurationManager, false);
    }

    // Core batched builder for tiers and their nodes. It returns a map from tier id to DTO that
    // includes rejected tiers unless isAppLevelStatsCalculator is true. Every node DTO is filled
    // through one batched query, with each node using its application's metric ids, and tier
    // metrics are filled only when calculateStatsForComponentAlso is true.
    private Map<Long, T> getStatsForApplicationComponentsInBatch(Collection<TierProto.Tier> components, TimeRangeSpecifier range, Set<Long> appIds,
                                                                 IConfigurationManagerInternal configurationManager, boolean isAppLevelStatsCalculator) throws ServerException {

        Map<Long, T> appCompIdVsStats = new HashMap<Long, T>();
        Map<Long, Long> validAppCompIdVsAppId = new HashMap<Long, Long>();
        Collection<T> nodesStats = new LinkedList<T>();
        Set<Long> allNodeIds = new HashSet<Long>();
        Map<Long, Long> nodeIdVsAppId = new HashMap<Long, Long>();
        Collection<Long> compIdSet = new HashSet<Long>(components.size());
        for (TierProto.Tier tier : components) {
            compIdSet.add(tier.getId());
        }
        for (TierProto.Tier component : components) {
            T componentStats = getEmptyStatsObject(new EntityDefinition(EntityType.APPLICATION_COMPONENT, component.getId()));
            appCompIdVsStats.put(component.getId(), componentStats);
            // A rejected tier keeps a DTO with null children; the application-level caller removes
            // it so it is never attached under an application.
            if (!isComponentLevelStatsApplicable(component, componentStats)) {
                componentStats.setChildren((Collection<T>) null);
                if (isAppLevelStatsCalculator) {
                    appCompIdVsStats.remove(component.getId());
                }
            } else {
                // Only accepted tiers are recorded here; later this map decides which tier DTOs
                // get filled and which get empty metric-id rows.
                validAppCompIdVsAppId.put(component.getId(), component.getAppId());
                Collection<T> children = new LinkedList<T>();
                Collection<Long> nodeIdSet = metadataCache.getNodeIdsByTierId(component.getId());
                for (Long nodeId : nodeIdSet) {
                    if (nodeId != null && shouldCheckForAppAgent(nodeId)) {
                        T nodeStats = getEmptyStatsObject(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId));
                        children.add(nodeStats);
                        nodesStats.add(nodeStats);
                        allNodeIds.add(nodeId);
                        // Every id added to allNodeIds also gets an entry here, so the unboxing
                        // get in the node loop below always finds a value.
                        nodeIdVsAppId.put(nodeId, component.getAppId());
                    }
                }

                componentStats.setChildren(children.toArray((T[]) java.lang.reflect.Array.newInstance(dtoClazz,
                        children.size())));
            }
        }

        long[] sortedAppIds = ArrayUtils.setToPrimitiveArray(appIds);
        // Sorted so binarySearch can map an application id to its row. Example: app ids {12, 4}
        // sort to [4, 12], and a node under app 12 takes row 1 of appVsAggMetricIds.
        Arrays.sort(sortedAppIds);
        long[][] appVsAggMetricIds = new long[sortedAppIds.length][];
        long[][] appVsCurMetricIds = new long[sortedAppIds.length][];
        Set<Long> allAggMetricIds = new HashSet<Long>();
        Set<Long> allCurMetricIds = new HashSet<Long>();
        for (int i = 0; i < sortedAppIds.length; i++) {
            Set<Long> aggMetricIds = getValidMetricIds(getMetricIdsForAggregateData(sortedAppIds[i]));
            Set<Long> curMetricIds = getValidMetricIds(getMetricIdsForCurrentMinute(sortedAppIds[i]));
            appVsAggMetricIds[i] = ArrayUtils.setToPrimitiveArray(aggMetricIds);
            appVsCurMetricIds[i] = ArrayUtils.setToPrimitiveArray(curMetricIds);
            allAggMetricIds.addAll(aggMetricIds);
            allCurMetricIds.addAll(curMetricIds);
        }

        // nodeIds, nodeVsAggMetricIds and nodeVsCurMetricIds are parallel arrays: row i holds the
        // metric ids for nodeIds[i].
        long[] nodeIds = ArrayUtils.setToPrimitiveArray(allNodeIds);
        long[][] nodeVsAggMetricIds = new long[nodeIds.length][];
        long[][] nodeVsCurMetricIds = new long[nodeIds.length][];
        long[] emptyMetricIds = new long[0];
        for (int i = 0; i < nodeIds.length; i++) {
            long appId = nodeIdVsAppId.get(nodeIds[i]);
            // The same row array object is shared by every node of one application.
            nodeVsAggMetricIds[i] = appVsAggMetricIds[Arrays.binarySearch(sortedAppIds, appId)];
            nodeVsCurMetricIds[i] = appVsCurMetricIds[Arrays.binarySearch(sortedAppIds, appId)];
        }
        // Same rule as the single path: for a tier request node values depend on
        // calculateNodeStatsUnderComponent, for an application request they are always filled.
        if (fetchingEntityType == EntityType.APPLICATION_COMPONENT) {
            if (calculateNodeStatsUnderComponent()) {
                setStatsInBatch(EntityType.APPLICATION_COMPONENT_NODE, nodeIds, nodesStats, range, nodeVsAggMetricIds, nodeVsCurMetricIds,
                        allAggMetricIds, allCurMetricIds, configurationManager);
            }
        } else {
            setStatsInBatch(EntityType.APPLICATION_COMPONENT_NODE, nodeIds, nodesStats, range, nodeVsAggMetricIds, nodeVsCurMetricIds, allAggMetricIds,
                    allCurMetricIds, configurationManager);
        }

        // Only accepted tiers' DTOs are filled or passed to the hook; rejected ones stay empty.
        Collection<T> validAppCompStats = new ArrayList<T>(validAppCompIdVsAppId.keySet().size());
        for (long appCompId : validAppCompIdVsAppId.keySet()) {
            validAppCompStats.add(appCompIdVsStats.get(appCompId));
        }
        if (calculateStatsForComponentAlso()) {
            // Ids come from the map keys, so for a tier request rejected tiers are included too;
            // they get empty metric rows below, and their DTOs are not in validAppCompStats, so
            // nothing is written to them.
            long[] appCompIds = ArrayUtils.setToPrimitiveArray(appCompIdVsStats.keySet());
            long[][] appCompVsAggMetricIds = new long[appCompIds.length][];
            long[][] appCompVsCurMetricIds = new long[appCompIds.length][];
            for (int i = 0; i < appCompIds.length; i++) {
                if (validAppCompIdVsAppId.containsKey(appCompIds[i])) {
                    long appId = validAppCompIdVsAppId.get(appCompIds[i]);
                    appCompVsAggMetricIds[i] = appVsAggMetricIds[Arrays.binarySearch(sortedAppIds, appId)];
                    appCompVsCurMetricIds[i] = appVsCurMetricIds[Arrays.binarySearch(sortedAppIds, appId)];
                } else {
                    appCompVsAggMetricIds[i] = emptyMetricIds;
                    appCompVsCurMetricIds[i] = emptyMetricIds;
                }
            }
            setStatsInBatch(EntityType.APPLICATION_COMPONENT, appCompIds, validAppCompStats, range, appCompVsAggMetricIds, appCompVsCurMetricIds,
                    allAggMetricIds, allCurMetricIds, configurationManager);
        }
        else {
            setCustomPropertiesOnStats(EntityType.APPLICATION_COMPONENT, validAppCompStats);
        }

        return appCompIdVsStats;
    }

    // Batched node path: every requested id gets a DTO in the result, but only nodes passing the
    // applicability hook and the agent check are filled. The others get empty metric-id rows.
    private Map<Long, T> calculateStatsForNodes(long[] nodeIds, TimeRangeSpecifier range, IConfigurationManagerInternal configurationManager)
            throws ServerException {

        Map<Long, T> returningNodeIdVsStats = new HashMap<Long, T>();
        Collection<T> validNodeStats = new ArrayList<T>(nodeIds.length);
        Set<Long> appIds = new TreeSet<Long>();
        Map<Long, Long> validNodeIdVsAppId = new HashMap<Long, Long>();
        for (long nodeId : nodeIds) {
            NodeProto.Node node = metadataCache.getNodeById(nodeId);
            T stats = getEmptyStatsObject(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId));
            // Added before the checks so rejected nodes are still returned, as unfilled DTOs.
            returningNodeIdVsStats.put(nodeId, stats);
            if (isNodeLevelStatsApplicable(node, stats)) {
                // Same agent rule as the single-node path: with the check on, the node must be
                // cached and have an agent type.
                if (checkForAppAgentPresentOnACN() && node != null && node.hasAgentType() || !checkForAppAgentPresentOnACN()) {
                    validNodeStats.add(stats);
                    long appId = metadataCache.getApplicationForNode(nodeId).getId();
                    appIds.add(appId);
                    validNodeIdVsAppId.put(nodeId, appId);
                }
            }
        }

        // binarySearch below requires this array in ascending order; appIds is a TreeSet, which
        // iterates in ascending order.
        long[] sortedAppIds = ArrayUtils.setToPrimitiveArray(appIds);
        long[][] appVsAggMetricIds = new long[sortedAppIds.length][];
        long[][] appVsCurMetricIds = new long[sortedAppIds.length][];
        Set<Long> allCurMetricIds = new HashSet<Long>();
        Set<Long> allAggMetricIds = new HashSet<Long>();
        for (int i = 0; i < sortedAppIds.length; i++) {
            Set<Long> aggMetricIds = getValidMetricIds(getMetricIdsForAggregateData(sortedAppIds[i]));
            Set<Long> curMetricIds = getValidMetricIds(getMetricIdsForCurrentMinute(sortedAppIds[i]));
            appVsAggMetricIds[i] = ArrayUtils.setToPrimitiveArray(aggMetricIds);
            appVsCurMetricIds[i] = ArrayUtils.setToPrimitiveArray(curMetricIds);
            allAggMetricIds.addAll(aggMetricIds);
            allCurMetricIds.addAll(curMetricIds);
        }
        long[][] nodeVsAggMetricIds = new long[nodeIds.length][];
        long[][] nodeVsCurMetricIds = new long[nodeIds.length][];
        long[] emptyMetricIds = new long[0];
        for (int i = 0; i < nodeIds.length; i++) {
            // Rows stay parallel with the requested nodeIds, so rejected nodes need a row too,
            // filled with the empty array.
            if (validNodeIdVsAppId.containsKey(nodeIds[i])) {
                long appId = validNodeIdVsAppId.get(nodeIds[i]);
                nodeVsAggMetricIds[i] = appVsAggMetricIds[Arrays.binarySearch(sortedAppIds, appId)];
                nodeVsCurMetricIds[i] = appVsCurMetricIds[Arrays.binarySearch(sortedAppIds, appId)];
            } else {
                nodeVsAggMetricIds[i] = emptyMetricIds;
                nodeVsCurMetricIds[i] = emptyMetricIds;
            }
        }

        setStatsInBatch(EntityType.APPLICATION_COMPONENT_NODE, nodeIds, validNodeStats, range, nodeVsAggMetricIds, nodeVsCurMetricIds, allAggMetricIds,
                allCurMetricIds, configurationManager);

        return returningNodeIdVsStats;
    }

    // Fills a list of DTOs that share one pair of metric-id lists. Positive ids are kept for both
    // the query and the filter. The query result must hold an entry for every entity id, since
    // each lookup below is iterated directly.
    private void setStats(EntityType entityType, Collection<T> statsList, TimeRangeSpecifier range, long[] aggregateMetricIds, long[] currentMetricIds,
                          IConfigurationManagerInternal configurationManager) throws ServerException {

        // An empty list returns before any query, and the custom-properties hook is not called.
        if (statsList.isEmpty()) {
            return;
        }
        int i = 0;
        long[] entityIds = new long[statsList.size()];
        for (T stat : statsList) {
            entityIds[i] = stat.getEntityDefinition().getEntityId();
            i++;
        }

        Map<Long, MetricData[]> aggregateData;
        Map<Long, MetricData[]> currentMinuteData;
        // Fixed three-minute window ending now, used for current-minute values when they are not
        // already inside the requested range.
        TimeRangeSpecifier currentTimeRange = new TimeRangeSpecifier();
        currentTimeRange.setType(TimeRangeSpecifierType.BEFORE_NOW);
        currentTimeRange.setDurationInMinutes(3);
        boolean currentMinTimeRangeContained = isCurrentMinTimeRangeContained(range);
        Set<Long> aggregateMetricIdSet = new HashSet<Long>();
        Set<Long> currentMetricIdSet = new HashSet<Long>();
        Set<Long> combinedMetricIdSet = new HashSet<Long>(aggregateMetricIds.length + currentMetricIds.length);
        for (long metricId : aggregateMetricIds) {
            // Ids of zero or below are dropped from the filter sets; the separate-query branch
            // below still sends the raw arrays.
            if (metricId > 0) {
                aggregateMetricIdSet.add(metricId);
                combinedMetricIdSet.add(metricId);
            }
        }
        for (long metricId : currentMetricIds) {
            if (metricId > 0) {
                currentMetricIdSet.add(metricId);
                combinedMetricIdSet.add(metricId);
            }
        }

        // One query over the requested range with the union of ids serves both roles. Example:
        // aggregate [5, 7, 0] and current [7, 9] give combined {5, 7, 9}; 0 is dropped, and metric
        // 7 then reaches both setters.
        if (currentMinTimeRangeContained) {
            long[] combinedMetricIds = new long[combinedMetricIdSet.size()];
            int j = 0;
            for (Long metricId : combinedMetricIdSet) {
                combinedMetricIds[j] = metricId;
                j++;
            }
            Map<Long, MetricData[]> combinedMetricData = getAvailabitlityMetricData(entityType, entityIds, range, combinedMetricIds, configurationManager);
            currentMinuteData = combinedMetricData;
            aggregateData = combinedMetricData;
        } else {
            // Otherwise two queries: aggregate ids over the requested range, current ids over the
            // three-minute window.
            aggregateData = getAvailabitlityMetricData(entityType, entityIds, range, aggregateMetricIds, configurationManager);
            currentMinuteData = getAvailabitlityMetricData(entityType, entityIds, currentTimeRange, currentMetricIds, configurationManager);
        }

        for (T stat : statsList) {
            long entityId = stat.getEntityDefinition().getEntityId();
            for (MetricData metricData : aggregateData.get(entityId)) {
                if (metricData != null) {
                    long metricId = metricData.getMetricId();
                    // Because both maps can be the same object, this set check is what keeps a
                    // current-only metric out of the aggregate setter.
                    if (aggregateMetricIdSet.contains(metricId)) {
                        setAggregateValueOnStats(stat, metricData);
                    }
                }
            }
            for (MetricData metricData : currentMinuteData.get(entityId)) {
                if (metricData != null) {
                    long metricId = metricData.getMetricId();
                    if (currentMetricIdSet.contains(metricId)) {
                        setCurrentMinuteValueOnStats(stat, metricData);
                    }
                }
            }
        }
        // Runs after all values are set, so the hook sees filled DTOs.
        setCustomPropertiesOnStats(entityType, statsList);
    }

    // Batched form of setStats: entityIds and both metric-id arrays are parallel, so row i belongs
    // to entityIds[i]. statsList may hold fewer DTOs than entityIds, and only those DTOs are
    // filled.
    private void setStatsInBatch(EntityType entityType, long[] entityIds, Collection<T> statsList, TimeRangeSpecifier range, long[][] entityVsAggMetricIds,
                                 long[][] entityVsCurMetricIds, Set<Long> allAggMetricIds, Set<Long> allCurMetricIds,
                                 IConfigurationManagerInternal configurationManager) throws ServerException {

        if (statsList.isEmpty()) {
            return;
        }
        Map<Long, MetricData[]> aggregateData;
        Map<Long, MetricData[]> currentMinuteData;
        TimeRangeSpecifier currentTimeRange = new TimeRangeSpecifier();
        currentTimeRange.setType(TimeRangeSpecifierType.BEFORE_NOW);
        currentTimeRange.setDurationInMinutes(3);
        boolean currentMinTimeRangeContained = isCurrentMinTimeRangeContained(range);

        // In combined mode each entity's row is the union of its aggregate and current ids, so one
        // batched query over the requested range serves both roles.
        if (currentMinTimeRangeContained) {
            long[][] entityVsCombinedMetricIds = new long[entityIds.length][];
            for (int i = 0; i < entityIds.length; i++) {
                Set<Long> combinedMetricIds = new HashSet<Long>();
                // Turns the primitive row into boxed values so it can be merged in the set.
                combinedMetricIds.addAll(Arrays.asList(org.apache.commons.lang.ArrayUtils.toObject(entityVsAggMetricIds[i])));
                combinedMetricIds.addAll(Arrays.asList(org.apache.commons.lang.ArrayUtils.toObject(entityVsCurMetricIds[i])));
                entityVsCombinedMetricIds[i] = ArrayUtils.setToPrimitiveArray(combinedMetricIds);
            }
            Map<Long, MetricData[]> combinedMetricData = getAvailabilityMetricDataInBatch(entityType, entityIds, range, entityVsCombinedMetricIds,
                    configurationManager);
            currentMinuteData = combinedMetricData;
            aggregateData = combinedMetricData;
        } else {
            aggregateData = getAvailabilityMetricDataInBatch(entityType, entityIds, range, entityVsAggMetricIds, configurationManager);
            // Otherwise two batched queries run, the second over the fixed three-minute window.
            currentMinuteData = getAvailabilityMetricDataInBatch(entityType, entityIds, currentTimeRange, entityVsCurMetricIds, configurationManager);
        }

        for (T stat : statsList) {
            long entityId = stat.getEntityDefinition().getEntityId();
            for (MetricData metricData : aggregateData.get(entityId)) {
                if (metricData != null) {
                    long metricId = metricData.getMetricId();
                    // The filter uses the union across all entities, not the entity's own row: a
                    // metric returned for one entity counts as aggregate if any entity's aggregate
                    // list contains it.
                    if (allAggMetricIds.contains(metricId)) {
                        setAggregateValueOnStats(stat, metricData);
                    }
                }
            }
            for (MetricData metricData : currentMinuteData.get(entityId)) {
                if (metricData != null) {
                    long metricId = metricData.getMetricId();
                    if (allCurMetricIds.contains(metricId)) {
                        setCurrentMinuteValueOnStats(stat, metricData);
                    }
                }
            }
        }
        setCustomPropertiesOnStats(entityType, statsList);
    }

    /**
     * Checks whether the current minute time range is contained in the time range.
     *
     * @return whether current min time range is contained.
     * @throws InternalServerException
     */
    private boolean isCurrentMinTimeRangeContained(TimeRangeSpecifier range) throws InternalServerException {

        // True only for a BEFORE_NOW range whose derived frequency is ONE_MIN; for example, a
        // range measured in days that resolves to a coarser frequency returns false and leads to
        // two separate queries.
        boolean currentMinTimeRangeContained = false;
        MetricDataFrequency freq = calcFrequencyBean.calcFrequency(range.getTimeRange());
        if (TimeRangeSpecifierType.BEFORE_NOW.equals(range.getType()) && MetricDataFrequency.ONE_MIN.equals(freq)) {
            currentMinTimeRangeContained = true;
        }
        return currentMinTimeRangeContained;
    }

    // Returns a new set with only the positive ids; the input set is left unchanged, and an empty
    // input gives an empty set.
    private Set<Long> getValidMetricIds(Set<Long> metricIds) {
        Set<Long> validMetricIds = new HashSet<Long>(metricIds.size());
        for (long metricId : metricIds) {
            if (metricId > 0) {
                validMetricIds.add(metricId);
            }
        }
        return validMetricIds;
    }

    // Single-list metric query for all given entities, routed to the test bean while the static
    // test-data flag is on and to the adapter's rollup query otherwise.
    private Map<Long, MetricData[]> getAvailabitlityMetricData(EntityType entityType, long[] entityIds, TimeRangeSpecifier range, long[] metricIds,
                                                               IConfigurationManagerInternal configurationManager) throws ServerException {

        Map<Long, MetricData[]> metricData;
        if (MetricQueryManagerTestBean.isTestDataModeEnabled()) {
            metricData = metricMgrTest.getMetricDataInternal(entityType, entityIds, metricIds, range, true, true);
        } else {
            metricData  = mqsAdapter.getMetricDataInternalRollup(entityType, entityIds, metricIds, range, true);
        }
        return metricData;
    }

    // Batched metric query where metricIds[i] applies to entityIds[i], with the same test-mode
    // routing as the single-list form.
    private Map<Long, MetricData[]> getAvailabilityMetricDataInBatch(EntityType entityType, long[] entityIds, TimeRangeSpecifier range, long[][] metricIds,
                                                                     IConfigurationManagerInternal configurationManager) throws ServerException {
        Map<Long, MetricData[]> metricData;
        if (MetricQueryManagerTestBean.isTestDataModeEnabled()) {
            metricData = metricMgrTest.getMetricDataInternal(entityType, entityIds, metricIds, range, true, true,
                    false, false);
        } else {
            metricData = mqsAdapter.getMetricDataInternalRollup(entityType, entityIds, metricIds, range, true, false);
        }
        return metricData;
    }

    // Helper for subclasses: true unless the configuration disables dashboard metrics caching.
    protected boolean allowCachedMetricValues(IConfigurationManagerInternal configurationManager) {
        return !configurationManager.disableDashboardMetricsCaching();
    }
    
    // Hook called after metrics are applied, or in their place when a level's metrics are skipped;
    // the default does nothing.
    protected void setCustomPropertiesOnStats(EntityType entityType, Collection<T> statsList){
    	
    }

    // Collects the entity ids of a stats list; duplicate ids collapse to one entry.
    protected Set<Long> getEntityIdsSet(Collection<T> statsList) {
        Set<Long> set = new HashSet<Long>();
        for (T stats : statsList) {
            set.add(stats.getEntityDefinition().getEntityId());
        }
        return set;
    }

    // Creates a fresh DTO with only its entity definition set; every node in the tree starts from
    // one of these.
    protected T getEmptyStatsObject(EntityDefinition definition) {
        T stats;
        try {
            // getConstructor finds public constructors only, so T needs a public no-argument
            // constructor.
            stats = dtoClazz.getConstructor().newInstance();
        } catch (Exception e) {
            // Any reflective failure is reported as a RuntimeException naming the DTO class.
            throw new RuntimeException("No default constructor for " + dtoClazz.getSimpleName());
        }
        stats.setEntityDefinition(definition);
        return stats;
    }

    /**
     * Determines if app agent check needs to be performed.
     *
     * @return if app agent check needs to be performed
     */
    private boolean shouldCheckForAppAgent(long nodeId) {
        boolean performCheck = true;
        // With the agent check off every node is kept; with it on, a node missing from the cache
        // or lacking an agent type is skipped.
        if (checkForAppAgentPresentOnACN()) {
            NodeProto.Node node = metadataCache.getNodeById(nodeId);
            if (node == null) {
                performCheck = false;
            } else {
                performCheck = node.hasAgentType();
            }
        }
        return performCheck;
    }

    //
    // optional overrides
    //
    protected boolean isNodeLevelStatsApplicable(NodeProto.Node node, T statsObject) {
        // Default accepts every node, including a node the cache did not find (null).
        return true;
    }

    protected boolean isComponentLevelStatsApplicable(TierProto.Tier component, T statsObject) {
        // Default accepts every tier; a false result drops the tier's children and its metric
        // filling.
        return true;
    }

    protected boolean checkForAppAgentPresentOnACN() {
        // Default enables the agent check, so only nodes with an agent type are included.
        return true;
    }

    protected boolean calculateStatsForApplicationAlso() {
        // Default leaves application-level metrics unfetched; applications still get the
        // custom-properties hook.
        return false;
    }

    protected boolean calculateStatsForComponentAlso() {
    	// Default leaves tier-level metrics unfetched; tiers still get the custom-properties hook.
    	return false;
    }
    
    protected boolean calculateNodeStatsUnderComponent() {
        // Consulted only when the request was for tiers; application requests always fill node
        // stats.
        return true;
    }
    
    protected void setFetchEntityType(EntityType entityType) {
        // Recorded on every public call before any calculation, since the tier helpers branch on
        // it.
        this.fetchingEntityType = entityType;
    }

    protected Set<Long> getMetricIdsForAggregateData(long appId) throws ServerException {
        // Default returns no ids, so no aggregate values are requested or applied unless a
        // subclass supplies them.
        return Collections.emptySet();
    }

    protected Set<Long> getMetricIdsForCurrentMinute(long appId) throws ServerException {
        // Default returns no ids, so no current-minute values are applied unless a subclass
        // supplies them.
        return Collections.emptySet();
    }

    // Called once per returned value whose metric id is in the current-minute filter set; the
    // default ignores it.
    protected void setCurrentMinuteValueOnStats(T stat, MetricData value) {

    }

    // Called once per returned value whose metric id is in the aggregate filter set; the default
    // ignores it.
    protected void setAggregateValueOnStats(T stat, MetricData value) {

    }
}
