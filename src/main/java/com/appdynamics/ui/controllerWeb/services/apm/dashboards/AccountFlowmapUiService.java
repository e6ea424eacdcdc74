/*
 * Builds the account-level flow map as a graph of application and backend nodes joined by call
 * edges, each with performance stats and, optionally, baseline stats, and serves it as JSON. The
 * endpoint loads the account flow data and every application's performance summary for the
 * requested time range. It then makes two passes over the local entries and the federated nodes.
 * The first pass creates one node per distinct entity; the second walks exit stats (and, for local
 * entries, nested thread stats) to add backend nodes and merge edges. Nodes are shared through a
 * map keyed by the entity's string form and edges through a map keyed by a from/to hash, so
 * repeated calls fold into the same objects.
 */
package com.appdynamics.ui.controllerWeb.services.apm.dashboards;

import com.appdynamics.apm.federation.api.FederationResolvedExternalMetadata;
import com.appdynamics.apm.federation.api.IAsyncFederatedEntityHealthFetcher;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.appdynamics.apm.flowmap.api.AccountFlowMapService;
import com.appdynamics.ui.apm.impl.ApmServiceLocator;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.dto.d3.FlowMapGraphProperties;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardEdge;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardNode;
import com.appdynamics.ui.controllerWeb.dto.stats.EdgePerformanceStats;
import com.appdynamics.ui.controllerWeb.dto.stats.SimplifiedPerformanceStats;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.federation.FederatedTransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.filter.ApplicationPerformanceSummaryView;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewMember;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.HTMLFlowViewPreferenceValue;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AccountLevelFlowMapEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AccountPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentExitStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentThreadStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAccountLevelFlowMapNode;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * REST resource rooted at "accountFlowMapUiService"; node setup, entity resolution and edge
 * hashing come from the inherited FlowMapUiService helpers.
 */
@Path("accountFlowMapUiService")
@UiCodeGen
public class AccountFlowmapUiService extends FlowMapUiService {

