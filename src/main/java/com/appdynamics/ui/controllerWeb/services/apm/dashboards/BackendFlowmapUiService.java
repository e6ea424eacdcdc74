/*
 * Answers a GET request with a JSON flow-map graph centred on one backend for a parsed time range,
 * built from the performance details that the backend flow-map service returns. When component
 * stats are present, it first gathers every referenced id and loads unresolved-backend call infos,
 * tiers with their health stats, and application summaries into lookup maps, so later steps read
 * them from memory. A first pass makes one node per tier. A second pass adds each originator of
 * exit or thread calls and hands its calls to the inherited processExitAndThreadStats, which
 * shares the visited-entity map, the node list and the edge map. The graph is then finished with
 * live node counts, layout properties and a constraint check.
 */
package com.appdynamics.ui.controllerWeb.services.apm.dashboards;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.apm.flowmap.api.BackendFlowMapService;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.d3.FlowMapGraphProperties;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardEdge;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardNode;
import com.appdynamics.ui.controllerWeb.dto.stats.SimplifiedPerformanceStats;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewMember;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.HTMLFlowViewPreferenceValue;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IHealthMetricsManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.ArrayUtils;

@Path("backendFlowMapUiService")
@UiCodeGen
public class BackendFlowmapUiService extends AFlowMapUiService {

    private static Logger logger = Logger.getLogger(BackendFlowmapUiService.class.getName());

    /**
     * Each request builds the graph from scratch. With no flow data the graph still carries the
     * backend's display name and layout properties, but no nodes or edges.
     */
    @GET
    @Path("backend/{backendId}")
    @Produces(MediaType.APPLICATION_JSON)
    public MainDashboardGraph getBackendFlowMap(
            @PathParam("backendId") long backendId,
            @QueryParam("time-range") String timeRangeString,
            @QueryParam("mapId") long mapId,
            @QueryParam("baselineId") long baselineId
    ) throws ServerException {

        IHealthMetricsManager healthMetricsManager = getUIServiceLocator().getHealthMetricManager();
        getUIServiceLocator().getBusinessTransactionManager();
        BtService btService = getUIServiceLocator().getBtService();
        BackendFlowMapService backendFlowmapUiService = getUIServiceLocator().getBackendFlowMapService();
        IApplicationComponentManager applicationComponentManager = getUIServiceLocator().getApplicationComponentManager();

        MainDashboardGraph rtn = new MainDashboardGraph();

        // setup time range
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRangeString);

        // A negative baselineId turns baseline comparison off: -1 gives false, while 0 or any
        // positive id gives true and is passed on together with the id.
        boolean useBaseline = (baselineId >= (long) 0);
        // The backend is wrapped as a non-component flow item identifier. The result may be null,
        // and the code checks for that before each use.
        ApplicationPerformanceDetails apd = backendFlowmapUiService.getBackendFlowMapData(
                new TransactionFlowItemIdentifier(backendId, false),
                useBaseline,
                baselineId,
                timeRangeSpecifier
        );

        if (apd != null) {
            rtn.setStatsAvailable(apd.isStatsAvailable());

            rtn.setComparedWithBaseline(apd.isCompareWithBaseline());
            rtn.setBaselineReasonText(apd.getBaselineDetail());
        }

        // The display name comes from a separate lookup of the backend's own call info and does
        // not depend on the flow data.
        rtn.setName(getUnresolvedBackendCallInfoById(backendId).getDisplayName());
        EntityDefinition backendEntity = new EntityDefinition(EntityType.BACKEND, backendId);

        getUIServiceLocator().getUIManager();

        UserPreference flowPrefData = getFlowmapPrefData(backendEntity, mapId, false);

        FlowMapGraphProperties flowMapGraphProperties =
                new FlowMapGraphProperties(backendEntity, flowPrefData, getCurrentUser());
        rtn.setProperties(flowMapGraphProperties);
        // Assumes the stored preference value is an HTMLFlowViewPreferenceValue; any other value
        // type raises ClassCastException here.
        FlowViewMember[] members = ((HTMLFlowViewPreferenceValue)flowPrefData.getValue()).getMembers();

        // The member map built from the saved preference is handed to every node setup call below.
        HashMap<String, FlowViewMember> locations = getFlowmapNodeLocations(members);

