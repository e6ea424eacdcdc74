/*
 * Builds the data behind an HTML flow map: graph nodes and edges made from performance details,
 * the entity ids a map needs, and the saved HTML_FLOW_VIEW layout preferences. The id collectors
 * (getAllEntityIds, getAllIdsThread, addTransactionItemToIds*) walk component, application and
 * node stats, then recurse through nested thread stats. They sort each target into a FlowEntityIds
 * and use one set of visited EntityDefinition strings to drop duplicates. Graph building starts at
 * processExitAndThreadStats and goes through processExitStats and processThreadStats. There,
 * caller-owned maps of visited nodes and edges, keyed by those same strings, make sure each target
 * gets one node and each from/to pair gets one edge. Node setup looks up components, backends,
 * health and app summaries by numeric entity id, and looks up layout positions by node id.
 */
package com.appdynamics.ui.controllerWeb.services.apm.dashboards;

import com.appdynamics.apm.federation.api.FederationResolvedExternalMetadata;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.appdynamics.ui.apm.impl.util.UnresolvedBackendCallInfoUtil;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.dto.UserPreferenceListData;
import com.appdynamics.ui.controllerWeb.dto.d3.ComponentHealthStats;
import com.appdynamics.ui.controllerWeb.dto.d3.ComponentThreadStats;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardEdge;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardNode;
import com.appdynamics.ui.controllerWeb.dto.stats.ApplicationComponentExitStatsWithCallerInfo;
import com.appdynamics.ui.controllerWeb.dto.stats.EdgePerformanceStats;
import com.appdynamics.ui.controllerWeb.dto.stats.SimplifiedPerformanceStats;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.IncidentFilter;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.federation.FederatedTransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreferenceKey;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewMember;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AccountLevelFlowMapEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AccountPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentCrossAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentExitStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentFederatedAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentNodeStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentThreadStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCrossAppExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CrossAppFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAccountLevelFlowMapNode;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ICrossAppExitCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IFederatedAppExitCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Declares no instance fields. Each method works only on the collections it is given, so the
 * caller owns the visited-node map, edge map and node list for one graph. The caller must pass the
 * same instances to every processing call, or duplicate nodes and edges appear.
 */
public abstract class AFlowMapUiService extends AUiService
{
    /**
     * Shared by subclasses. In the code here it only reports a null flow item identifier in
     * getEntityDefinition.
     */
    protected static final Logger logger = Logger.getLogger("com.appdynamics.controller.ui.FLOW_MAP");