    /**
     * Of baselineId only the sign is read here, so 0 and 42 behave the same and -1 turns baseline
     * stats off; mapId picks which saved flow map layout preference is used.
     */
    @GET
    @Path("account/{accountId}")
    @Produces("application/json")
    public MainDashboardGraph getAccountFlowMap(@PathParam("accountId") long accountId, @QueryParam("time-range") String timeRangeString, @QueryParam("mapId") long mapId, @QueryParam("baselineId") long baselineId) throws ServerException {


        AccountFlowMapService accountFlowMapService = getUIServiceLocator().getAccountFlowMapService();
        IApplicationComponentManager applicationComponentManager = getUIServiceLocator().getApplicationComponentManager();
        MainDashboardGraph rtn = new MainDashboardGraph();

        TimeRangeSpecifier timeRangeSpecifier = this.getTimeRangeFromUrlParam(timeRangeString);
        // A negative baselineId leaves nodes and edges without baseline stats even when the flow
        // data carries them.
        boolean useBaseline = baselineId >= 0;
        AccountPerformanceDetails performanceDetails = accountFlowMapService.getAccountFlowMapData(timeRangeSpecifier);
        rtn.setStatsAvailable(performanceDetails.isStatsAvailable());
        rtn.setComparedWithBaseline(performanceDetails.isCompareWithBaseline());
        rtn.setBaselineReasonText(performanceDetails.getBaselineDetail());
        rtn.setName(getCurrentAccount().getDisplayName());

        EntityDefinition accountEntity = new EntityDefinition(EntityType.ACCOUNT, accountId);
        UserPreference flowPrefData = this.getFlowmapPrefData(accountEntity, mapId, false);
        FlowMapGraphProperties flowMapGraphProperties = new FlowMapGraphProperties(accountEntity, flowPrefData, getCurrentUser());
        rtn.setProperties(flowMapGraphProperties);

        // The cast assumes the stored preference value is an HTMLFlowViewPreferenceValue; any
        // other value type fails here with a ClassCastException.
        FlowViewMember[] members = ((HTMLFlowViewPreferenceValue) flowPrefData.getValue()).getMembers();
        // Saved node positions keyed by string, handed to the node setup helpers so nodes keep the
        // layout of the chosen map.
        HashMap<String, FlowViewMember> locations = getFlowmapNodeLocations(members);

        ArrayList<MainDashboardNode> nodes = new ArrayList<MainDashboardNode>();

        // Application id to health summary; entries are removed below for applications the user
        // may not view, so the setup helper does not find their health for those nodes.
        HashMap<Long, ApplicationPerformanceSummary> healthStatsMap = new HashMap<Long, ApplicationPerformanceSummary>();

        ApplicationPerformanceSummary[] performanceSummary = getUIServiceLocator().getBTPerformanceService().getAllApplicationsPerformanceSummaries(timeRangeSpecifier,
                ApplicationPerformanceSummaryView.ALL);

        // Null summaries are skipped; if two summaries share an application id, the later one
        // overwrites the earlier.
        for (ApplicationPerformanceSummary appSummary : performanceSummary) {
            if (appSummary == null) {
                continue;
            }

            healthStatsMap.put(appSummary.getApplicationId(), appSummary);
        }

        // Edges keyed by createEdgeHash(from, to), so every exit call between the same pair of
        // entities adds its stats to a single edge.
        HashMap<String, MainDashboardEdge> edgeHashMap = new HashMap<String, MainDashboardEdge>();

        if (performanceDetails != null) {
            // Shared by both node passes and the edge passes: the first node created for an entity
            // string wins, and exit processing reuses it instead of making a duplicate.
            HashMap<String, MainDashboardNode> visitedEntities = new HashMap<String, MainDashboardNode>();

            // Nodes and edges are built only when there is at least one local entry or one
            // federated node; otherwise the graph keeps no nodes and no edges.
            if ((performanceDetails.getAccountFlowMapEntries() != null && performanceDetails.getAccountFlowMapEntries().length > 0) || (performanceDetails.getFederatedAccountLevelFlowMapNodes()!= null && performanceDetails.getFederatedAccountLevelFlowMapNodes().length > 0)) {
                FlowEntityIds allIds = this.getAllEntityIds(performanceDetails);

                HashMap<Long, UnresolvedBackendCallInfo> unresolvedBackendCallInfoMap = new HashMap<Long, UnresolvedBackendCallInfo>();

                Long[] unresolvedBackendIds = allIds.unresolvedBackendIds.toArray(new Long[0]);
                // Null elements of the boxed array become -1 in the primitive array.
                long[] unresolvedBackendIdsPrimitive = ArrayUtils.toPrimitive(unresolvedBackendIds, -1);

                UnresolvedBackendCallInfo[] callInfos = applicationComponentManager.getUnresolvedBackendCallInfosByIdErrorsOK(unresolvedBackendIdsPrimitive);

                // The lookup result may hold nulls, which are skipped.
                for (UnresolvedBackendCallInfo callInfo : callInfos) {
                    if (callInfo == null) {
                        continue;
                    }

                    // Only the first call info seen for an id is kept; later duplicates are
                    // ignored.
                    if (unresolvedBackendCallInfoMap.get(callInfo.getId()) == null) {
                        unresolvedBackendCallInfoMap.put(callInfo.getId(), callInfo);
                    }
                }

                // Null arrays are replaced with empty ones so the four loops below need no null
                // checks.
                AccountLevelFlowMapEntry[] flowMapEntries = performanceDetails.getAccountFlowMapEntries() != null ? performanceDetails.getAccountFlowMapEntries() : new AccountLevelFlowMapEntry[0];
                FederatedAccountLevelFlowMapNode[] federatedNodes = performanceDetails.getFederatedAccountLevelFlowMapNodes() != null ? performanceDetails.getFederatedAccountLevelFlowMapNodes() : new FederatedAccountLevelFlowMapNode[0];

                // First node pass over local entries: only applications and backends become nodes.
                for (AccountLevelFlowMapEntry alfe : flowMapEntries) {
                    if (alfe.getIdentifier() == null) {
                        continue;
                    }

                    EntityDefinition entityDefinition = getEntityDefinition(alfe.getIdentifier());

                    // A repeated entity is skipped entirely, so its stats are not merged into the
                    // node already built.
                    if (visitedEntities.containsKey(entityDefinition.toString())) {
                        continue;
                    }

                    MainDashboardNode acsNode = new MainDashboardNode(entityDefinition);
                    visitedEntities.put(entityDefinition.toString(), acsNode);

                    if (entityDefinition.getEntityType().equals(EntityType.APPLICATION)) {
                        // Removing the summary before setupApplicationNode means an application
                        // the user cannot view is set up without its health summary.
                        if (!alfe.isCurrentUserCanViewFlowMapEntry() && healthStatsMap.containsKey(entityDefinition.getEntityId())) {
                            healthStatsMap.remove(entityDefinition.getEntityId());
                        }

                        setupApplicationNode(alfe.getFlowMapEntryName(), acsNode, healthStatsMap, locations);

                        if (useBaseline && alfe.getBaselineStats() != null) {
                            acsNode.setBaselineStats(alfe.getBaselineStats());
                        }

                        acsNode.setStats(new SimplifiedPerformanceStats(alfe.getStats()));

                    } else if (entityDefinition.getEntityType().equals(EntityType.BACKEND)) {
                        setupBackendNode(acsNode, entityDefinition, unresolvedBackendCallInfoMap, locations, null);
                        acsNode.setStats(new SimplifiedPerformanceStats(alfe.getStats()));
                    } else {
                        // Other entity types are logged and dropped, but they stay in
                        // visitedEntities, so later exits to them reuse that node object without
                        // adding it to the node list.
                        logger.log(Level.ALL, "Non application/backend entity found during account flowmap generation:" + entityDefinition.toString());
                        acsNode = null;
                    }

                    if (acsNode != null) {
                        nodes.add(acsNode);
                    }
                }

                // Second node pass over federated nodes; here only APPLICATION and
                // FEDERATED_APPLICATION are accepted, and backends are dropped.
                for (FederatedAccountLevelFlowMapNode flowmapNode : federatedNodes) {
                    if (flowmapNode.getIdentifier() == null) {
                        continue;
                    }

                    EntityDefinition entityDefinition = getEntityDefinition(flowmapNode.getIdentifier());

                    if (visitedEntities.containsKey(entityDefinition.toString())) {
                        continue;
                    }

                    MainDashboardNode acsNode = new MainDashboardNode(entityDefinition);
                    visitedEntities.put(entityDefinition.toString(), acsNode);

                    if (entityDefinition.getEntityType().equals(EntityType.APPLICATION) || entityDefinition.getEntityType().equals(EntityType.FEDERATED_APPLICATION)) {
                        if (!flowmapNode.isCurrentUserCanViewFlowMapEntry() && healthStatsMap.containsKey(entityDefinition.getEntityId())) {
                            healthStatsMap.remove(entityDefinition.getEntityId());
                        }

                        setupApplicationNode(flowmapNode.getFlowMapEntryName(), acsNode, healthStatsMap, locations);

                        if (useBaseline && flowmapNode.getBaselineStats() != null) {
                            acsNode.setBaselineStats(flowmapNode.getBaselineStats());
                        }

                        acsNode.setStats(new SimplifiedPerformanceStats(flowmapNode.getStats()));

                        if(entityDefinition.getEntityType().equals(EntityType.FEDERATED_APPLICATION)){
                            // The remote entity id is resolved through federation metadata; the
                            // remote URL joins host and port, so host "ctrl" with port 8090 gives
                            // "ctrl:8090".
                            acsNode.setRemoteEntityId(getExternalEntityId(entityDefinition.getEntityId()));
                            acsNode.setIsExternalEntity(true);
                            acsNode.setRemoteUrl(flowmapNode.getExternalControllerHostname()+ ":" + flowmapNode.getExternalControllerPort() );
                            // The cast assumes every federated application identifier is a
                            // FederatedTransactionFlowItemIdentifier.
                            acsNode.setAccountName(((FederatedTransactionFlowItemIdentifier)flowmapNode.getIdentifier()).getAccountName());

                        }

                    } else {
                        logger.log(Level.ALL, "Non application/backend entity found during account flowmap generation:" + entityDefinition.toString());
                        acsNode = null;
                    }

                    if (acsNode != null) {
                        nodes.add(acsNode);
                    }
                }

                // The edge passes run after both node passes so that application targets already
                // exist in visitedEntities; entries with neither exit stats nor thread stats add
                // no edges.
                for (AccountLevelFlowMapEntry alfe : flowMapEntries) {

                    if ((alfe.getExitStats() == null || alfe.getExitStats().length <= 0) && (alfe.getThreadStats() == null || alfe.getThreadStats().length <= 0)) {
                        continue;
                    }


                    EntityDefinition fromNodeEntityDefinition = getEntityDefinition(alfe.getIdentifier());

                    if(alfe.getExitStats() != null && alfe.getExitStats().length > 0) {
                        // With forceSetAsync false, each edge's async flag comes from whether its
                        // exit point call is synchronous.
                        processExitStats(alfe.getExitStats(), visitedEntities, useBaseline, unresolvedBackendCallInfoMap, healthStatsMap, edgeHashMap, fromNodeEntityDefinition, locations, nodes, false);
                    }

                    if (alfe.getThreadStats() != null && alfe.getThreadStats().length > 0) {
                        // Exits nested under thread stats are attributed to this same source
                        // entity and are always marked async.
                        processThreadStats(alfe.getThreadStats(), visitedEntities, useBaseline, unresolvedBackendCallInfoMap, healthStatsMap, edgeHashMap, fromNodeEntityDefinition, locations, nodes);
                    }

                }

                // Federated nodes contribute edges only from their exit stats collection; they
                // carry no thread stats here.
                for (FederatedAccountLevelFlowMapNode flowMapNode : federatedNodes) {

                    Collection<ApplicationComponentExitStats> exitStats = flowMapNode.getExitStats();
                    if (CollectionUtils.isEmpty(exitStats)) {
                        continue;
                    }
                    EntityDefinition fromNodeEntityDefinition = getEntityDefinition(flowMapNode.getIdentifier());
                    ApplicationComponentExitStats[] exitStatArray = exitStats.toArray(new ApplicationComponentExitStats[exitStats.size()]);
                    processExitStats(exitStatArray, visitedEntities, useBaseline, unresolvedBackendCallInfoMap, healthStatsMap, edgeHashMap, fromNodeEntityDefinition, locations, nodes, false);
                }
            }
        }


        // Runs after all passes so that backend nodes added during exit processing also get their
        // live tier count.
        for (MainDashboardNode node : nodes) {
            this.setupLiveTierNodeCount(node, timeRangeSpecifier);
        }


        // Edges are added in the hash map's iteration order, which has no defined sequence.
        rtn.getEdges().addAll(edgeHashMap.values());

        rtn.setNodes(nodes);


        // Yields an empty string when there are no federated nodes, so no asynchronous federated
        // health fetch is started.
        rtn.setAsyncFetchingSession(getFederatedAsyncSession(performanceDetails, timeRangeString));

        rtn.verifyConstraints();

        return rtn;
    }


