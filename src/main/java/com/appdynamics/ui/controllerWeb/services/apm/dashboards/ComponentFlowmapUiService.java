/*
 * Answers a GET request with a JSON flow-map graph centred on one tier for a parsed time range. It
 * fetches the tier's performance details and reads the saved flow-view preference for layout. The
 * inherited generateGraph builds the nodes and edges, and the stats availability, baseline
 * details, tier name and properties are then copied onto the result. It also scans the same
 * details for calls to or from federated applications and builds a map of application id to tier
 * ids. When that map is not empty, it starts an asynchronous fetching session whose id goes into
 * the response; otherwise the session id is an empty string.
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

@Path("componentFlowMapUiService")
@UiCodeGen
@TSCodeGen(exclude = true)
public class ComponentFlowmapUiService extends AppPerformanceFlowmapBase {

    private static Logger logger = Logger.getLogger(ComponentFlowmapUiService.class.getName());

    @GET
    @Path("component/{componentId}")
    @Produces(MediaType.APPLICATION_JSON)
    public MainDashboardGraph getComponentFlowMap(
            @PathParam("componentId") long componentId,
            @QueryParam("time-range") String timeRangeString,
            @QueryParam("mapId") long mapId,
            @QueryParam("baselineId") long baselineId
    ) throws ServerException {

        TierFlowMapService tierFlowMapService = getUIServiceLocator().getTierFlowMapService();

        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRangeString);

        // As in the backend view, a negative baselineId disables baseline comparison, and 0 or
        // above enables it.
        boolean useBaseline = (baselineId >= (long) 0);
        ApplicationPerformanceDetails apd = tierFlowMapService.getTierFlowMapData(
                new TransactionFlowItemIdentifier(componentId),
                useBaseline,
                baselineId,
                timeRangeSpecifier
        );

        EntityDefinition componentEntity = new EntityDefinition(EntityType.APPLICATION_COMPONENT, componentId);

        UserPreference flowPrefData = getFlowmapPrefData(componentEntity, mapId, true);
        FlowMapGraphProperties flowMapGraphProperties =
                new FlowMapGraphProperties(componentEntity, flowPrefData, getCurrentUser());

        // Assumes the preference value is an HTMLFlowViewPreferenceValue; any other type raises
        // ClassCastException.
        FlowViewMember[] members = ((HTMLFlowViewPreferenceValue)flowPrefData.getValue()).getMembers();
        MainDashboardGraph rtn = generateGraph(apd, null, timeRangeSpecifier, useBaseline, members);
        rtn.setStatsAvailable(apd.isStatsAvailable());

        rtn.setComparedWithBaseline(apd.isCompareWithBaseline());
        rtn.setBaselineReasonText(apd.getBaselineDetail());
        rtn.setName(getApplicationComponentById(componentId).getName());
        rtn.setProperties(flowMapGraphProperties);
        // The session is given the raw time-range string, not the parsed specifier.
        rtn.setAsyncFetchingSession(getFederatedAsyncSession(apd, timeRangeString));
        return rtn;
    }

    /**
     * Returns an empty string when apd is null or no federated call is found, so a session is
     * started only when there are tiers to fetch metrics for.
     */
    private String getFederatedAsyncSession(ApplicationPerformanceDetails apd,
                                    String timeRangeString ) throws ServerException {
        if( apd != null) {
            Map<Long, List<Long>> appToTierIds = new HashMap<Long, List<Long>>();
            // create application to tier ids map based on the exit point  between component and federated apps
            if (apd.getComponentStats() != null) {
                // Federated exit calls are read both directly from each tier's exit stats and from
                // the exit stats nested inside its thread stats.
                for (ApplicationComponentStats componentStats : apd.getComponentStats()) {

                    for (ApplicationComponentExitStats componentExitStats : getEmptyIfNull(componentStats.getExitStats())) {
                        addTierIdsFromFederatedComponentExitCallStatsToMap(appToTierIds, componentStats, componentExitStats);
                    }
                    for (ApplicationComponentThreadStats componentThreadStats : getEmptyIfNull(componentStats.getThreadStats())) {
                        for (ApplicationComponentExitStats componentExitStats : getEmptyIfNull(componentThreadStats.getExitStats())) {
                            addTierIdsFromFederatedComponentExitCallStatsToMap(appToTierIds, componentStats, componentExitStats);
                        }
                    }
                }
            }
            // Also add federated applications direct upstream to the metric now as they are not
            // reported in above part.
            if( apd.getFederatedUpstreamApplicationStats() != null) {
                for( FederatedAppFlowMapAppEntry federatedAppFlowMapAppEntry: apd.getFederatedUpstreamApplicationStats()) {
                    // For upstream federated apps, the key is the upstream app's id and each value
                    // is the tier id that its exit calls reach. This is the reverse of the
                    // downstream case, where the calling tier is stored.
                    long appId  = federatedAppFlowMapAppEntry.getIdentifier().getEntityId();
                    for( ApplicationComponentExitStats componentExitStats : getEmptyIfNull(federatedAppFlowMapAppEntry.getExitStats())) {
                        // A key that is present with a null value gets a fresh list. Repeats are
                        // kept, so two exit calls from upstream app 3 into tier 7 give {3: [7,
                        // 7]}.
                        if (appToTierIds.containsKey(appId)) {
                            if (appToTierIds.get(appId) == null) {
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
            if( appToTierIds.size() > 0) {
                // Find the upstream tier for each downstream federated app in current tier and
                // pass tier Ids down to UI for fetching metrics.
                ComponentFlowmapHealthUiService healthUiService = new ComponentFlowmapHealthUiServiceImpl();
                // Invoke controller api to get federated metrics and get the session Id.
                return healthUiService.startAsyncFetchingSession(appToTierIds, timeRangeString);
            } else {
                return "";
            }
        }
        return "";
    }

    private void addTierIdsFromFederatedComponentExitCallStatsToMap( Map<Long,List<Long>> appToTierIds,
                ApplicationComponentStats componentStats,
                ApplicationComponentExitStats componentExitStats){

        // Only federated-app exit calls count. The key is the called app's id and the calling
        // tier's id is appended to its list, so tiers 4 and 9 calling app 2 give {2: [4, 9]}.
        if( componentExitStats instanceof ApplicationComponentFederatedAppExitCallStats ) {
                long appId = componentExitStats.getIdentifier().getEntityId();
                if (appToTierIds.containsKey(appId)) {
                    if (appToTierIds.get(appId) == null) {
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
