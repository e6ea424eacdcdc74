/*
 * Serves the flowmap of one distributed snapshot, identified by its request GUID. The eventType
 * picks the data source: an empty value reads the snapshot flow map service, the
 * business-transaction analytics type queries the analytics client with the account's keys, and
 * any other value returns an empty graph. The snapshot's request segments are then fetched,
 * grouped by component id, and scanned for a first-in-chain segment from which end-user browser
 * data is derived. The business transaction's preference is loaded with its filters cleared, and
 * the inherited createBTFlowGraph builds the graph, passing the EUM data and the segment groups
 * through to the setupSnapshotData override. Afterwards federated tiers start an async health
 * session, external nodes' exit calls receive remote snapshot GUIDs, and the total elapsed time is
 * reported as a metric.
 */
package com.appdynamics.ui.controllerWeb.services.apm.snapshot;

import com.appdynamics.apm.federation.api.FederationSnapshotFetcher;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.ui.api.apm.component.ComponentFlowmapHealthUiService;
import com.appdynamics.ui.api.apm.snapshot.SnapshotRSDList;
import com.appdynamics.ui.api.apm.snapshot.SnapshotUiService;
import com.appdynamics.ui.apm.impl.ApmServiceLocator;
import com.appdynamics.ui.apm.impl.component.ComponentFlowmapHealthUiServiceImpl;
import com.appdynamics.ui.apm.impl.snapshot.SnapshotUtil;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardEdge;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardNode;
import com.appdynamics.ui.controllerWeb.dto.stats.EdgePerformanceStats;
import com.appdynamics.ui.controllerWeb.dto.stats.SimplifiedPerformanceStats;
import com.appdynamics.ui.controllerWeb.services.apm.dashboards.BTFlowmapUiServiceBase;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AccountKeysInfo;
import com.fenvetra.ee.controller.api.dto.AnalyticsIndexType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowItemFilter;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewMember;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.HTMLFlowViewPreferenceValue;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTFederatedAppExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAppBTFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionStats;
import com.fenvetra.ee.controller.api.dto.ui.EUMSnapshotData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.analytics.client.AnalyticsDataTransferClient;
import com.fenvetra.ee.controller.beans.util.ComponentId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * Exposed under the snapshotFlowmap path; graph construction is inherited from
 * BTFlowmapUiServiceBase.
 */
@Path("snapshotFlowmap")
@UiCodeGen
public class SnapshotFlowmapUiService extends BTFlowmapUiServiceBase {
    private static Logger logger = Logger.getLogger(SnapshotFlowmapUiService.class.getName());

    /**
     * @param applicationId the application id
     * @param businessTransactionId the business transaction id
     * @param requestGUID the guid
     * @param eventType the event type
     * @param timeRange the time range
     * @return MainDashboardGraph
     * @throws Exception while get distributed snapshot flow
     */
    @GET
    @Path("distributedSnapshotFlow")
    @Produces("application/json")
    public MainDashboardGraph getDistributedSnapshotFlow(@QueryParam("applicationId") long applicationId, @QueryParam("businessTransactionId") long businessTransactionId, @QueryParam("requestGUID") String requestGUID, @QueryParam("eventType") String eventType, @QueryParam("timeRange") String timeRange, @QueryParam("mapId") long mapId) throws Exception {

        // The start time is taken before any fetching so the reported metric covers the whole
        // request.
        long startTime = System.currentTimeMillis();
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRange);

        BusinessTransactionObjectPerformanceDetails btpd;
        // An empty eventType selects the regular snapshot store; the comparison with the analytics
        // index type ignores case.
        if (eventType.equals("")) {
            btpd = getUIServiceLocator().getSnapshotFlowMapService().getBtSnapshotFlowMapData(requestGUID, timeRangeSpecifier, 0);
        } else if (eventType.equalsIgnoreCase(AnalyticsIndexType.BIZ_TXN.toString())) {
            // fetch transaction flow map from analytics
            AccountKeysInfo currentAccountKeysInfo =
                getUIServiceLocator().getAccountManagerInternal().getCurrentAccountKeysInfo();
            // The global account name and access key authenticate the analytics query.
            String accountName = currentAccountKeysInfo.getGlobalAccountName();
            String accessKey = currentAccountKeysInfo.getAccessKey();

            // Invoke analytics API with the retrieved keys.
            AnalyticsDataTransferClient client = getUIServiceLocator().getAnalyticsClientProvider().getAnalyticsDataTransferClient();
            // The flow map is read from the biz_txn_v1 source for this GUID.
            btpd = client.getTransactionFlowMap(accountName, accessKey,
                "biz_txn_v1", requestGUID);
        } else {
            // Any other event type returns a blank graph without fetching segments or preferences.
            return new MainDashboardGraph();
        }