        ArrayList<MainDashboardNode> nodes = new ArrayList<MainDashboardNode>();
        // Edges are collected by string key, so each key holds one edge. This map is filled only
        // through processExitAndThreadStats, and only its values reach the response.
        HashMap<String, MainDashboardEdge> edgeHashMap = new HashMap<String, MainDashboardEdge>();
        if (apd != null) {
            // Keyed by EntityDefinition.toString(), this map makes each entity a single node
            // across both passes and the edge processing; a node found here is reused instead of
            // rebuilt.
            HashMap<String, MainDashboardNode> visitedEntities = new HashMap<String, MainDashboardNode>();

            // With null or empty component stats, no lookups run and the graph ends with no nodes
            // or edges.
            if (apd.getComponentStats() != null && apd.getComponentStats().length > 0) {

                // Collects every id the flow data refers to into a FlowEntityIds, which feeds the
                // batched lookups below.
                FlowEntityIds allIds = getAllEntityIds(apd);

                HashMap<Long, UnresolvedBackendCallInfo> unresolvedBackendCallInfoMap =
                        new HashMap<Long, UnresolvedBackendCallInfo>();
                Long[] unresolvedBackendIds = allIds.unresolvedBackendIds.toArray(new Long[allIds.unresolvedBackendIds.size()]);
                // Commons Lang turns null Long entries into -1, so a list [5, null, 9] becomes [5,
                // -1, 9] instead of throwing.
                long[] unresolvedBackendIdsPrimitive = ArrayUtils.toPrimitive(unresolvedBackendIds, -1);

                // perf - optimization
                // we get unresolved backend call info for all unresolved backends here
                // and put them into a hash for later use
                // this results in one call to the server for all backends opposed to N calls for N backends
                UnresolvedBackendCallInfo[] callInfos = applicationComponentManager.
                        getUnresolvedBackendCallInfosByIdErrorsOK(unresolvedBackendIdsPrimitive);
                for (UnresolvedBackendCallInfo callInfo: callInfos) {
                    // Null entries are skipped, and for a repeated id the first call info is kept.
                    if (callInfo != null && unresolvedBackendCallInfoMap.get(callInfo.getId()) == null) {
                        unresolvedBackendCallInfoMap.put(callInfo.getId(), callInfo);
                    }
                }

                // perf - optimization
                // we get application component info for all components involved in flowmap here
                // and put them into a hash for later use
                // this results in one call to the server for all tiers opposed to N calls for N tiers
                HashMap<Long, ApplicationComponent> applicationComponentHashMap =
                        new HashMap<Long, ApplicationComponent>();
                Long[] componentIds = allIds.componentIds.toArray(new Long[allIds.componentIds.size()]);
                long[] componentIdsPrimitive = ArrayUtils.toPrimitive(componentIds, -1);
                ApplicationComponent[] applicationComponents =
                        applicationComponentManager.getApplicationComponentsById(componentIdsPrimitive);

                HashMap<Long, HealthMetricStats> tierHealthStatsMap = new HashMap<Long, HealthMetricStats>();
                // Health stats are fetched with one call per distinct tier, unlike the batched
                // tier lookup. A tier that has no stats simply gets no map entry.
                for (ApplicationComponent applicationComponent : applicationComponents) {
                    if (applicationComponent != null &&
                            applicationComponentHashMap.get(applicationComponent.getId()) == null) {
                        applicationComponentHashMap.put(applicationComponent.getId(), applicationComponent);
                        HealthMetricStats tierHealthStats = healthMetricsManager.getHealthMetricStats(
                                new EntityDefinition(EntityType.APPLICATION_COMPONENT, applicationComponent.getId()),
                                timeRangeSpecifier, true, true
                        );
                        if (tierHealthStats != null) {
                            tierHealthStatsMap.put(applicationComponent.getId(), tierHealthStats);
                        }
                    }
                }

                // we get app performance info for all apps involved in flowmap here
                // and put them into a hash for later use
                HashMap<Long, ApplicationPerformanceSummary> appSummaryMap =
                        new HashMap<Long, ApplicationPerformanceSummary>();
                // One summary call is made per entry in the application id list; a repeated id
                // overwrites its earlier entry with the newer summary.
                for (Long appToSummarize: allIds.applicationIds){
                    ApplicationPerformanceSummary summary =
                            btService.getBusinessTransactionAndNodeHealthSummary(appToSummarize, timeRangeSpecifier);
                    appSummaryMap.put(appToSummarize, summary);
                }

                // This first pass must run before the edge pass so that the edge pass finds tier
                // nodes here, already carrying baseline stats, instead of building them without
                // baseline stats.
                for (ApplicationComponentStats acs : apd.getComponentStats()) {
                    EntityDefinition entityDefinition = null;
                    // Entries without a component identifier are skipped here; backends and
                    // applications become nodes only in the edge pass, when they originate calls.
                    if (acs.getIdentifier() != null && acs.getIdentifier().isComponentIdentifier()) {
                        entityDefinition =
                                new EntityDefinition(EntityType.APPLICATION_COMPONENT, acs.getIdentifier().getComponentId());

                        ApplicationComponent applicationComponent =
                                applicationComponentHashMap.get(entityDefinition.getEntityId());

                        // If a tier appears in several entries, only the first entry's stats are
                        // used.
                        if (!visitedEntities.containsKey(entityDefinition.toString())) {
                            MainDashboardNode acsNode = new MainDashboardNode(entityDefinition);
                            visitedEntities.put(entityDefinition.toString(), acsNode);

                            setupComponentNode(applicationComponent, acsNode, tierHealthStatsMap, locations);

                            // Baseline stats are attached only when a baseline was requested and
                            // the entry has them.
                            if (useBaseline && acs.getBaselineStats() != null) {
                                acsNode.setBaselineStats(acs.getBaselineStats());
                            }
                            acsNode.setStats(new SimplifiedPerformanceStats(acs.getStats()));
                            nodes.add(acsNode);
                        }
                    }
                }

                //add all edges and their metadata
                for (ApplicationComponentStats acs : apd.getComponentStats()) {

                    // Only entries with at least one exit or thread stat produce edges; all others
                    // are ignored in this pass.
                    if ((acs.getExitStats() != null && acs.getExitStats().length > 0) ||
                            acs.getThreadStats() != null && acs.getThreadStats().length > 0) {

                        EntityDefinition fromNodeEntityDefinition = getEntityDefinition(acs.getIdentifier());
                        String fromNodeId = fromNodeEntityDefinition.toString();

                        // A tier node from the first pass is reused here. Otherwise a new node is
                        // made and given this entry's stats.
                        MainDashboardNode visitedFromNode = visitedEntities.get(fromNodeId);

                        if (visitedFromNode == null) {
                            visitedFromNode = new MainDashboardNode(fromNodeEntityDefinition);
                            visitedEntities.put(fromNodeEntityDefinition.toString(), visitedFromNode);

                            visitedFromNode.setStats(new SimplifiedPerformanceStats(acs.getStats()));

                            // set up the originating node according to its entity type
                            if (fromNodeEntityDefinition.getEntityType().
                                    equals(EntityType.APPLICATION_COMPONENT)) {
                                ApplicationComponent fromApplicationComponent =
                                        applicationComponentHashMap.get(fromNodeEntityDefinition.getEntityId());
                                setupComponentNode(fromApplicationComponent, visitedFromNode,
                                        tierHealthStatsMap, locations);
                            } else if (fromNodeEntityDefinition.getEntityType().
                                    equals(EntityType.BACKEND)) {
                                setupBackendNode(visitedFromNode, fromNodeEntityDefinition,
                                        unresolvedBackendCallInfoMap, locations, null);
                            } else if (fromNodeEntityDefinition.getEntityType().
                                    equals(EntityType.APPLICATION)) {
                                String name = (allIds.applicationIdToName.get(
                                        visitedFromNode.getIdNum()));
                                setupApplicationNode(name, visitedFromNode, appSummaryMap, locations);
                            } else {
                                logger.log(Level.ALL, "Unknown originating entity:" +
                                        fromNodeEntityDefinition.getEntityType().toString());
                            }
                            nodes.add(visitedFromNode);
                        }

                        if ((acs.getExitStats() != null && acs.getExitStats().length > 0) ||
                                (acs.getThreadStats() != null && acs.getThreadStats().length > 0)) {

                            // Hands the originator node to the inherited routine together with the
                            // shared visited map, node list and edge map. This call is the only
                            // place where edges can enter this graph.
                            processExitAndThreadStats(visitedFromNode, acs.getExitStats(),
                                    acs.getThreadStats(), visitedEntities, useBaseline, applicationComponentHashMap, unresolvedBackendCallInfoMap,
                                    tierHealthStatsMap, appSummaryMap, edgeHashMap, fromNodeEntityDefinition, locations, nodes, false);
                        }
                    }
                }
            }
        }

        // populate the live node count for applicable tiers
        for(MainDashboardNode node : nodes) {
            // Runs after both passes so that nodes added during edge processing are included.
            setupLiveTierNodeCount(node, timeRangeSpecifier);
        }

        rtn.getEdges().addAll(edgeHashMap.values());
        rtn.setNodes(nodes);
        // Marks the backend as the requested entity before the constraint check runs on the
        // finished graph.
        setRequestedEntity(rtn, backendEntity);
        rtn.verifyConstraints();

        return rtn;
    }
}
