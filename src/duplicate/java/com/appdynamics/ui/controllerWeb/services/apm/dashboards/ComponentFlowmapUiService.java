/*
 * Serves, over a REST GET, a JSON flow map graph for one application component. It fetches tier
 * flow map performance data for the requested time range, optionally compared with a baseline. It
 * loads the user's flow map preference for the component and map id and builds the graph with the
 * inherited generateGraph. It then scans the same performance data for calls to and from federated
 * applications and collects a map from federated application id to tier ids. When that map is
 * non-empty it starts an asynchronous health fetching session, and the session value is returned
 * inside the graph; otherwise that value is an empty string.
 */
package com.appdynamics.ui.controllerWeb.services.apm.dashboards;

import com.appdynamics.apm.flowmap.api.TierFlowMapService;
import com.appdynamics.ui.api.apm.component.ComponentFlowmapHealthUiService;
import com.appdynamics.ui.apm.impl.component.ComponentFlowmapHealthUiServiceImpl;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.d3.FlowMapGraphProperties;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewMember;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.HTMLFlowViewPreferenceValue;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentExitStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentFederatedAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentThreadStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAppFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * 
 * Component Flowmap UI Service
 *
 */
@Path("componentFlowMapUiService")
@UiCodeGen
@TSCodeGen(exclude=true)
public class ComponentFlowmapUiService extends AppPerformanceFlowmapBase {

    private static Logger logger = Logger.getLogger(ComponentFlowmapUiService.class.getName());
    
    /**
     * The mapId picks which saved flow map preference is loaded for the component, and baselineId
     * doubles as a switch for baseline comparison.
     */
    @GET
    @Path("component/{componentId}")
    @Produces(MediaType.APPLICATION_JSON)
    public MainDashboardGraph getComponentFlowMap(@PathParam("componentId") long componentId,
                                                  @QueryParam("time-range") String timeRangeString,
                                                  @QueryParam("mapId") long mapId,
                                                  @QueryParam("baselineId") long baselineId) throws ServerException {
        TierFlowMapService tierFlowMapService = getUIServiceLocator().getTierFlowMapService();
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRangeString);
        // A negative baselineId turns baseline comparison off: -1 gives useBaseline false, while 0
        // or 12 compares against that baseline.
        boolean useBaseline = baselineId >= 0;
        ApplicationPerformanceDetails apd = tierFlowMapService.getTierFlowMapData(new TransactionFlowItemIdentifier(componentId), useBaseline, baselineId, timeRangeSpecifier);

        EntityDefinition componentEntity = new EntityDefinition(EntityType.APPLICATION_COMPONENT, componentId);
        UserPreference flowPrefData = getFlowmapPrefData(componentEntity, mapId, true);
        FlowMapGraphProperties flowMapGraphProperties = new FlowMapGraphProperties(componentEntity, flowPrefData, getCurrentUser());
        // The cast requires the stored preference value to be an HTMLFlowViewPreferenceValue; any
        // other value type throws ClassCastException here.
        FlowViewMember[] members = ((HTMLFlowViewPreferenceValue) flowPrefData.getValue()).getMembers();
        // Passing the saved members lets the generated graph follow the user's stored layout for
        // this map.
        MainDashboardGraph rtn = generateGraph(apd, null, timeRangeSpecifier, useBaseline, members);

        rtn.setStatsAvailable(apd.isStatsAvailable());
        rtn.setComparedWithBaseline(apd.isCompareWithBaseline());
        rtn.setBaselineReasonText(apd.getBaselineDetail());
        rtn.setName(getApplicationComponentById(componentId).getName());
        rtn.setProperties(flowMapGraphProperties);
        // The raw time-range string, not the parsed specifier, is handed on, so the async session
        // receives exactly what the client sent.
        rtn.setAsyncFetchingSession(getFederatedAsyncSession(apd, timeRangeString));