        // The filter asks for this GUID's segments together with their exit calls and properties
        // within the time range, and the controller flag caps how many rows come back.
        RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
        filter.setGuids(requestGUID);
        filter.setNeedExitCalls(true);
        filter.setNeedProps(true);
        filter.setRangeSpecifier(timeRangeSpecifier);
        int maxRows = ControllerFlags.getInstance().getMaxRSDsToFetchForSingleSnapshot();
        filter.setMaxRows(maxRows);


        SnapshotUiService snapshotUiService = getUIServiceLocator().getSnapshotUiService();
        SnapshotRSDList[] rsds = snapshotUiService.getFilteredRSDListData(filter);

        // Maps each component id to its segments, so graph nodes can find their segments by id.
        HashMap<Long, ArrayList<SnapshotRSDList>> componentToRSDHash = new HashMap<Long, ArrayList<SnapshotRSDList>>();

        EUMSnapshotData eumSnapshotData = null;

        // Each segment is grouped under its component. If several are first in chain, the last one
        // processed decides the EUM data.
        for (SnapshotRSDList rsdListItem : rsds) {
            Long id = rsdListItem.getApplicationComponentId();

            if (!componentToRSDHash.containsKey(id)) {
                componentToRSDHash.put(id, new ArrayList<SnapshotRSDList>());
            }

            componentToRSDHash.get(id).add(rsdListItem);

            if (rsdListItem.getFirstInChain()) {
                // Builds a minimal segment holding only the fields EUM extraction reads. The
                // business transaction id comes from the request, not from the list item.
                RequestSegmentData rsd = new RequestSegmentData();
                rsd.setApplicationId(rsdListItem.getApplicationId());
                rsd.setFirstInChain(rsdListItem.getFirstInChain());
                rsd.setTransactionProperties(rsdListItem.getTransactionProperties());
                rsd.setBusinessTransactionId(businessTransactionId);
                rsd.setServerStartTime(rsdListItem.getServerStartTime());


                eumSnapshotData = SnapshotUtil.getEUMSnapshotDataFromRsd(rsd);
            }
        }

        //get pref
        EntityDefinition flowmapEntity = new EntityDefinition(EntityType.BUSINESS_TRANSACTION, businessTransactionId);
        UserPreference flowPrefData = getFlowmapPrefData(flowmapEntity, mapId, false);

        //by default, never filter
        HTMLFlowViewPreferenceValue preferenceValue = (HTMLFlowViewPreferenceValue)flowPrefData.getValue();
        // Replacing all three filters with new ones keeps every application, backend and tier of
        // the snapshot visible, whatever the user had saved.
        preferenceValue.setApplicationFilter(new FlowItemFilter());
        preferenceValue.setBackendFilter(new FlowItemFilter());
        preferenceValue.setComponentFilter(new FlowItemFilter());

        //create the flow graph
        MainDashboardGraph rtn = createBTFlowGraph(btpd, (-1L), flowPrefData, applicationId, timeRangeSpecifier, (-1L), eumSnapshotData, componentToRSDHash);
        rtn.setName(requestGUID);


        //set federated app tiers into graph
        Map<Long, List<Long>> federatedTierMapping = getFederatedTierMapping(btpd);
        // The session id is the empty string when the snapshot has no federated exit calls.
        rtn.setAsyncFetchingSession(getFederatedAsyncSession(federatedTierMapping, timeRange));
        // set remote snapshot rsds
        setRemoteSnapshotRsds(rtn);

        long endTime = System.currentTimeMillis();
        // The elapsed milliseconds are reported as an averaged metric.
        AgentReportingHelper.reportAverageMetric("JVM|Snapshot|getDistributedSnapshotFlow|Total Time", endTime - startTime);