    /**
     * Recursive walk of nested thread stats; exits at any depth are processed with the original
     * source entity and forceSetAsync true, so recursion depth equals the nesting depth of the
     * stats.
     */
    protected void processThreadStats(ApplicationComponentThreadStats[] threadStats, HashMap<String, MainDashboardNode> visitedEntities, boolean useBaseline, HashMap<Long, UnresolvedBackendCallInfo> unresolvedBackendCallInfoMap, HashMap<Long, ApplicationPerformanceSummary> appHealthStatsMap, HashMap<String, MainDashboardEdge> edgeHashMap, EntityDefinition fromNodeEntityDefinition, HashMap<String, FlowViewMember> locations, ArrayList<MainDashboardNode> nodes) {
        for (ApplicationComponentThreadStats acts : threadStats) {

            if (acts.getExitStats() != null && acts.getExitStats().length > 0) {
                processExitStats(acts.getExitStats(), visitedEntities, useBaseline, unresolvedBackendCallInfoMap, appHealthStatsMap, edgeHashMap, fromNodeEntityDefinition, locations, nodes, true);
            }

            if (acts.getThreadStats() != null && acts.getThreadStats().length > 0) {
                processThreadStats(acts.getThreadStats(), visitedEntities, useBaseline, unresolvedBackendCallInfoMap, appHealthStatsMap, edgeHashMap, fromNodeEntityDefinition, locations, nodes);
            }

        }
    }

