/*
 * Serves the flow map of a single business transaction over REST. getBusinessTransactionFlowMap
 * fetches the transaction's performance details and flow-view preferences and hands them to the
 * inherited createBTFlowGraph. It then names the graph after the transaction and attaches a
 * session id from getFederatedAsyncSession. That helper groups, per federated application, the
 * tier ids linked to it through exit points and starts one asynchronous health-fetch session for
 * them. Unlike the application service, it keeps no load-time cache and makes no large-map check.
 */
package com.appdynamics.ui.controllerWeb.services.apm.dashboards;

import com.appdynamics.ui.api.apm.component.ComponentFlowmapHealthUiService;
import com.appdynamics.ui.apm.impl.component.ComponentFlowmapHealthUiServiceImpl;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTFederatedAppExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAppBTFlowMapAppEntry;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.flowmap.BTFlowMapService;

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

@Path("btFlowMapUiService")
@UiCodeGen
public class BTFlowmapUiService extends BTFlowmapUiServiceBase {

    private static Logger logger = Logger.getLogger(BTFlowmapUiService.class.getName());

    /**
     * A negative baselineId turns baseline comparison off. Exceptions from the data fetch are not
     * caught here, so they propagate to the caller.
     */
    @GET
    @Path("businessTransaction/{businessTransactionId}")
    @Produces(MediaType.APPLICATION_JSON)
    public MainDashboardGraph getBusinessTransactionFlowMap(@PathParam("businessTransactionId") long businessTransactionId,
                                                            @QueryParam("applicationId") long applicationId,
                                                            @QueryParam("time-range") String timeRangeString,
                                                            @QueryParam("mapId") long mapId,
                                                            @QueryParam("baselineId") long baselineId) throws ServerException {
        BTFlowMapService btFlowMapService = this.getUIServiceLocator().getBTFlowMapService();
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRangeString);

        boolean useBaseline = baselineId >= 0;
        BusinessTransactionObjectPerformanceDetails btpd = btFlowMapService.getBusinessTransactionObjectFlowMapData(businessTransactionId, useBaseline, baselineId, timeRangeSpecifier);
        EntityDefinition flowmapEntity = new EntityDefinition();
        flowmapEntity.setEntityId(businessTransactionId);
        flowmapEntity.setEntityType(EntityType.BUSINESS_TRANSACTION);
        UserPreference flowPrefData = this.getFlowmapPrefData(flowmapEntity, mapId, false);
        MainDashboardGraph rtn = this.createBTFlowGraph(btpd, businessTransactionId, flowPrefData, applicationId, timeRangeSpecifier, baselineId, null, null);

        // The graph takes its name from the business transaction, not from the application passed
        // in as applicationId.
        rtn.setName(this.getBusinessTransactionById(businessTransactionId).getName());
        rtn.setAsyncFetchingSession(this.getFederatedAsyncSession(btpd, timeRangeString));

        return rtn;
    }

    /**
     * Returns an empty string when btpd is null or when no federated application is found;
     * otherwise it returns the id of the new session.
     */
    private String getFederatedAsyncSession(BusinessTransactionObjectPerformanceDetails btpd, String timeRangeString) throws ServerException {
        if (btpd != null) {
            Map<Long, List<Long>> appToTierIds = new HashMap<Long, List<Long>>();
            if (btpd.getComponentStats() != null) {
                for (BTComponentStats btComponentStats : btpd.getComponentStats()) {
                    // Downstream case: for each exit point that calls a federated application, the
                    // id of the calling component is appended under that application's id.
                    for (BTExitPointStats btExitPointStats : btComponentStats.getExitPointStats()) {
                        if (btExitPointStats instanceof BTFederatedAppExitPointStats) {
                            long appId = ((BTFederatedAppExitPointStats) btExitPointStats).getIdentifier().getEntityId();
                            if (appToTierIds.containsKey(appId)) {
                                // A key that maps to null gets a fresh list before the append,
                                // which avoids a NullPointerException on add.
                                if (appToTierIds.get(appId) == null) {
                                    appToTierIds.put(appId, new ArrayList<Long>());
                                }
                                appToTierIds.get(appId).add(btComponentStats.getIdentifier().getComponentId());
                            } else {
                                List<Long> tierIds = new ArrayList<Long>();
                                tierIds.add(btComponentStats.getIdentifier().getComponentId());
                                appToTierIds.put(appId, tierIds);
                            }
                        }
                    }
                }
            }

            if (btpd.getFederatedUpstreamApplicationStats() != null) {
                // Upstream case: every exit point of an upstream federated application is recorded
                // under that application's id, by its called component id and with no type filter.
                // Two exits to component 3 from application 7 give 7 → [3, 3].
                for (FederatedAppBTFlowMapAppEntry federatedAppBTFlowMapAppEntry : btpd.getFederatedUpstreamApplicationStats()) {
                    long appId = federatedAppBTFlowMapAppEntry.getIdentifier().getEntityId();
                    for (BTExitPointStats btExitPointStats : federatedAppBTFlowMapAppEntry.getExitPointStats()) {
                        if (appToTierIds.containsKey(appId)) {
                            if (appToTierIds.get(appId) == null) {
                                appToTierIds.put(appId, new ArrayList<Long>());
                            }
                            appToTierIds.get(appId).add(btExitPointStats.getCalledItemIdentifier().getComponentId());
                        } else {
                            List<Long> tierIds = new ArrayList<Long>();
                            tierIds.add(btExitPointStats.getCalledItemIdentifier().getComponentId());
                            appToTierIds.put(appId, tierIds);
                        }
                    }
                }
            }

            // A session is started only when at least one federated application was collected.
            if (appToTierIds.size() > 0) {
                ComponentFlowmapHealthUiService healthUiService = new ComponentFlowmapHealthUiServiceImpl();
                return healthUiService.startAsyncFetchingSession(appToTierIds, timeRangeString);
            }
        }
        return "";
    }
}