        return rtn;
    }

    /**
     * Builds the federated application to tier id map from both outgoing and upstream federated
     * calls. It returns an empty string when apd is null or when no federated call is found.
     */
    private String getFederatedAsyncSession(ApplicationPerformanceDetails apd, String timeRangeString) throws ServerException {
        if(apd != null) {
            Map<Long, List<Long>> appToTierIds = new HashMap<Long, List<Long>>();

            // Gather all the federated tier id for each app id
            if(apd.getComponentStats() != null) {
                // Each component is checked twice: once for its direct exit stats and once for the
                // exit stats under each of its threads. getEmptyIfNull lets null lists act as
                // empty ones.
                for(ApplicationComponentStats componentStats : apd.getComponentStats()) {
                    for(ApplicationComponentExitStats componentExitStats : getEmptyIfNull(componentStats.getExitStats())) {
                        addTierIdsFromFederatedComponentExitCallStatsToMap(appToTierIds, componentStats,componentExitStats);
                    }
                    for(ApplicationComponentThreadStats componentThreadStats : getEmptyIfNull(componentStats.getThreadStats())){
                        for(ApplicationComponentExitStats componentExitStats : getEmptyIfNull(componentThreadStats.getExitStats())){
                            // Thread-level exits are credited to the owning component's id, not to
                            // the thread.
                            addTierIdsFromFederatedComponentExitCallStatsToMap(appToTierIds, componentStats,componentExitStats);
                        }
                    }
                }
            }

            // For upstream federated apps, the key is the entry's own entity id and each value is
            // the component id on one of its exit stats.
            if(apd.getFederatedUpstreamApplicationStats() != null){
                for(FederatedAppFlowMapAppEntry federatedAppFlowMapAppEntry : apd.getFederatedUpstreamApplicationStats()){
                    long appId = federatedAppFlowMapAppEntry.getIdentifier().getEntityId();
                    for(ApplicationComponentExitStats componentExitStats : getEmptyIfNull(federatedAppFlowMapAppEntry.getExitStats())){
                        // Duplicates are not removed: two exits from app 3 to tier 7 leave the map
                        // as {3: [7, 7]}. The null check covers a key that is present but mapped
                        // to null.
                        if (appToTierIds.containsKey(appId)) {
                            if(appToTierIds.get(appId) == null) {
                                appToTierIds.put(appId, new ArrayList<Long>());
                            }
                            appToTierIds.get(appId).add(componentExitStats.getIdentifier().getComponentId());
                        } else {
                            List<Long> tierIds = new ArrayList<Long>();
                            tierIds.add(componentExitStats.getIdentifier().getComponentId());
                            appToTierIds.put(appId, tierIds);
                        }
                    }
                }
            }
            // A session is started only when at least one federated application was found.
            if (appToTierIds.size() > 0) {
                // A fresh service instance is created for every request rather than shared.
                ComponentFlowmapHealthUiService healthUiService = new ComponentFlowmapHealthUiServiceImpl();
                return healthUiService.startAsyncFetchingSession(appToTierIds, timeRangeString);
            }
        }
        return "";
    }

    /**
     * Only exits of type ApplicationComponentFederatedAppExitCallStats count. The app id comes
     * from the exit's entity id, and the tier id comes from the calling component, so a component
     * with exits to apps 4 and 9 adds its id under both keys.
     */
    private void addTierIdsFromFederatedComponentExitCallStatsToMap(Map<Long, List<Long>> appToTierIds,
                                                                    ApplicationComponentStats componentStats,
                                                                    ApplicationComponentExitStats componentExitStats) {
        if(componentExitStats instanceof ApplicationComponentFederatedAppExitCallStats){
            long appId = componentExitStats.getIdentifier().getEntityId();
            // This uses the same append-or-create logic as the upstream loop, so repeated exits to
            // one app add the component id again.
            if (appToTierIds.containsKey(appId)) {
                if(appToTierIds.get(appId) == null) {
                    appToTierIds.put(appId, new ArrayList<Long>());
                }
                appToTierIds.get(appId).add(componentStats.getIdentifier().getComponentId());
            } else {
                List<Long> tierIds = new ArrayList<Long>();
                tierIds.add(componentStats.getIdentifier().getComponentId());
                appToTierIds.put(appId, tierIds);
            }
        }
    }
}