    /**
     * For each exit, finds or creates the target node, then finds or creates the edge from the
     * source and appends that exit's stats to it. A new backend target is set up and appended to
     * the node list. A new target of any other type is logged and recorded, but it is not added to
     * the list.
     */
    protected void processExitStats(ApplicationComponentExitStats[] exitStats, HashMap<String, MainDashboardNode> visitedEntities, boolean useBaseline, HashMap<Long, UnresolvedBackendCallInfo> unresolvedBackendCallInfoMap, HashMap<Long, ApplicationPerformanceSummary> appHealthStatsMap, HashMap<String, MainDashboardEdge> edgeHashMap, EntityDefinition fromNodeEntityDefinition, HashMap<String, FlowViewMember> locations, ArrayList<MainDashboardNode> nodes, boolean forceSetAsync) {
        for (ApplicationComponentExitStats aces : exitStats) {

            EntityDefinition toNodeEntityDefinition = getEntityDefinition(aces.getIdentifier());

            MainDashboardNode visitedToNode = visitedEntities.get(toNodeEntityDefinition.toString());
            if (visitedToNode == null) {
                visitedToNode = new MainDashboardNode(toNodeEntityDefinition);
                visitedEntities.put(toNodeEntityDefinition.toString(), visitedToNode);
                // A new target node takes its stats from the first exit that reaches it; later
                // exits only append, and only for backends.
                visitedToNode.setStats(new SimplifiedPerformanceStats(aces.getStats()));

                if (useBaseline && aces.getBaselineStats() != null) {
                    visitedToNode.setBaselineStats(aces.getBaselineStats());
                }

                // The non-backend node stays in visitedEntities even though it is not added to
                // nodes, and the edge to it is still created below.
                if (!toNodeEntityDefinition.getEntityType().equals(EntityType.BACKEND)) {
                    logger.log(Level.ALL, "Non-backend exit call found found on application (Account flowmap): " + fromNodeEntityDefinition.toString());
                } else {
                    setupBackendNode(visitedToNode, toNodeEntityDefinition, unresolvedBackendCallInfoMap, locations, null);
                    nodes.add(visitedToNode);
                }
            } else {
                // The node stores its entity type as a string, hence the comparison with the
                // enum's name; application targets found here do not accumulate exit stats.
                if (visitedToNode.getEntityType().equals(EntityType.BACKEND.name()) && aces.getStats() != null) {
                    visitedToNode.getStats().appendStats(aces.getStats());
                }
            }

            // Edge endpoints use the same string keys as visitedEntities, so edges and nodes match
            // by entity.
            String fromNodeId = fromNodeEntityDefinition.toString();
            String toNodeId = toNodeEntityDefinition.toString();

            String edgeHash = createEdgeHash(fromNodeId, toNodeId);

            MainDashboardEdge edge = edgeHashMap.get(edgeHash);
            if (edge == null) {
                edge = new MainDashboardEdge(fromNodeEntityDefinition, toNodeEntityDefinition);

                edgeHashMap.put(edgeHash, edge);
            }

            // Baseline stats accumulate as one list element per exit, not as a merged value.
            if (useBaseline && aces.getBaselineStats() != null) {
                edge.getBaselineStats().add(aces.getBaselineStats());
            }
            // Async is true when forced; otherwise it is the inverse of isSynchronous. For
            // example, a synchronous call reached through thread stats is still recorded as async.
            edge.getStats().add(new EdgePerformanceStats(aces.getStats(), aces.getExitPointCall(), (forceSetAsync ? true : !aces.getExitPointCall().isSynchronous())));
        }
    }