    /**
     * Compares name exactly, case-sensitively, against every HTML_FLOW_VIEW preference visible for
     * the entity: shared, the current user's, and the default. Returns false when none exist. A
     * null name throws because equals is called on it.
     */
    protected boolean checkIfFlowMapExists(String name, EntityDefinition entityDefinition) throws ServerException
    {
        // The returned array may hold fewer entries than the three sources together, because it is
        // merged by preference id.
        UserPreferenceListData[] maps = getFlowMapsForEntityInternal("HTML_FLOW_VIEW", entityDefinition);
        for (UserPreferenceListData map : maps)
        {
            if (name.equals(map.getName()))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Plain concatenation with an underscore. For example, "APPLICATION_COMPONENT:5" and
     * "BACKEND:9" give "APPLICATION_COMPONENT:5_BACKEND:9". processExitStats uses it on
     * EntityDefinition strings, so both ends must be formatted the same way as those keys.
     */
    protected String createEdgeHash (String fromNodeId, String toNodeId)
    {
        return fromNodeId + "_" + toNodeId;
    }


    /**
     * Builds the same style of key from the EntityDefinition strings, but returns null when either
     * end is missing, rather than a key with "null" in it.
     */
    protected String createEdgeHash (EntityDefinition from, EntityDefinition to)
    {

        // Both ends are needed. One missing end would otherwise print as "null" and could clash
        // with a real key.
        if ((from != null) && (to != null))
        {
            return from.toString() + "_" + to.toString();
        }
        else
        {
            return null;
        }
    }


    /**
     * Unwraps both identifiers to their EntityDefinitions and reuses that overload, so the null
     * rule holds at both levels.
     */
    protected String createEdgeHash (TransactionFlowItemIdentifier from,
                                     TransactionFlowItemIdentifier to)
    {
        if ((from != null) && (to != null))
        {
            EntityDefinition fromEDef = from.getEntityDefinition();
            EntityDefinition toEDef = to.getEntityDefinition();
            return createEdgeHash (fromEDef, toEDef);
        }
        else
        {
            return null;
        }
    }


    /**
     * Groups edges by source/target key and keeps a list per key, so several edges between the
     * same pair stay together in graph order. Always returns a map: it is empty for a null graph
     * or an edge list that is null or empty.
     */
    protected HashMap<String, ArrayList<MainDashboardEdge>> buildEdgeHashMap (
            MainDashboardGraph graph)
    {
        HashMap<String, ArrayList<MainDashboardEdge>> edgeHashMap =
                new HashMap<String, ArrayList<MainDashboardEdge> >();

        if ((graph != null) &&
                (graph.getEdges() != null) &&
                (graph.getEdges().size() > 0))
        {
            for (MainDashboardEdge edge: graph.getEdges())
            {
                // Edges missing a source or target definition get a null key. HashMap accepts
                // that, so all such edges land in one shared bucket.
                String key = createEdgeHash (edge.getSourceNodeDefinition(), edge.getTargetNodeDefinition());
                // Creates the list on the first edge for a key, so the add below always has a list
                // to append to.
                if ( ! edgeHashMap.containsKey(key))
                {
                    edgeHashMap.put(key, new ArrayList<MainDashboardEdge>());
                }
                edgeHashMap.get(key).add(edge);
            }
        }

        return edgeHashMap;
    }

    /**
     * Fetches incidents for one node in one application over the time range parsed from the URL
     * parameter. The filter narrows the query to the node entity type and to this single id.
     */
    protected Incident[] getNodeIncidents(long appId, long nodeId, String timeRangeString) throws ServerException
    {
        getUIServiceLocator().getBusinessTransactionManager();

        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRangeString);

        IncidentFilter filter = new IncidentFilter();
        filter.setRangeSpecifier(timeRangeSpecifier);
        filter.setEntityType(EntityType.APPLICATION_COMPONENT_NODE);
        // The filter takes an array of affected ids, so a one-element array limits the query to
        // this node.
        Long[] affectedEntityIds = { nodeId };
        filter.setAffectedEntityIds(affectedEntityIds);

        Incident[] incidents = getUIServiceLocator().getIncidentQueryService().getIncidents(appId, filter);

        return incidents;
    }

    /**
     * Every node gets a preference value, even one with no saved position: a bare FlowViewMember
     * carrying only the item id fills the gap. locations must not be null.
     */
    protected void applyPreferencesToNode(HashMap<String, FlowViewMember> locations, String itemId, MainDashboardNode node)
    {
        FlowViewMember nodePrefs = locations.get(itemId);
        if (nodePrefs == null)
        {
            nodePrefs = new FlowViewMember(itemId);
        }
        node.setPreferenceValue(nodePrefs);
    }

    /**
     * Node count is the sum of all five state buckets. For example, 3 normal, 1 warning, 0
     * critical, 2 unknown and 1 undefined give 7. A null summary leaves the count unchanged.
     */
    protected void setupNodeCount(PerformanceStateSummary nodeDetails, MainDashboardNode node)
    {
        if(null != nodeDetails) {
            node.setNodeCount(nodeDetails.getNormal()+nodeDetails.getWarning()+nodeDetails.getCritical()+nodeDetails.getUnknown()+nodeDetails.getUndefined());
        }
    }

    /**
     * The fourth health slot merges unknown and undefined. For example, 2 unknown plus 1 undefined
     * shows as 3. A null summary leaves the node's health stats unchanged.
     */
    protected void applyHealthStatsToNode (PerformanceStateSummary stats, MainDashboardNode node)
    {
        if (stats != null)
        {
            node.setComponentHealthStats(new ComponentHealthStats(stats.getNormal(), stats.getWarning(), stats.getCritical(),
                    (stats.getUnknown() + stats.getUndefined())));
        }
    }

    /**
     * A null state leaves any earlier state on the node in place.
     */
    protected void applyHealthStateToNode(PerformanceState state, MainDashboardNode node)
    {
        if (state != null)
        {
            node.setHealthState(state);
        }
    }

    /**
     * Adds one "ThreadSpawn" entry per thread-stats element, carrying that element's stats. An
     * empty array leaves the node untouched. A null array throws, so callers check first.
     */
    protected void applyThreadStatsToNode (ApplicationComponentThreadStats [] threadStats, MainDashboardNode node)
    {
        ArrayList<ComponentThreadStats> result = new ArrayList<>();
        for (ApplicationComponentThreadStats acts : threadStats)
        {
            result.add(new ComponentThreadStats("ThreadSpawn", acts.getStats()));
        }

        if (result.size() > 0)
        {
            node.setComponentThreadStats(result.toArray(new ComponentThreadStats[result.size()]));
        }
    }

    /**
     * Indexes the layout members by uid for applyPreferencesToNode. When two members share a uid,
     * the later one replaces the earlier. A null array throws.
     */
    protected HashMap<String, FlowViewMember> getFlowmapNodeLocations(FlowViewMember[] members) throws ServerException
    {
        HashMap<String, FlowViewMember> memberHash = new HashMap<String, FlowViewMember>();
        // add the locations from the request
        for (FlowViewMember member : members)
        {
            memberHash.put(member.getUid(), member);
        }
        return memberHash;
    }

    /**
     * Collects ids of exit targets whose identifier is not a component identifier, typed as
     * BACKEND. The visited key is the BACKEND EntityDefinition string, so the same numeric id
     * under another type is counted separately.
     */
    private void addUnresolvedBackendIdsFromExitStats(ApplicationComponentExitStats[] exitStats, HashSet<String> visitedEntities, ArrayList<Long> unresolvedBackendIds)
    {
        for (ApplicationComponentExitStats aces : exitStats)
        {
            EntityDefinition exitNodeEntityDefinition = new EntityDefinition();
            if(!aces.getIdentifier().isComponentIdentifier()) {
                exitNodeEntityDefinition.setEntityId(aces.getIdentifier().getUnresolvedBackendCallId());
                exitNodeEntityDefinition.setEntityType(EntityType.BACKEND);
                if (!visitedEntities.contains(exitNodeEntityDefinition.toString())) {
                    unresolvedBackendIds.add(exitNodeEntityDefinition.getEntityId());
                    visitedEntities.add(exitNodeEntityDefinition.toString());
                }
            }
        }
    }

    /**
     * The mirror of the backend collector. It takes only component identifiers, keyed as
     * APPLICATION_COMPONENT, and deduplicates through the same shared visited set.
     */
    private void addComponentIdsFromExitStats(ApplicationComponentExitStats[] exitStats, HashSet<String> visitedEntities, ArrayList<Long> componentIds)
    {
        for (ApplicationComponentExitStats aces : exitStats)
        {
            EntityDefinition exitNodeEntityDefinition = new EntityDefinition();
            if(aces.getIdentifier().isComponentIdentifier()) {
                exitNodeEntityDefinition.setEntityId(aces.getIdentifier().getComponentId());
                exitNodeEntityDefinition.setEntityType(EntityType.APPLICATION_COMPONENT);
                if (!visitedEntities.contains(exitNodeEntityDefinition.toString())) {
                    componentIds.add(exitNodeEntityDefinition.getEntityId());
                    visitedEntities.add(exitNodeEntityDefinition.toString());
                }
            }
        }
    }

    /**
     * Collects application ids from each account-level entry, from its exit stats, and from the
     * exit stats of its top-level thread stats only. Deeper nested thread stats are not walked
     * here.
     */
    protected ArrayList<Long> getAllApplicationIds(AccountPerformanceDetails apd)
    {
        ArrayList<Long> applicationIds = new ArrayList<Long>();
        HashSet<String> visitedEntities = new HashSet<String>();
        for (AccountLevelFlowMapEntry alfe : apd.getAccountFlowMapEntries())
        {
            EntityDefinition entityDefinition = alfe.getIdentifier().getEntityDefinition();
            // The visited mark is set even when the user may not view the application. That keeps
            // a hidden application from being added again through the exit-stats paths below.
            if ((!visitedEntities.contains(entityDefinition.toString())) && (entityDefinition.getEntityType().equals(EntityType.APPLICATION)))
            {
                if(alfe.isCurrentUserCanViewFlowMapEntry()) {
                    applicationIds.add(entityDefinition.getEntityId());
                }
                visitedEntities.add(entityDefinition.toString());
            }
            if (alfe.getExitStats() != null && alfe.getExitStats().length > 0)
            {
                // Exit-stat applications are added without any view check. Only the entry's own
                // identifier is gated by isCurrentUserCanViewFlowMapEntry.
                addApplicationIdsFromExitStats(alfe.getExitStats(),visitedEntities,applicationIds);
            }
            if (alfe.getThreadStats() != null && alfe.getThreadStats().length > 0)
            {
                for (ApplicationComponentThreadStats acts : alfe.getThreadStats())
                {
                    if (acts.getExitStats() != null && acts.getExitStats().length >0)
                    {
                        addApplicationIdsFromExitStats(acts.getExitStats(), visitedEntities,applicationIds);
                    }
                }
            }
        }
        return applicationIds;
    }

    /**
     * Adds each APPLICATION-typed exit target once. Its EntityDefinition string is recorded in the
     * shared set so later entries or threads skip it.
     */
    private void addApplicationIdsFromExitStats(ApplicationComponentExitStats[] exitStats, HashSet<String> visitedEntities, ArrayList<Long> applicationIds)
    {
        for (ApplicationComponentExitStats aces : exitStats)
        {
            if (aces.getIdentifier().getEntityDefinition().getEntityType().equals(EntityType.APPLICATION)) {
                EntityDefinition exitNodeEntityDefinition = aces.getIdentifier().getEntityDefinition();
                if (!visitedEntities.contains(exitNodeEntityDefinition.toString()))
                {
                    applicationIds.add(exitNodeEntityDefinition.getEntityId());
                    visitedEntities.add(exitNodeEntityDefinition.toString());
                }
            }
        }
    }

    /**
     * Lists every HTML_FLOW_VIEW-style preference of the given key type for the entity: shared
     * ones, the current user's, and the default. They are merged by preference id, so a preference
     * in more than one source appears once.
     */
    protected UserPreferenceListData[] getFlowMapsForEntityInternal (String keyType, EntityDefinition entity) throws ServerException
    {
        // Rebuilds the definition from type and id alone, so the preference key depends only on
        // those two fields.
        EntityDefinition entityDefinition = new EntityDefinition(entity.getEntityType(), entity.getEntityId());
        UserPreferenceKey preferenceKey = new UserPreferenceKey(keyType, entityDefinition);

        UserPreference[] sharedPreferences = getUIServiceLocator().getUserPreferenceManager().getSharedUserPreferencesOfKey(preferenceKey);
        UserPreference defaultPreference = getUIServiceLocator().getUserPreferenceManager().getDefaultUserPreference(preferenceKey);
        UserPreference[] currentUserPreferences = getUIServiceLocator().getUserPreferenceManager().getCurrentUserPreferencesOfKey(preferenceKey);


        HashMap<Long, UserPreferenceListData> result = new HashMap<Long, UserPreferenceListData> ();

        for (UserPreference preference: sharedPreferences)
        {
            UserPreferenceListData listData = new UserPreferenceListData(preference);
            result.put(preference.getId(), listData);
        }

        // Current-user preferences are put after shared ones, so for the same id the current
        // user's copy is the one kept.
        for (UserPreference preference: currentUserPreferences)
        {
            UserPreferenceListData listData = new UserPreferenceListData(preference);
            result.put(preference.getId(), listData);
        }

        // The default is put last and so wins for its id. It is optional and may be null.
        if (defaultPreference != null)
        {
            result.put(defaultPreference.getId(), new UserPreferenceListData(defaultPreference));
        }

        Collection<UserPreferenceListData> flatList = result.values();

        // Order follows HashMap iteration by id, not the order of the three sources.
        return  flatList.toArray(new UserPreferenceListData[flatList.size()]);

    }

    /**
     * Fills an application node from the summary found by the node's numeric id. A missing summary
     * means the node is marked not viewable and carries only its name and layout.
     */
    protected void setupApplicationNode(String applicationName, MainDashboardNode graphNode, Map<Long,ApplicationPerformanceSummary> appHealthStatsMap, HashMap<String, FlowViewMember> locations)
    {
        graphNode.setName(applicationName);
        ApplicationPerformanceSummary appStats = appHealthStatsMap.get(graphNode.getIdNum());
        if(null!= appStats) {
            applyHealthStatsToNode(appStats.getNodesHealthStateSummary(), graphNode);
            // processExitStats may have seeded these stats from an exit call first, when the
            // summary had none of its own.
            graphNode.setStats(new SimplifiedPerformanceStats(appStats.getStats()));
            graphNode.setIncidentSummary(appStats.getIncidentSeveritySummary());
            graphNode.setTransactionSummary(appStats.getTransactionsStateSummary());
            graphNode.setComponentCount(appStats.getNumberOfApplicationComponents());
            // Node count comes from the same node health summary used for the health stats, so
            // both agree.
            setupNodeCount(appStats.getNodesHealthStateSummary(),graphNode);
        }
        else {
            graphNode.setViewPermission(false);
        }

        applyPreferencesToNode(locations, graphNode.getId(), graphNode);
    }

    /**
     * Fills a tier node from its component and the health stats found by component id. A null
     * component leaves the node as it was, with no name and no layout preference.
     */
    protected void setupComponentNode(ApplicationComponent applicationComponent, MainDashboardNode graphNode, Map<Long, HealthMetricStats> tierHealthStatsMap, HashMap<String, FlowViewMember> locations)
    {
        if(null!=applicationComponent) {

            graphNode.setName(applicationComponent.getName());

            // Each descriptive field is copied only when present, so missing type details leave
            // the node's defaults.
            if (applicationComponent.getComponentType() != null)
            {
                graphNode.setComponentType(applicationComponent.getComponentType().getName());

                if (applicationComponent.getComponentType().getAgentType() != null) {
                    graphNode.setAgentType(applicationComponent.getComponentType().getAgentType().toString());
                }
                if (applicationComponent.getComponentType().getProductType() != null) {
                    graphNode.setProductType(applicationComponent.getComponentType().getProductType());
                }
                if (applicationComponent.getComponentType().getPlatform() != null) {
                    graphNode.setPlatform(applicationComponent.getComponentType().getPlatform());
                }
                if (applicationComponent.getComponentType().getLanguage() != null) {
                    graphNode.setLanguage(applicationComponent.getComponentType().getLanguage());
                }
            }


            // This uses the component's total node count. setupLiveTierNodeCount can later replace
            // it with a live-only count.
            graphNode.setNodeCount(applicationComponent.getNumberOfApplicationComponentNodes());

            HealthMetricStats itemStats = tierHealthStatsMap.get(applicationComponent.getId());
            if (itemStats != null) {
                applyHealthStatsToNode(itemStats.getNodesPerformanceStateSummary(), graphNode);
            }

            applyPreferencesToNode(locations, graphNode.getId(), graphNode);
        }
    }

    /**
     * For callers with no health stats or layout. Both extra arguments are null, which skips those
     * steps.
     */
    protected void setupNodeNode(ApplicationComponentNode node, MainDashboardNode graphNode) throws ServerException
    {
        setupNodeNode(node, graphNode, null, null);
    }

    /**
     * Fills a node-level graph node. The component type is looked up only when the node reports an
     * app agent, and health state and layout are applied only when supplied.
     */
    protected void setupNodeNode(ApplicationComponentNode node, MainDashboardNode graphNode, HealthMetricStats nodeHealthStats, HashMap<String, FlowViewMember> locations) throws ServerException
    {
        if (node != null)
        {
            graphNode.setName(node.getName());
            graphNode.setIsAgentUp(node.isAppAgentPresent());

            if (node.getAppAgent() != null)
            {
                // An extra lookup by component id is needed because the node itself carries only
                // the id.
                ApplicationComponent component = getApplicationComponentById(node.getComponentId());
                if(null!= component) {

                    graphNode.setComponentType(component.getComponentType().getName());
                }
                if (node.getAppAgent() != null)
                    graphNode.setAgentType(node.getAppAgent().toString());
            }

            if (nodeHealthStats != null)
            {
                if (nodeHealthStats.getState() != null)
                {
                    applyHealthStateToNode(nodeHealthStats.getState(), graphNode);
                }
            }

            // Unlike the other setup methods, a null locations map is allowed here and simply
            // skips layout.
            if (locations != null)
            {
                applyPreferencesToNode(locations, graphNode.getId(), graphNode);
            }
        }
    }

    /**
     * Fills a backend node from the unresolved call info found by entity id, and always attaches
     * the exit point call. With no call info, the name, backend type and stats are left as they
     * were.
     */
    protected void setupBackendNode(MainDashboardNode graphNode, EntityDefinition entityDefinition,
                                    Map<Long, UnresolvedBackendCallInfo> unresolvedBackendCallInfoMap,
                                    HashMap<String, FlowViewMember> locations,TransactionExitPointCall exitPointCall)
    {
        graphNode.setExitPointCall(exitPointCall);

        UnresolvedBackendCallInfo callInfo = unresolvedBackendCallInfoMap.get(entityDefinition.getEntityId());
        if (callInfo != null)
        {
            graphNode.setName(callInfo.getDisplayName());
            graphNode.setBackendType(UnresolvedBackendCallInfoUtil.getExitPointType(callInfo));
            // Stats are reset to empty here. processExitStats then appends the current exit call's
            // stats into this container right after this call.
            graphNode.setStats(new SimplifiedPerformanceStats(PerformanceStats.createEmptyStats()));
        }
        // The layout key is the entity definition string, the same form used as node keys in
        // processExitStats.
        applyPreferencesToNode(locations, entityDefinition.toString(), graphNode);
    }

    /**
     * Returns the flow view preference to use for the entity, creating one when needed. The result
     * is owned by this entity, either a copy of an inherited parent layout or a fresh "Default
     * Flow Map", and is marked default.
     */
    protected UserPreference getFlowmapPrefData(EntityDefinition entity, long mapId, boolean useParentPreference)
            throws ServerException
    {
        IUIManager manager = getUIServiceLocator().getUIManager();
        UserPreference flowPrefData = manager.getHTMLFlowViewPreferenceForEntity(entity, useParentPreference,
                mapId);
        // A preference whose key belongs to another entity was inherited from a parent, so it is
        // not edited in place.
        if (useParentPreference && flowPrefData != null &&
                ! flowPrefData.getPreferenceKey().getEntityDefinition().equals(entity))
        {
            UserPreferenceKey key = new UserPreferenceKey();
            key.setEntityDefinition(entity);
            key.setType("HTML_FLOW_VIEW");
            UserPreference parentPref = flowPrefData;
            flowPrefData = manager.createHTMLFlowViewPreference(key, entity,
                    "Default Flow Map");
            // The parent's saved layout is copied into the new preference and persisted before the
            // preference is marked default.
            flowPrefData.setValue(parentPref.getValue());
            getUIServiceLocator().getUserPreferenceManager().updateUserPreference(flowPrefData);
            // mark the preference as default
            flowPrefData.setDefaultPreference(true);
            manager.markPreferenceDefault(flowPrefData);
        }
        // Reached when nothing exists, even after parent lookup. The new preference carries no
        // copied value.
        if (flowPrefData == null)
        {
            UserPreferenceKey key = new UserPreferenceKey();
            key.setEntityDefinition(entity);
            key.setType("HTML_FLOW_VIEW");
            flowPrefData = manager.createHTMLFlowViewPreference(key, entity,
                    "Default Flow Map");
            // mark the preference as default
            flowPrefData.setDefaultPreference(true);
            manager.markPreferenceDefault(flowPrefData);
        }
        return flowPrefData;
    }

    /**
     * Walks thread stats depth-first and turns every exit call found into nodes and edges. All
     * exit calls under a thread are forced async. Every depth keeps the same from-entity, so
     * nested calls attach to the originating node.
     */
    protected void processThreadStats(ApplicationComponentThreadStats[] threadStats, Map<String, MainDashboardNode> visitedEntities, boolean useBaseline, Map<Long, ApplicationComponent> applicationComponentHashMap, Map<Long, UnresolvedBackendCallInfo> unresolvedBackendCallInfoMap, Map<Long, HealthMetricStats> tierHealthStatsMap, Map<Long, ApplicationPerformanceSummary> appSummaryMap, Map<String, MainDashboardEdge> edgeHashMap, EntityDefinition fromNodeEntityDefinition, HashMap<String, FlowViewMember> locations, List<MainDashboardNode> nodes) throws ServerException
    {
        for (ApplicationComponentThreadStats acts : threadStats)
        {
            if (acts.getExitStats() != null && acts.getExitStats().length > 0)
            {
                // Passing true marks these edges async whatever the exit point call reports.
                processExitStats(acts.getExitStats(), visitedEntities, useBaseline, applicationComponentHashMap, unresolvedBackendCallInfoMap, tierHealthStatsMap, appSummaryMap, edgeHashMap, fromNodeEntityDefinition, locations, nodes, true);
            }
            if (acts.getThreadStats() != null && acts.getThreadStats().length >0)
            {
                // Recursion follows the nesting of thread stats with no depth limit. It ends where
                // getThreadStats is null or empty.
                processThreadStats(acts.getThreadStats(), visitedEntities, useBaseline, applicationComponentHashMap, unresolvedBackendCallInfoMap, tierHealthStatsMap, appSummaryMap, edgeHashMap, fromNodeEntityDefinition, locations, nodes);
            }
        }
    }

    /**
     * Entry point for one source node. Direct exit calls are processed with their own sync/async
     * flag, then thread-spawned calls are processed as async. The shared maps and list collect the
     * results for the whole graph.
     */
    protected void processExitAndThreadStats(MainDashboardNode fromGraphNode, ApplicationComponentExitStats[] exitStats, ApplicationComponentThreadStats[] threadStats, Map<String, MainDashboardNode> visitedEntities, boolean useBaseline, Map<Long, ApplicationComponent> componentHashMap, Map<Long, UnresolvedBackendCallInfo> unresolvedBackendCallInfoMap, Map<Long, HealthMetricStats> healthStatsMap, Map<Long, ApplicationPerformanceSummary> appSummaryMap, Map<String, MainDashboardEdge> edgeHashMap, EntityDefinition fromNodeEntityDefinition, HashMap<String, FlowViewMember> locations, List<MainDashboardNode> nodes, boolean forceSetAsync) throws ServerException
    {
        if(exitStats != null && exitStats.length > 0)
        {
            // false here means direct calls keep the async value derived from their exit point
            // call.
            processExitStats(exitStats, visitedEntities, useBaseline, componentHashMap, unresolvedBackendCallInfoMap, healthStatsMap, appSummaryMap, edgeHashMap, fromNodeEntityDefinition, locations, nodes, false);
        }

        if (threadStats != null && threadStats.length > 0)
        {
            processThreadStats(threadStats, visitedEntities, useBaseline, componentHashMap, unresolvedBackendCallInfoMap, healthStatsMap, appSummaryMap, edgeHashMap, fromNodeEntityDefinition, locations, nodes);
            // The thread summary goes on the source node itself, one "ThreadSpawn" entry per
            // thread-stats element.
            applyThreadStatsToNode(threadStats, fromGraphNode);
        }
    }

    /**
     * For each exit call: find or create the target node, set it up by entity type, then find or
     * create the from/to edge and add this call's stats to it. Stats from repeat visits merge as
     * described below.
     */
    protected void processExitStats(ApplicationComponentExitStats[] exitStats, Map<String, MainDashboardNode> visitedEntities, boolean useBaseline, Map<Long, ApplicationComponent> applicationComponentHashMap, Map<Long, UnresolvedBackendCallInfo> unresolvedBackendCallInfoMap, Map<Long, HealthMetricStats> tierHealthStatsMap, Map<Long, ApplicationPerformanceSummary> appSummaryMap, Map<String, MainDashboardEdge> edgeHashMap, EntityDefinition fromNodeEntityDefinition, HashMap<String, FlowViewMember> locations, List<MainDashboardNode> nodes, boolean forceSetAsync) throws ServerException
    {
        //Iterate through exit points
        for (ApplicationComponentExitStats aces : exitStats)
        {
            // A null identifier yields a blank EntityDefinition, so processing continues with that
            // blank key.
            EntityDefinition toNodeEntityDefinition = getEntityDefinition(aces.getIdentifier());

            // check if we already visited this node
            MainDashboardNode visitedToNode = visitedEntities.get(toNodeEntityDefinition.toString());
            if (visitedToNode == null)
            {
                // if we haven't visited it, create a new node and set the applicable characteristics
                visitedToNode = new MainDashboardNode(toNodeEntityDefinition);
                // The node is registered before setup, so any later exit call to the same target
                // in this or another call takes the revisit branch.
                visitedEntities.put(toNodeEntityDefinition.toString(), visitedToNode);
                visitedToNode.setStats(new SimplifiedPerformanceStats(aces.getStats()));
                // Baseline stats go on the node only on its first visit. Revisits add baselines to
                // the edge only.
                if (useBaseline) {
                    if(aces.getBaselineStats()!=null) {
                        visitedToNode.setBaselineStats(aces.getBaselineStats());
                    }
                }

                // set up the node according to type of node, eg application component, external app, etc
                if (toNodeEntityDefinition.getEntityType().equals(EntityType.APPLICATION_COMPONENT) ||
                        toNodeEntityDefinition.getEntityType().equals(EntityType.FEDERATED_COMPONENT))
                {
                    // The component is looked up by entity id. A null result leaves the node with
                    // only its stats, because setupComponentNode does nothing for null.
                    ApplicationComponent toApplicationComponent = applicationComponentHashMap.get(toNodeEntityDefinition.getEntityId());
                    setupComponentNode(toApplicationComponent, visitedToNode, tierHealthStatsMap, locations);
                }
                else if (toNodeEntityDefinition.getEntityType().equals(EntityType.BACKEND))
                {
                    setupBackendNode(visitedToNode, toNodeEntityDefinition, unresolvedBackendCallInfoMap, locations, aces.getExitPointCall());
                    // Adds this call's stats into the container that setupBackendNode just set.
                    visitedToNode.getStats().appendStats(aces.getStats());
                }  else if (toNodeEntityDefinition.getEntityType() == EntityType.APPLICATION) {
                    // Application targets are set up only for cross-app exit stats. Other stats
                    // types leave the node with just its stats and baseline.
                    if (aces instanceof ApplicationComponentCrossAppExitCallStats) {
                        // If the app summary has no stats yet, use the ones from this exit call
                        ApplicationPerformanceSummary summary = appSummaryMap.get(aces.getIdentifier().getEntityDefinition().getEntityId());
                        // Seeds a summary that has no stats with this call's stats, so
                        // setupApplicationNode can give the node stats. For example, a summary
                        // with null stats takes the first exit call's numbers.
                        if (summary != null && summary.getStats() == null) {
                            summary.setStats(aces.getStats());
                        }
                        setupApplicationNode(((ApplicationComponentCrossAppExitCallStats) aces).getAppName(), visitedToNode, appSummaryMap, locations);
                    }
                }
                else if (toNodeEntityDefinition.getEntityType().equals(EntityType.FEDERATED_APPLICATION))
                {
                    if (aces instanceof ApplicationComponentFederatedAppExitCallStats) {
                        // If the app summary has no stats yet, use the ones from this exit call
                        ApplicationPerformanceSummary summary = appSummaryMap.get(aces.getIdentifier().getEntityDefinition().getEntityId());
                        if (summary != null && summary.getStats() == null) {
                            summary.setStats(aces.getStats());
                        }
                        setupApplicationNode(((ApplicationComponentFederatedAppExitCallStats)aces).getAppName(), visitedToNode, appSummaryMap, locations);
                    }
                }

                // add the node, now configured, to the list
                nodes.add(visitedToNode);
            }
            else
            {
                // we've already processed out this node, just update the stats information
                // each time we reach it from a new location

                // only backends and applications aggregate stats reported from multiple locations
                boolean visitedNodeIsBackend = visitedToNode.getEntityType() != null && visitedToNode.getEntityType().equals(EntityType.BACKEND.name());
                // getEntityType on the graph node is compared with the enum name, so it holds a
                // string.
                boolean visitedNodeIsApplication = visitedToNode.getEntityType() != null && visitedToNode.getEntityType().equals(EntityType.APPLICATION.name());
                // Component nodes keep the stats from their first visit. Backends and applications
                // add the stats of every later exit call that reaches them, and null stats are
                // skipped.
                boolean appendStats = (visitedNodeIsBackend || visitedNodeIsApplication) && aces.getStats() != null;

                if (appendStats)
                {
                    visitedToNode.getStats().appendStats(aces.getStats());
                }
            }

            // Federated details are applied on every visit, not just the first, so the last call's
            // controller values win.
            if(aces instanceof ApplicationComponentFederatedAppExitCallStats)
            {
                visitedToNode.setIsExternalEntity(true);

                // Remote URL is host and port joined by a colon. For example, host "ctrl" and port
                // 8090 give "ctrl:8090".
                visitedToNode.setRemoteUrl(((ApplicationComponentFederatedAppExitCallStats) aces).getExternalControllerHostname()+":"+((ApplicationComponentFederatedAppExitCallStats) aces).getExternalControllerPort());
                // The cast relies on federated exit stats always carrying a
                // FederatedTransactionFlowItemIdentifier.
                visitedToNode.setAccountName(((FederatedTransactionFlowItemIdentifier) aces.getIdentifier()).getAccountName());

                FlowmapUtilService flowmapUtilService = new FlowmapUtilService();
                flowmapUtilService.setProtocolForFederatedAppExitCallStats(visitedToNode,
                        (ApplicationComponentFederatedAppExitCallStats) aces);
                // Resolves the remote id through the federation metadata manager on each visit.
                visitedToNode.setRemoteEntityId(getExternalEntityId(aces.getIdentifier().getEntityId()));
            }

            // create an edge and configure it, or get the existing one
            String fromNodeId = fromNodeEntityDefinition.toString();
            String toNodeId = toNodeEntityDefinition.toString();
            // One edge per from/to string pair. The map is shared across calls, so edges from
            // different sources stay separate while repeat calls between the same pair reuse one
            // edge.
            String edgeHash = createEdgeHash (fromNodeId, toNodeId);
            MainDashboardEdge edge = edgeHashMap.get(edgeHash);
            if (edge == null)
            {
                edge = new MainDashboardEdge(fromNodeEntityDefinition, toNodeEntityDefinition);
                edgeHashMap.put(edgeHash, edge);
            }

            // set the baseline stats
            if (useBaseline) {
                if(aces.getBaselineStats()!=null) {
                    edge.getBaselineStats().add(aces.getBaselineStats());
                }
            }

            // set the xactions (current stats) for this edge
            EdgePerformanceStats eps = new EdgePerformanceStats(aces.getStats(), aces.getExitPointCall(), forceSetAsync ? true : !aces.getExitPointCall().isSynchronous());

            // if this is part of a cross app flow, add the upstream caller info for this edge
            if (aces instanceof ApplicationComponentExitStatsWithCallerInfo)
            {
                ApplicationComponentExitStatsWithCallerInfo acesWithInfo = ((ApplicationComponentExitStatsWithCallerInfo) aces);
                eps.setUpstreamCrossAppCallingEntity(acesWithInfo.getCallerEntityDefinition());
                eps.setUpstreamCrossAppCallingEntityName(acesWithInfo.getCallerEntityName());
            }


            // Each exit call adds exactly one stats entry. For example, an edge reached by three
            // calls ends with three entries.
            edge.getStats().add(eps);

        }

    }

    /**
     * Null-tolerant unwrap. A null identifier is logged at SEVERE and gives a new blank
     * EntityDefinition, and addTransactionItemToIdsInternal skips it when its type is null.
     */
    protected EntityDefinition getEntityDefinition(TransactionFlowItemIdentifier identifier)
    {
        if (identifier == null)
        {
            logger.log(Level.SEVERE, "Null TransactionFlowItemIdentifier in getEntityDefinition()");
            return new EntityDefinition();
        }
        else
        {
            return identifier.getEntityDefinition();
        }
    }



    /**
     * Passes cross-app info only when the BT exit stats are the cross-app kind. Otherwise null is
     * passed and an application id is recorded without a name or view check.
     */
    protected void addBTTransactionItemToIds(BTExitPointStats btExitPointStats, TransactionFlowItemIdentifier flowItemIdentifier, FlowEntityIds btEntityIds, HashSet<String> visitedEntities)
    {
        ICrossAppExitCallInfo crossAppExitCallInfo = null;
        if (btExitPointStats instanceof BTCrossAppExitPointStats) {
            crossAppExitCallInfo = (ICrossAppExitCallInfo)btExitPointStats;
        }
        addTransactionItemToIdsInternal(crossAppExitCallInfo, flowItemIdentifier, btEntityIds, visitedEntities);

    }


    /**
     * Same routing for component exit stats. A null aces, as passed for top-level identifiers in
     * getAllEntityIds, gives null info.
     */
    protected void addTransactionItemToIds(ApplicationComponentExitStats aces, TransactionFlowItemIdentifier flowItemIdentifier, FlowEntityIds entityIds, HashSet<String> visitedEntities)
    {
        ICrossAppExitCallInfo crossAppExitCallInfo = null;
        if (aces instanceof ApplicationComponentCrossAppExitCallStats) {
            crossAppExitCallInfo = (ICrossAppExitCallInfo)aces;
        }

        addTransactionItemToIdsInternal(crossAppExitCallInfo, flowItemIdentifier, entityIds, visitedEntities);

    }


    /**
     * A null aces fails the instanceof check, so null info is passed on. Passing this value as
     * ICrossAppExitCallInfo compiles only because the federated info type extends it.
     */
    protected void addFederatedTransactionItemToIds(ApplicationComponentFederatedAppExitCallStats aces, TransactionFlowItemIdentifier flowItemIdentifier, FlowEntityIds entityIds, HashSet<String> visitedEntities)
    {
        IFederatedAppExitCallInfo federatedAppExitCallInfo = null;
        if (aces instanceof ApplicationComponentFederatedAppExitCallStats) {
            federatedAppExitCallInfo = aces;
        }
        addTransactionItemToIdsInternal(federatedAppExitCallInfo, flowItemIdentifier, entityIds, visitedEntities);

    }


    /**
     * Sorts one identifier into the application, backend, component or node id lists, at most once
     * per EntityDefinition string across the shared set. Other types are neither recorded nor
     * marked visited.
     */
    protected void addTransactionItemToIdsInternal(ICrossAppExitCallInfo exitCallInfo, TransactionFlowItemIdentifier flowItemIdentifier, FlowEntityIds entityIds, HashSet<String> visitedEntities)
    {
        EntityDefinition entity = getEntityDefinition(flowItemIdentifier);

        if (entity.getEntityType() == null)
        {
            return;
        }

        if (!visitedEntities.contains(entity.toString()))
        {
            if (entity.getEntityType().equals(EntityType.APPLICATION))
            {
                // With call info, the application name is always recorded, but the id is listed
                // only when the user may view details. The visited mark is set either way, so a
                // later sighting cannot add the hidden id.
                if(exitCallInfo != null) {
                    entityIds.applicationIdToName.put(entity.getEntityId(), exitCallInfo.getAppName());
                    if (exitCallInfo.isCurrentUserCanViewAppDetails()) {
                        entityIds.applicationIds.add(entity.getEntityId());
                    }
                    visitedEntities.add(entity.toString());
                } else {
                    entityIds.applicationIds.add(entity.getEntityId());
                    visitedEntities.add(entity.toString());
                }
            }
            else if (entity.getEntityType().equals(EntityType.BACKEND))
            {
                entityIds.unresolvedBackendIds.add(entity.getEntityId());
                visitedEntities.add(entity.toString());
            }
            else if (entity.getEntityType().equals(EntityType.APPLICATION_COMPONENT))
            {
                entityIds.componentIds.add(entity.getEntityId());
                visitedEntities.add(entity.toString());
            }
            else if (entity.getEntityType().equals(EntityType.APPLICATION_COMPONENT_NODE))
            {
                entityIds.nodeIds.add(entity.getEntityId());
                visitedEntities.add(entity.toString());
            }

        }
    }

    /**
     * Collects every entity id in application-level performance details, in this order: component
     * stats, viewable application stats, then the single node's stats. Returns empty lists for
     * null details.
     */
    protected FlowEntityIds getAllEntityIds(ApplicationPerformanceDetails apd)
    {
        FlowEntityIds results = new FlowEntityIds();

        HashSet<String> visitedEntities = new HashSet<String>();


        if (apd != null)
        {

            // getEmptyIfNull turns absent arrays into empty loops, and null elements are skipped
            // one by one.
            for (ApplicationComponentStats componentStats : getEmptyIfNull(apd.getComponentStats()))
            {
                if (componentStats != null)
                {
                    addTransactionItemToIds(null, componentStats.getIdentifier(), results, visitedEntities);

                    for (ApplicationComponentExitStats exitStat : getEmptyIfNull(componentStats.getExitStats()))
                    {
                        if (exitStat != null)
                        {
                            addTransactionItemToIds(exitStat, exitStat.getIdentifier(), results, visitedEntities);
                        }
                    }


                    for (ApplicationComponentThreadStats threadStats : getEmptyIfNull(componentStats.getThreadStats()))
                    {
                        if (threadStats != null)
                        {
                            // do recursive thread stats
                            getAllIdsThread(threadStats, visitedEntities, results);
                        }
                    }
                }
            }

            for (CrossAppFlowMapAppEntry applicationStats : getEmptyIfNull(apd.getApplicationStats()))
            {
                // Application entries the user may not view are skipped whole, including their
                // exit and thread stats.
                if (applicationStats != null && applicationStats.isCurrentUserCanViewFlowMapEntry())
                {
                    addTransactionItemToIds(null, applicationStats.getIdentifier(), results, visitedEntities);

                    for (ApplicationComponentExitStats exitStat : getEmptyIfNull(applicationStats.getExitStats()))
                    {
                        if (exitStat != null)
                        {
                            addTransactionItemToIds(exitStat, exitStat.getIdentifier(), results, visitedEntities);
                        }
                    }


                    for (ApplicationComponentThreadStats threadStats : getEmptyIfNull(applicationStats.getThreadStats()))
                    {
                        if (threadStats != null)
                        {
                            // do recursive thread stats
                            getAllIdsThread(threadStats, visitedEntities, results);
                        }
                    }
                }
            }

            ApplicationComponentNodeStats nodeStat = apd.getComponentNodeStats();

            if (nodeStat != null)
            {
                // The node's own id is added directly and marked visited first, so an exit call
                // pointing back at it is not added twice.
                EntityDefinition nodeEntity = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeStat.getNodeId());
                visitedEntities.add(nodeEntity.toString());
                results.nodeIds.add(nodeStat.getNodeId());

                if (nodeStat.getExitStats() != null)
                {
                    for (ApplicationComponentExitStats exitStat : nodeStat.getExitStats())
                    {
                        addTransactionItemToIds(exitStat, exitStat.getIdentifier(), results, visitedEntities);
                    }
                }

                if (nodeStat.getThreadStats() != null)
                {
                    for (ApplicationComponentThreadStats threadStats : nodeStat.getThreadStats())
                    {
                        getAllIdsThread(threadStats, visitedEntities, results);
                    }
                }
            }


        }
        return results;
    }