        return rtn;
    }

    /**
     * @param node MainDashboardNode
     * @param guidsMap HashMap[Long,ArrayList[SnapshotRSDList]]
     */
    protected void applyRequestGUIDs(MainDashboardNode node, HashMap<Long, ArrayList<SnapshotRSDList>> guidsMap) {
        // A node's numeric id is matched against component ids. An external entity with no match
        // borrows the first entry in the HashMap's iteration order, which is not defined, so which
        // group it gets is arbitrary when there are several.
        if (guidsMap.containsKey(node.getIdNum())) {
            ArrayList<SnapshotRSDList> list = guidsMap.get(node.getIdNum());
            node.setRequestSegmentDataItems(list.toArray(new SnapshotRSDList[list.size()]));
        } else if (node.getIsExternalEntity() && guidsMap.entrySet().iterator().hasNext()) {
            ArrayList<SnapshotRSDList> rsdList = guidsMap.entrySet().iterator().next().getValue();
            node.setRequestSegmentDataItems(rsdList.toArray(new SnapshotRSDList[rsdList.size()]));
        }
    }

    @Override
    protected void setupSnapshotData(MainDashboardGraph rtn, EUMSnapshotData eumSnapshotData, ArrayList<MainDashboardNode> nodes, HashMap<String, MainDashboardEdge> edgeHashMap, HashMap<String, FlowViewMember> locations, HashMap<Long, ArrayList<SnapshotRSDList>> componentToRSDHash) {
        // Every node is marked as on the snapshot flow, and a null map only skips attaching
        // segments.
        for (MainDashboardNode aMainDashboardNode : nodes) {
            aMainDashboardNode.setOnSnapshotFlow(true);
            if (componentToRSDHash != null) {
                applyRequestGUIDs(aMainDashboardNode, componentToRSDHash);
            }
        }

        // A browser node and its edge are added only when a first-in-chain segment produced EUM
        // data.
        if (eumSnapshotData != null) {
            // All browsers are represented by one AJAX_REQUEST entity.
            EntityDefinition browserEntity = new EntityDefinition(EntityType.AJAX_REQUEST, 1L);
            EntityDefinition startTier = null;
            MainDashboardNode startTierNode = null;

            /** Get the start tier. */
            for (MainDashboardNode node : nodes) {
                if (node.getStartComponent()) {
                    startTier = new EntityDefinition(EntityType.APPLICATION_COMPONENT, node.getIdNum());
                    startTierNode = node;
                    break;
                }
            }

            /** Add EUM node */
            MainDashboardNode eumNode = new MainDashboardNode(browserEntity);
            // The node name is the browser name, a space and its version.
            eumNode.setName(eumSnapshotData.getBrowser() + " " + eumSnapshotData.getBrowserVersion());
            // The browser node reuses the start tier's segments, so it opens the same snapshots.
            eumNode.setRequestSegmentDataItems(startTierNode.getRequestSegmentDataItems());
            eumNode.setEumSnapshotData(eumSnapshotData);
            applyPreferencesToNode(locations, browserEntity.toString(), eumNode);
            nodes.add(eumNode);

            /** We will use the data from RSD and set it into browser to start tier link. */
            MainDashboardEdge edge = new MainDashboardEdge(browserEntity, startTier);
            ArrayList<EdgePerformanceStats> edgeStats = new ArrayList<EdgePerformanceStats>();
            TransactionStats blankAsync = new TransactionStats();
            // The browser-to-tier link carries the graph's server-side total transaction time.
            TransactionStats linkStats = new TransactionStats(rtn.getTotalTransactionTime(), 0f, 1f);

            /**
             * Information from RSD does not contains BTP exit point, so we used dummy exit point and set the end point time
             * to RSD total response time.
             */
            TransactionStats browserStats = new TransactionStats(eumSnapshotData.getResponseTime() - rtn.getTotalTransactionTime(), 0f, 1f);
            eumNode.setStats(new SimplifiedPerformanceStats(browserStats, blankAsync));
            eumNode.setHasTransactionStats(true);

            // The edge is given a synthetic HTTP exit call, since segment data has no
            // business-transaction exit point.
            EdgePerformanceStats edgePerformanceStats = new EdgePerformanceStats(linkStats, blankAsync, new TransactionExitPointCall(TransactionExitPointType.HTTP.toString()), false);
            edgeStats.add(edgePerformanceStats);
            edge.setStats(edgeStats);

            /** Set edge into the map */
            String edgeHash = createEdgeHash(browserEntity.toString(), startTier.toString());
            edgeHashMap.put(edgeHash, edge);

            // Set only after browserStats is computed from the old value; with 800 ms server time
            // and 1200 ms response, the total becomes 1200.
            rtn.setTotalTransactionTime(eumSnapshotData.getResponseTime());
        }
    }

    /**
     * @description : getFederatedTierMapping
     * @param btpd the businessTransactionObjectPerformanceDetails
     * @return Map<Long, List<Long>>
     */
    private Map<Long, List<Long>> getFederatedTierMapping(BusinessTransactionObjectPerformanceDetails btpd){
        // map app to all tiers, which have federated app exit call
        // app id --> tier ids
        Map<Long, List<Long>> appToTierIds = new HashMap<>();

        if(btpd != null){
            // tiers
            if(btpd.getComponentStats() != null){
                // Each federated exit point adds its calling tier's component id, so a tier with
                // two exits to the same app appears twice in that app's list.
                for(BTComponentStats stats : btpd.getComponentStats()){
                    for(BTExitPointStats exitStats : stats.getExitPointStats()){
                        if (exitStats instanceof BTFederatedAppExitPointStats &&
                                ((BTFederatedAppExitPointStats) exitStats).getIdentifier() != null) {
                            //get the appId
                            long appId = ((BTFederatedAppExitPointStats) exitStats).getIdentifier().getEntityId();

                            if(appToTierIds.containsKey(appId)){
                                if(appToTierIds.get(appId) == null){
                                    appToTierIds.put(appId, new ArrayList<Long>());
                                }
                                // A key stored with a null list is given a new list before the
                                // tier is appended.
                                appToTierIds.get(appId).add(stats.getIdentifier().getComponentId());
                            }
                            else {
                                List<Long> tierIds = new ArrayList<>();
                                tierIds.add(stats.getIdentifier().getComponentId());
                                appToTierIds.put(appId, tierIds);
                            }
                        }
                    }
                }
            }

            // fed apps
            if(btpd.getFederatedUpstreamApplicationStats() != null){
                // For an upstream federated app, the tiers recorded are the components its exit
                // points call. Entries without an identifier or without exit point stats are
                // skipped.
                for(FederatedAppBTFlowMapAppEntry stats: btpd.getFederatedUpstreamApplicationStats()){
                    if(stats.getIdentifier() != null && stats.getExitPointStats() != null) {
                        //get the appId
                        long appId =  stats.getIdentifier().getEntityId();

                        for(BTExitPointStats exitStats : stats.getExitPointStats()){
                            if(appToTierIds.containsKey(appId)){
                                if(appToTierIds.get(appId) == null){
                                    appToTierIds.put(appId, new ArrayList<Long>());
                                }
                                appToTierIds.get(appId).add(exitStats.getCalledItemIdentifier().getComponentId());
                            }
                            else {
                                List<Long> tierIds = new ArrayList<>();
                                tierIds.add(exitStats.getCalledItemIdentifier().getComponentId());
                                appToTierIds.put(appId, tierIds);
                            }
                        }
                    }
                }
            }
        }

        // The map is empty when btpd is null or no federated exits were found.
        return appToTierIds;
    }

    /**
     * @description : getFederatedAsyncSession
     * @param appToTierIds the appToTierIds
     * @param timeRangeString the time Range String
     * @return the federatedAsyncSession
     */
    private String getFederatedAsyncSession(Map<Long, List<Long>> appToTierIds, String timeRangeString) throws ServerException {
        // A session starts only when at least one application was mapped; otherwise the empty
        // string is returned.
        if(appToTierIds.size() > 0){
            ComponentFlowmapHealthUiService healthUiService = new ComponentFlowmapHealthUiServiceImpl();
            return healthUiService.startAsyncFetchingSession(appToTierIds, timeRangeString);
        }
        return "";
    }

    /**
     * Attaches remote snapshot GUIDs to the exit calls of external nodes, in place on the graph's
     * segment data.
     */
    private void setRemoteSnapshotRsds(MainDashboardGraph graph) {
        // going over the nodes + searching the snapshotRSDs that relevant to a remote app
        for (MainDashboardNode node : graph.getNodes()) {
            if (node.getIsExternalEntity()) {
                SnapshotRSDList[] rsds = node.getRequestSegmentDataItems();
                // Only the first segment's exit calls are examined, and only when it has at least
                // one.
                if (rsds.length > 0 && rsds[0].getExitCalls().length > 0) {
                    final SnapshotRSDList rsd = rsds[0]; // they we get grouped by comp id we assume they all gather has the same exit calls
                    // setting remote snapshot to the relevant exit call if needed
                    for (int i = 0; i < rsd.getExitCalls().length; i++) {
                        final SnapshotExitCall exitCall = rsd.getExitCalls()[i];
                        if (exitCall != null && exitCall.getToComponentId() != null && !exitCall.getToComponentId().isEmpty()) {
                            // The target component string is parsed, and only
                            // federated-application targets go on to the remote lookup.
                            final ComponentId component = new ComponentId(exitCall.getToComponentId());
                            if (component.isFederatedApp()) {
                                final FederationSnapshotFetcher snapshotFetcher = ApmServiceLocator.getFederationSnapshotFetcher();
                                //should always be here
                                component.getComponentId().ifPresent(componentId -> {
                                    // The child snapshot is looked up by the parent's GUID, the
                                    // exit call's sequence counter and the child component id.
                                    final String remoteSnapshotGuid = snapshotFetcher.getChildRsdGuidByParentRsdGuidParentExitSequenceAndChildComponentId(rsd.getRequestGUID(), exitCall.getSnapshotSequenceCounter(), componentId);
                                    // An empty result leaves the exit call without a remote GUID.
                                    if (!remoteSnapshotGuid.isEmpty()) {
                                        exitCall.setRemoteSnapshotGuid(remoteSnapshotGuid);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }
}
