/*
 * Serves one node's flowmap as a JSON graph. It looks up the node, parses the time range and
 * fetches the node's performance details, comparing with a baseline only when one is asked for. It
 * then loads or creates the user's flowmap preference and builds the graph from that preference's
 * members. Next it copies the stats and baseline flags, the properties and the node name onto the
 * graph. Finally it collects the node's federated-app exit calls into an application-to-tier map
 * and, if any are found, starts an async health-fetching session whose id is stored on the graph.
 */
package com.appdynamics.ui.controllerWeb.services.apm.dashboards;

import com.appdynamics.apm.flowmap.api.NodeFlowMapService;
import com.appdynamics.ui.api.apm.component.ComponentFlowmapHealthUiService;
import com.appdynamics.ui.apm.impl.component.ComponentFlowmapHealthUiServiceImpl;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.d3.FlowMapGraphProperties;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewMember;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.HTMLFlowViewPreferenceValue;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentExitStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentFederatedAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentNodeStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentThreadStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceDetails;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * Time-range parsing, node and tier lookup, preference loading and graph generation all come from
 * inherited helpers; this class adds the node query and the federated session step.
 */
@Path("nodeFlowMapUiService")
@UiCodeGen
@TSCodeGen(exclude = true)
public class NodeFlowmapUiService extends AppPerformanceFlowmapBase {
    /**
     * @param nodeId The id of the node
     * @param timeRangeString The time range in string from
     * @return The DTO for Frontend
     * @throws ServerException When the service is not successfully processed
     * @description fetch the node flowmap
     */

    @GET
    @Path("node/{nodeId}")
    @Produces("application/json")
    public MainDashboardGraph getNodeFlowMap(@PathParam("nodeId") long nodeId, @QueryParam("time-range") String timeRangeString, @QueryParam("mapId") long mapId, @QueryParam("baselineId") long baselineId) throws ServerException {
        NodeFlowMapService nodeFlowMapService = getUIServiceLocator().getNodeFlowMapService();
        final ApplicationComponentNode node = getApplicationComponentNodeById(nodeId);
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRangeString);

        // A negative baselineId such as -1 turns baseline comparison off, while 0 or any larger id
        // enables it and is passed on with the id.
        boolean useBaseline = baselineId >= 0;

        ApplicationPerformanceDetails npd = nodeFlowMapService.getNodeFlowMapData(nodeId, useBaseline, baselineId, timeRangeSpecifier);

        // The same node entity keys the preference lookup and the graph properties, so both refer
        // to this node.
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId);

        //get or create default user pref
        UserPreference flowPrefData = this.getFlowmapPrefData(entityDefinition, mapId, true);

        //for node, the global filter does not get used, but keeping for consistency
        //Also, we pass the user pref because we default all filters off for node
        FlowMapGraphProperties flowMapGraphProperties = new FlowMapGraphProperties(entityDefinition, flowPrefData, getCurrentUser());

        //get the members
        FlowViewMember[] members = ((HTMLFlowViewPreferenceValue)flowPrefData.getValue()).getMembers();

        // The members from the preference decide which items appear, and the second argument is
        // passed as null here.
        MainDashboardGraph rtn = generateGraph(npd, null, timeRangeSpecifier, useBaseline, members);
        rtn.setStatsAvailable(npd.isStatsAvailable());
        rtn.setComparedWithBaseline(npd.isCompareWithBaseline());
        rtn.setBaselineReasonText(npd.getBaselineDetail());
        rtn.setProperties(flowMapGraphProperties);
        rtn.setName(node.getName());

        // This is set last because it needs the fetched details; it is the empty string when no
        // federated exit call was found.
        rtn.setAsyncFetchingSession(getFederatedAsyncSession(npd, timeRangeString));
        return rtn;
    }


    /**
     * @description : getFederatedAsyncSession
     * @param npd ApplicationPerformanceDetails
     * @param timeRangeString the time Range String
     * @return sessionGuid
     */
    private String getFederatedAsyncSession(ApplicationPerformanceDetails npd, String timeRangeString) throws ServerException {
        // A null details object skips all collection and returns the empty string.
        if(npd != null){
            Map<Long, List<Long>> appToTierIds = new HashMap<>();
            if(npd.getComponentNodeStats() != null){
                ApplicationComponentNodeStats nodeStats = npd.getComponentNodeStats();
                // getEmptyIfNull lets a missing exit-stats collection be skipped without a null
                // check.
                for(ApplicationComponentExitStats componentExitStats : getEmptyIfNull(nodeStats.getExitStats())){
                    this.addTierIdFromComponentExitStatsToMap(appToTierIds, nodeStats, componentExitStats);
                }

                // Exit calls made inside each thread are folded into the same map as the
                // node-level ones. If two matching exit stats point to app 7, the tier id is added
                // twice, giving app 7 -> [t, t].
                for(ApplicationComponentThreadStats componentThreadStats: getEmptyIfNull(nodeStats.getThreadStats())){
                    for (ApplicationComponentExitStats componentExitStats : getEmptyIfNull(componentThreadStats.getExitStats())){
                        this.addTierIdFromComponentExitStatsToMap(appToTierIds, nodeStats, componentExitStats);
                    }
                }
            }

            // A session starts only when at least one federated application was recorded.
            if(appToTierIds.size() > 0){
                // A new ComponentFlowmapHealthUiServiceImpl is built on each call instead of being
                // taken from the service locator.
                ComponentFlowmapHealthUiService healthUiService = new ComponentFlowmapHealthUiServiceImpl();
                return healthUiService.startAsyncFetchingSession(appToTierIds, timeRangeString);
            }
        }

        return "";
    }

    /**
     * @description : add the TierId From ComponentExitStats To Map
     * @param appToTierIds the map
     * @param nodeStats the nodeStats
     * @param componentExitStats the componentExitStats
     */
    private void addTierIdFromComponentExitStatsToMap(Map<Long, List<Long>> appToTierIds, ApplicationComponentNodeStats nodeStats, ApplicationComponentExitStats componentExitStats) throws ServerException {
        // Only federated-app exit call stats that carry an identifier contribute, and that
        // identifier's entity id is the remote application id.
        if(componentExitStats instanceof ApplicationComponentFederatedAppExitCallStats &&
                componentExitStats != null && componentExitStats.getIdentifier() != null){
            //get the appId
            long appId = componentExitStats.getIdentifier().getEntityId();

            // An existing key whose value is null gets an empty list before anything is appended.
            if(appToTierIds.containsKey(appId)){
                if(appToTierIds.get(appId) == null){
                    appToTierIds.put(appId, new ArrayList<Long>());
                }

                //get the tierId from nodeId
                ApplicationComponent tier = this.getApplicationComponentByNodeId(nodeStats.getNodeId());
                if(tier != null){
                    appToTierIds.get(appId).add(tier.getId());
                }

            } else {
                // On first sight of an app a new list is stored. If the tier lookup returns null,
                // the app is still recorded with an empty list, and that alone is enough to start
                // a session.
                List<Long> tierIds = new ArrayList<>();

                //get the tierId from nodeId
                ApplicationComponent tier = this.getApplicationComponentByNodeId(nodeStats.getNodeId());
                if(tier != null){
                    tierIds.add(tier.getId());
                }

                appToTierIds.put(appId, tierIds

                );
            }
        }
    }
}