    /**
     * Account-level version of the collector. accountPerformanceDetails must not be null, since
     * its entries are read straight away.
     */
    protected FlowEntityIds getAllEntityIds(AccountPerformanceDetails accountPerformanceDetails)
    {
        FlowEntityIds results = new FlowEntityIds();

        HashSet<String> visitedEntities = new HashSet<String>();

        for (AccountLevelFlowMapEntry entry: getEmptyIfNull(accountPerformanceDetails.getAccountFlowMapEntries()))
        {
            addTransactionItemToIds(null, entry.getIdentifier(), results, visitedEntities);
            for (ApplicationComponentExitStats exitStat : getEmptyIfNull(entry.getExitStats()))
            {
                addTransactionItemToIds(exitStat, exitStat.getIdentifier(), results, visitedEntities);
            }

            for (ApplicationComponentThreadStats threadStats : getEmptyIfNull(entry.getThreadStats()))
            {
                getAllIdsThread(threadStats, visitedEntities, results);
            }
        }

        // Federated nodes are routed with null exit call info. Only their identifier type decides
        // whether anything is recorded.
        for (FederatedAccountLevelFlowMapNode node : getEmptyIfNull(accountPerformanceDetails.getFederatedAccountLevelFlowMapNodes()))
        {
            addFederatedTransactionItemToIds(null, node.getIdentifier(), results, visitedEntities);
        }


        return results;
    }