    private IFederationEntityMetadataManagerInternal getFederationEntityMetadataManager() {
        // The metadata manager is fetched from the injector on every call; nothing is cached in a
        // field.
        return AdInjector.getGuiceClass(IFederationEntityMetadataManagerInternal.class);
    }

    /**
     * Given the local id of a federated application in a flow map, return the id of the real remote entity.
     * @param id the local id of the federated application.
     */
    private long getExternalEntityId(long id) throws ServerException {
        // The remote id is stored as a string and parsed as a long, so a non-numeric value throws
        // NumberFormatException.
        FederationResolvedExternalMetadata externalMetadata = getFederationEntityMetadataManager().findExternalEntityMetadataById(id);
        return Long.parseLong(externalMetadata.getFederatedEntityId());
    }

    //The method is called only when a flow map is requested
    private String getFederatedAsyncSession(AccountPerformanceDetails apd, String timeRangeString) throws ServerException {
        if (apd != null) {
            // Local ids come from every local entry that has an identifier, whatever its entity
            // type.
            List<Long> localAppIds = new ArrayList<Long>();
            List<Long> federatedAppIds = new ArrayList<Long>();
            if (apd.getAccountFlowMapEntries() != null) {
                for (AccountLevelFlowMapEntry entry : apd.getAccountFlowMapEntries()) {
                    if (entry.getIdentifier() != null) {
                        localAppIds.add(entry.getIdentifier().getEntityId());
                    }
                }
            }
            if (apd.getFederatedAccountLevelFlowMapNodes() != null) {
                for (FederatedAccountLevelFlowMapNode entry : apd.getFederatedAccountLevelFlowMapNodes()) {
                    if (entry.getIdentifier() != null) {
                        federatedAppIds.add(entry.getIdentifier().getEntityId());
                    }
                }
            }

            // A session is started only when at least one federated node exists; the local ids are
            // sent along with it.
            if (federatedAppIds.size() > 0) {
                // The raw time-range string is parsed again here with TimeRangeUtil instead of
                // reusing the specifier built in the endpoint.
                TimeRangeSpecifier timeRangeSpecifier = TimeRangeUtil.convertAndCheckTimeRangeSpecifier(timeRangeString);
                IAsyncFederatedEntityHealthFetcher federatedTierHealthFetcher = ApmServiceLocator.getFederatedTierHealthFetcher();
                return federatedTierHealthFetcher.startAccountFlowMapFetchingSession(localAppIds,federatedAppIds, timeRangeSpecifier);
            }

        }
        // Empty string when the details are null or there are no federated nodes.
        return "";
    }
}