    /**
     * Recursive helper shared by both collectors. Each exit call at this depth is added, then each
     * nested thread is descended into. Null thread stats, arrays and elements are all skipped.
     */
    protected void getAllIdsThread(ApplicationComponentThreadStats threadStats, HashSet<String> visitedEntities, FlowEntityIds results)
    {
        if (threadStats != null)
        {
            for (ApplicationComponentExitStats exitStat : getEmptyIfNull(threadStats.getExitStats()))
            {
                if (exitStat != null)
                {
                    addTransactionItemToIds(exitStat, exitStat.getIdentifier(), results, visitedEntities);
                }
            }

            for (ApplicationComponentThreadStats innerThreadStats : getEmptyIfNull(threadStats.getThreadStats()))
            {
                if (innerThreadStats != null)
                {
                    getAllIdsThread(innerThreadStats, visitedEntities, results);
                }
            }
        }
    }

    /**
     * Flags the first node whose id equals the entity's string form and stops there, so at most
     * one node is marked. Nothing is flagged when no node matches.
     */
    protected void setRequestedEntity(MainDashboardGraph graph, EntityDefinition entityDefinition)
    {
        for (MainDashboardNode node : graph.getNodes())
        {
            if (node.getId().equals(entityDefinition.toString()))
            {
                node.setRequestedEntity(true);
                break;
            }
        }
    }

    /**
     * Arrays.asList gives a fixed-size view backed by the array, and the empty list is immutable.
     * Callers here only iterate over them.
     */
    protected <T> List<T> getEmptyIfNull(T[] list)
    {
        if (list != null)
        {
            return Arrays.asList(list);
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * A null map becomes an immutable empty map, so callers must not write to the result.
     */
    protected <K,V> Map<K, V> getEmptyIfNullForMap(Map<K,V> map)
    {
        if (map != null)
            return map;
        else
            return Collections.emptyMap();
    }

    /**
     * Resolves the manager from the Guice injector on each call rather than holding a field.
     */
    private IFederationEntityMetadataManagerInternal getFederationEntityMetadataManager()
    {
        return AdInjector.getGuiceClass(IFederationEntityMetadataManagerInternal.class);
    }

    /**
     * Parses the federated entity id string as a long. A non-numeric value makes Long.parseLong
     * throw NumberFormatException.
     */
    private long getExternalEntityId(long id) throws ServerException
    {
        FederationResolvedExternalMetadata externalMetadata =
                getFederationEntityMetadataManager().findExternalEntityMetadataById(id);
        return Long.parseLong(externalMetadata.getFederatedEntityId());
    }

    /**
     * Replaces counts with live-only values when the liveness filter is on. Application nodes get
     * tier and node counts from a two-element array, for example {4, 12} gives 4 tiers and 12
     * nodes. Tier nodes get their live node count, and other types are left unchanged.
     */
    protected void setupLiveTierNodeCount(MainDashboardNode node, TimeRangeSpecifier timeRangeSpecifier){
        if (isFlowMapEntityLivenessFilterEnabled()) {
            if (node.getEntityType().equals(EntityType.APPLICATION.name())) {
                int[] tierNodeCount = getLiveTierNodeCount(node.getIdNum(), timeRangeSpecifier);
                node.setComponentCount(tierNodeCount[0]);
                node.setNodeCount(tierNodeCount[1]);
            } else if (node.getEntityType().equals(EntityType.APPLICATION_COMPONENT.name())) {
                node.setNodeCount(getNumberOfLiveNodes(node.getIdNum(), timeRangeSpecifier));
            }
        }
    }

    /**
     * Delegates to the entity liveness tracker, so the setting is read each time it is checked.
     */
    protected boolean isFlowMapEntityLivenessFilterEnabled(){
        return getUIServiceLocator().getEntityLivenessTracker().isFlowMapEntityLivenessFilterEnabled();
    }

}
