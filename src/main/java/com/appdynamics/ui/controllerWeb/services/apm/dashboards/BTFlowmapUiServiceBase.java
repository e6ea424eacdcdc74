/*
 * Builds the flow-map graph of a business transaction: one node per tier, backend, application or
 * federated application, and one edge per caller/callee pair, with each edge holding a list of
 * call statistics. createBTFlowGraph drives the work. It loads health and summary data, flattens
 * the call-graph tree into two string-keyed statistic maps through populateStatsMaps, then adds
 * nodes and edges in a fixed order: application nodes, federated nodes, component nodes, exit-call
 * targets with their edges, and finally cross-application exit edges. Two maps are shared by every
 * step. The visitedEntities map, keyed by EntityDefinition.toString(), keeps each entity to a
 * single node. The edgeHashMap, keyed by createEdgeHash, merges repeated caller/callee pairs into
 * one edge.
 */
package com.appdynamics.ui.controllerWeb.services.apm.dashboards;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.apm.federation.api.FederationResolvedExternalMetadata;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.appdynamics.ui.api.apm.snapshot.SnapshotRSDList;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.dto.d3.FlowMapGraphProperties;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardEdge;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardNode;
import com.appdynamics.ui.controllerWeb.dto.stats.BTExitPointStatsWithCallerInfo;
import com.appdynamics.ui.controllerWeb.dto.stats.EdgePerformanceStats;
import com.appdynamics.ui.controllerWeb.dto.stats.SimplifiedPerformanceStats;
import com.appdynamics.ui.controllerWeb.util.CrossAppUtil;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.federation.FederatedTransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewMember;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.HTMLFlowViewPreferenceValue;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCrossAppExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTFederatedAppExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CrossAppBTFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CrossAppSnapshotFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAppBTFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionStats;
import com.fenvetra.ee.controller.api.dto.ui.EUMSnapshotData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IHealthMetricsManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.beans.manage.flowmap.BTFlowMapService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.apache.commons.lang.ArrayUtils;

public abstract class BTFlowmapUiServiceBase extends AFlowMapUiService {

    /**
     * Copies a component's statistics onto its node and does nothing when btComponentStats is
     * null. Call-graph perfStats take priority; if they are absent, the node's stats are built
     * from the synchronous and asynchronous transaction stats. Stats and baseline already on the
     * node are kept, so a node reached a second time keeps its first figures except for the
     * transaction parts overwritten below.
     */
    protected void applyStatsToNode(BTComponentStats btComponentStats, PerformanceStats perfStats, PerformanceStats baselineStats, final MainDashboardNode acsNode) throws ServerException {
        if (btComponentStats != null) {
            acsNode.setStartComponent(btComponentStats.isStartComponent());
            acsNode.setPercentTimeDistribution(btComponentStats.getPercentResponseTimeDistribution());
            // Stats are created only when the node has none, so this call never replaces a
            // SimplifiedPerformanceStats that an earlier step attached.
            if (acsNode.getStats() == null) {
                if (perfStats != null) {
                    acsNode.setStats(new SimplifiedPerformanceStats(perfStats));
                } else {
                    acsNode.setStats(new SimplifiedPerformanceStats(btComponentStats.getSynchStats(), btComponentStats.getAsynchStats()));
                }
            }
            // The baseline is set once and never overwritten. A later call for the same node with
            // different baseline figures leaves the first value in place.
            if ((acsNode.getBaselineStats() == null) && (baselineStats != null)) {
                acsNode.setBaselineStats(baselineStats);
            }
            // These setters run even when the stats came from an earlier step, so the sync and
            // async counts always come from the latest btComponentStats. getStats() cannot be null
            // here because the block above fills it when it is missing.
            acsNode.getStats().setTransactionStats(btComponentStats.getSynchStats());
            acsNode.getStats().setAsyncTransactionStats(btComponentStats.getAsynchStats());
            acsNode.setHasTransactionStats(true);
        }
    }

    /**
     * Adds one node for each entry of type APPLICATION that has no node yet, configures it through
     * the CrossAppBTFlowMapAppEntry overload of setupApplicationBTNode, and appends it to nodes.
     * Entries of any other entity type are skipped. The node is registered in visitedEntities, so
     * later steps that meet the same application reuse it instead of creating a second one.
     */
    protected void processApplicationNodes(CrossAppBTFlowMapAppEntry[] stats, HashMap<String, MainDashboardNode> visitedEntities, HashMap<Long, ApplicationPerformanceSummary> appHealthStatsMap, TimeRangeSpecifier timeRangeSpecifier, HashMap<String, FlowViewMember> locations, ArrayList<MainDashboardNode> nodes) throws ServerException {
        getUIServiceLocator().getBusinessTransactionManager();
        for (final CrossAppBTFlowMapAppEntry btAppStats : getEmptyIfNull(stats)) {
            final EntityDefinition entityDefinition = getEntityDefinition(btAppStats.getIdentifier());
            // The key is EntityDefinition.toString(), the same key every other step uses. That
            // lets this check see nodes added by any earlier step.
            if ((entityDefinition.getEntityType() == EntityType.APPLICATION) && (!visitedEntities.containsKey(entityDefinition.toString()))) {
                final MainDashboardNode acsNode = new MainDashboardNode(entityDefinition);
                visitedEntities.put(entityDefinition.toString(), acsNode);
                setupApplicationBTNode(btAppStats, appHealthStatsMap, acsNode, locations);
                nodes.add(acsNode);
            }
        }
    }

    /**
     * Adds the outgoing edges of each cross-application entry. CrossAppUtil expands the entry into
     * exit stats tagged with the calling entity, and processExitStats records each one.
     * processApplicationNodes must already have run on the same array with the same
     * visitedEntities map, because the calling node is read from that map here and then used
     * directly.
     */
    protected void processApplicationExitStats(CrossAppBTFlowMapAppEntry[] stats, HashMap<String, MainDashboardNode> visitedEntities, HashMap<String, MainDashboardEdge> edgeHashMap, HashMap<Long, ApplicationPerformanceSummary> appHealthStatsMap, TimeRangeSpecifier timeRangeSpecifier, HashMap<String, FlowViewMember> locations, ArrayList<MainDashboardNode> nodes) throws ServerException {
        for (final CrossAppBTFlowMapAppEntry btAppStats : getEmptyIfNull(stats)) {
            final BTExitPointStatsWithCallerInfo[] statsWithCallerInfo = CrossAppUtil.generateBTExitPointStatsWithCallerInfo(btAppStats);
            final EntityDefinition entityDefinition = getEntityDefinition(btAppStats.getIdentifier());
            // This is the node that processApplicationNodes registered for this entry under the
            // same string key.
            MainDashboardNode visitedFromNode = visitedEntities.get(entityDefinition.toString());
            for (final BTExitPointStatsWithCallerInfo exitStats : statsWithCallerInfo) {
                processExitStats(visitedFromNode, edgeHashMap, exitStats, false);
            }
        }
    }

    /**
     * Works like processApplicationNodes but for FEDERATED_APPLICATION entries. Each new node is
     * also marked as external and given the remote controller address, the account name, a
     * protocol and the entity id as the remote controller knows it.
     */
    protected void processFederatedApplicationNodes(FederatedAppBTFlowMapAppEntry[] stats, HashMap<String, MainDashboardNode> visitedEntities, HashMap<Long, ApplicationPerformanceSummary> appHealthStatsMap, HashMap<String, FlowViewMember> locations, ArrayList<MainDashboardNode> nodes) throws ServerException {
        for (final FederatedAppBTFlowMapAppEntry btAppStats : getEmptyIfNull(stats)) {
            final EntityDefinition entityDefinition = getEntityDefinition(btAppStats.getIdentifier());
            if ((entityDefinition.getEntityType() == EntityType.FEDERATED_APPLICATION) && (!visitedEntities.containsKey(entityDefinition.toString()))) {
                final MainDashboardNode acsNode = new MainDashboardNode(entityDefinition);
                visitedEntities.put(entityDefinition.toString(), acsNode);
                setupApplicationBTNode(btAppStats, appHealthStatsMap, acsNode, locations);
                acsNode.setIsExternalEntity(true);
                // The remote URL is the hostname, a colon and the port. For example, hostname
                // "ctrl" with port 8090 gives "ctrl:8090".
                acsNode.setRemoteUrl(btAppStats.getExternalControllerHostname() + ":" + btAppStats.getExternalControllerPort());
                // The cast requires every federated entry's identifier to be a
                // FederatedTransactionFlowItemIdentifier; any other identifier type throws
                // ClassCastException.
                acsNode.setAccountName(((FederatedTransactionFlowItemIdentifier) btAppStats.getIdentifier()).getAccountName());
                final FlowmapUtilService flowmapUtilService = new FlowmapUtilService();
                flowmapUtilService.setProtocolForIFederatedAppFlowMapEntry(acsNode, btAppStats);
                // Converts the local entity id into the remote controller's id through federation
                // metadata; see getExternalEntityId.
                acsNode.setRemoteEntityId(getExternalEntityId(btAppStats.getIdentifier().getEntityId()));
                nodes.add(acsNode);
            }
        }
    }

    /**
     * Adds the outgoing edges of each federated upstream application. The metadata for all of an
     * entry's sub-entities is fetched in one batch first, and CrossAppUtil uses it to label the
     * callers of the exit stats it builds. processFederatedApplicationNodes must have run first so
     * the calling node is already in visitedEntities.
     */
    protected void processFederatedApplicationExitStats(FederatedAppBTFlowMapAppEntry[] stats, HashMap<String, MainDashboardNode> visitedEntities, HashMap<String, MainDashboardEdge> edgeHashMap) throws ServerException {
        for (final FederatedAppBTFlowMapAppEntry btAppStats : getEmptyIfNull(stats)) {
            // A single lookup per entry covers all of its sub-entities; an entry with no
            // sub-entries yields an empty map and no lookup is made.
            final Map<Long, Optional<FederationResolvedExternalMetadata>> entityIdToNames = getAllFederationEntityNames(btAppStats);
            final BTExitPointStatsWithCallerInfo[] statsWithCallerInfo = CrossAppUtil.generateFederatedBTExitPointStatsWithCallerInfo(btAppStats, entityIdToNames);
            final EntityDefinition entityDefinition = getEntityDefinition(btAppStats.getIdentifier());
            MainDashboardNode visitedFromNode = visitedEntities.get(entityDefinition.toString());
            for (final BTExitPointStatsWithCallerInfo exitStats : statsWithCallerInfo) {
                processExitStats(visitedFromNode, edgeHashMap, exitStats, false);
            }
        }
    }

    /**
     * Records one exit call from visitedFromNode. It appends the callee id to the node's exit
     * list, finds or creates the edge for the caller/callee pair, and appends an
     * EdgePerformanceStats entry to that edge. The caller's EntityDefinition is rebuilt from the
     * node's type string and numeric id, so that string must be a valid EntityType name or valueOf
     * throws IllegalArgumentException.
     */
    private void processExitStats(MainDashboardNode visitedFromNode, HashMap<String, MainDashboardEdge> edgeHashMap, BTExitPointStatsWithCallerInfo exitPointStatsWithCallerInfo, boolean forceAsync) {
        final BTExitPointStats exitStats = exitPointStatsWithCallerInfo.getStats();
        final EntityDefinition toNodeEntityDefinition = getEntityDefinition(exitStats.getCalledItemIdentifier());
        final EntityDefinition fromNodeEntityDefinition = new EntityDefinition(EntityType.valueOf(visitedFromNode.getEntityType()), visitedFromNode.getIdNum());
        if (visitedFromNode.getExitEntities() == null) {
            visitedFromNode.setExitEntities(new ArrayList<String>());
        }
        // The list is appended to without a duplicate check, so a callee reached by several exit
        // stats appears once per exit stat.
        visitedFromNode.getExitEntities().add(toNodeEntityDefinition.toString());
        final String toNodeId = toNodeEntityDefinition.toString();
        final String fromNodeId = fromNodeEntityDefinition.toString();
        // When the same caller and callee are seen again, the edge already stored under this key
        // is reused, so their stats collect on one edge instead of forming parallel edges.
        String edgeHash = createEdgeHash(fromNodeId, toNodeId);
        MainDashboardEdge edge = edgeHashMap.get(edgeHash);
        if (edge == null) {
            edge = new MainDashboardEdge(fromNodeEntityDefinition, toNodeEntityDefinition);
            edgeHashMap.put(edgeHash, edge);
        }
        // A call counts as asynchronous only when an exit-point call is present and is not
        // synchronous; a missing exit-point call is treated as synchronous.
        boolean asyncCall = ((exitStats.getExitPointCall() != null) ? (!exitStats.getExitPointCall().isSynchronous()) : false);
        final PerformanceStats performanceStats = exitPointStatsWithCallerInfo.getPerformanceStats();
        final TransactionStats synchStats = exitStats.getSynchStats();
        final TransactionStats asynchStats = exitStats.getAsynchStats();
        final TransactionExitPointCall exitPointCall = exitStats.getExitPointCall();
        // Both callers in this class pass false for forceAsync, so here the flag follows asyncCall
        // alone.
        final boolean isAsync = forceAsync || asyncCall;
        final EdgePerformanceStats edgePerformanceStats = new EdgePerformanceStats(performanceStats, synchStats, asynchStats, exitPointCall, isAsync);
        // Storing the upstream calling entity and its name on each stats entry keeps the
        // contributions of different callers apart once they are merged onto one edge.
        edgePerformanceStats.setUpstreamCrossAppCallingEntity(exitPointStatsWithCallerInfo.getEntityDefinition());
        edgePerformanceStats.setUpstreamCrossAppCallingEntityName(exitPointStatsWithCallerInfo.getEntityName());
        edge.getStats().add(edgePerformanceStats);
    }

    /**
     * Configures an application node from a cross-application flow-map entry: name, location and
     * health through setupApplicationNode, then sync/async stats, the view permission and, for
     * snapshot entries only, the snapshot GUID. Java picks among the four overloads by the static
     * type of the first argument, and a null entry leaves the node untouched.
     */
    protected void setupApplicationBTNode(CrossAppBTFlowMapAppEntry appStats, HashMap<Long, ApplicationPerformanceSummary> appHealthStatsMap, final MainDashboardNode acsNode, HashMap<String, FlowViewMember> locations) throws ServerException {
        if (appStats != null) {
            setupApplicationNode(appStats.getFlowMapEntryName(), acsNode, appHealthStatsMap, locations);
            if (acsNode != null) {
                acsNode.setStats(new SimplifiedPerformanceStats(appStats.getSyncStats(), appStats.getAsyncStats()));
                acsNode.setHasTransactionStats(true);
                acsNode.setViewPermission(appStats.isCurrentUserCanViewFlowMapEntry());
                // Only snapshot entries carry a snapshot GUID; plain business-transaction entries
                // get none.
                if (appStats instanceof CrossAppSnapshotFlowMapAppEntry) {
                    final CrossAppSnapshotFlowMapAppEntry snapshotFlowMapAppEntry = (CrossAppSnapshotFlowMapAppEntry) appStats;
                    acsNode.setCrossApplicationSnapshots(snapshotFlowMapAppEntry.getSnapshotGuid());
                }
            }
        }
    }

    /**
     * Configures a node for an APPLICATION that a tier calls as an exit target. It uses the exit
     * stats' application name and their application-details permission. Snapshot GUIDs are copied
     * only when present, so a null list leaves any earlier value on the node unchanged.
     */
    protected void setupApplicationBTNode(BTCrossAppExitPointStats crossAppStats, HashMap<Long, ApplicationPerformanceSummary> appHealthStatsMap, final MainDashboardNode acsNode, HashMap<String, FlowViewMember> locations) throws ServerException {
        if (crossAppStats != null) {
            setupApplicationNode(crossAppStats.getAppName(), acsNode, appHealthStatsMap, locations);
            if (acsNode != null) {
                acsNode.setStats(new SimplifiedPerformanceStats(crossAppStats.getSynchStats(), crossAppStats.getAsynchStats()));
                acsNode.setHasTransactionStats(true);
                acsNode.setViewPermission(crossAppStats.isCurrentUserCanViewAppDetails());
                if (crossAppStats.getSnapshotGuids() != null) {
                    acsNode.setCrossApplicationSnapshots(crossAppStats.getSnapshotGuids());
                }
            }
        }
    }

    /**
     * The federated-entry form of setupApplicationBTNode. It takes the same steps as the
     * cross-application entry form but never sets snapshot data; the external-entity fields are
     * set by its caller.
     */
    protected void setupApplicationBTNode(FederatedAppBTFlowMapAppEntry appStats, HashMap<Long, ApplicationPerformanceSummary> appHealthStatsMap, final MainDashboardNode acsNode, HashMap<String, FlowViewMember> locations) throws ServerException {
        if (appStats != null) {
            setupApplicationNode(appStats.getFlowMapEntryName(), acsNode, appHealthStatsMap, locations);
            if (acsNode != null) {
                acsNode.setStats(new SimplifiedPerformanceStats(appStats.getSyncStats(), appStats.getAsyncStats()));
                acsNode.setHasTransactionStats(true);
                acsNode.setViewPermission(appStats.isCurrentUserCanViewFlowMapEntry());
            }
        }
    }

    /**
     * Configures a node for a FEDERATED_APPLICATION that a tier calls as an exit target. Stats and
     * permission come from the exit stats, and snapshot GUIDs are copied only when present. The
     * caller then adds the remote URL, account and remote id.
     */
    protected void setupApplicationBTNode(BTFederatedAppExitPointStats appStats, HashMap<Long, ApplicationPerformanceSummary> appHealthStatsMap, final MainDashboardNode acsNode, HashMap<String, FlowViewMember> locations) throws ServerException {
        if (appStats != null) {
            setupApplicationNode(appStats.getAppName(), acsNode, appHealthStatsMap, locations);
            if (acsNode != null) {
                acsNode.setStats(new SimplifiedPerformanceStats(appStats.getSynchStats(), appStats.getAsynchStats()));
                acsNode.setHasTransactionStats(true);
                acsNode.setViewPermission(appStats.isCurrentUserCanViewAppDetails());
                if (appStats.getSnapshotGuids() != null) {
                    acsNode.setCrossApplicationSnapshots(appStats.getSnapshotGuids());
                }
            }
        }
    }

    /**
     * Gathers into one FlowEntityIds the ids of every entity the graph may show: each component
     * entry, each application entry, and every item they call. createBTFlowGraph later reads its
     * applicationIds, componentIds and unresolvedBackendIds to batch-load summaries, components
     * and backend call information. The shared visitedEntities set is handed to every
     * addBTTransactionItemToIds call, so an entity met through several paths can be seen as
     * already handled.
     */
    protected FlowEntityIds getAllEntityIds(BusinessTransactionObjectPerformanceDetails btpd) {
        FlowEntityIds results = new FlowEntityIds();
        HashSet<String> visitedEntities = new HashSet<String>();
        if (btpd.getComponentStats() != null && btpd.getComponentStats().length > 0) {
            for (BTComponentStats btComponentStats : btpd.getComponentStats()) {
                // A component entry is itself a caller, so no exit stats go with its identifier.
                // Exit targets below pass the exit stats that reached them.
                addBTTransactionItemToIds(null, btComponentStats.getIdentifier(), results, visitedEntities);
                if (btComponentStats.getExitPointStats() != null) {
                    for (BTExitPointStats btExitPointStats : btComponentStats.getExitPointStats()) {
                        addBTTransactionItemToIds(btExitPointStats, btExitPointStats.getCalledItemIdentifier(), results, visitedEntities);
                    }
                }
            }
        }
        // Application entries are scanned the same way as component entries, so applications and
        // their callees take part in the batch loads as well.
        for (CrossAppBTFlowMapAppEntry crossAppBTFlowMapAppEntry : getEmptyIfNull(btpd.getApplicationStats())) {
            addBTTransactionItemToIds(null, crossAppBTFlowMapAppEntry.getIdentifier(), results, visitedEntities);
            if (crossAppBTFlowMapAppEntry.getExitPointStats() != null) {
                for (BTExitPointStats btExitPointStats : crossAppBTFlowMapAppEntry.getExitPointStats()) {
                    addBTTransactionItemToIds(btExitPointStats, btExitPointStats.getCalledItemIdentifier(), results, visitedEntities);
                }
            }
        }
        return results;
    }

    /**
     * Builds the full graph. It reads flow-view preferences and saved node positions, loads tier
     * health and per-application summaries, flattens the call-graph statistics, then adds nodes
     * and edges in the order the later steps depend on. The finished graph gets live tier counts
     * on every node, all edges from edgeHashMap and a call to verifyConstraints.
     */
    protected MainDashboardGraph createBTFlowGraph(BusinessTransactionObjectPerformanceDetails btpd, long businessTransactionId, final UserPreference flowPrefData, final long applicationId,
            TimeRangeSpecifier timeRangeSpecifier, long baselineId, EUMSnapshotData eumSnapshotData, HashMap<Long, ArrayList<SnapshotRSDList>> componentToRSDHash)
                    throws ServerException {
        final IHealthMetricsManager healthMetricsManager = getUIServiceLocator().getHealthMetricManager();
        final IApplicationComponentManager applicationComponentManager = getUIServiceLocator().getApplicationComponentManager();
        getUIServiceLocator().getBusinessTransactionManager();
        final BtService btService = getUIServiceLocator().getBtService();
        BTFlowMapService btFlowMapService = getUIServiceLocator().getBTFlowMapService();
        // A negative baselineId turns baselines off. For example, -1 makes useBaseline false, so
        // the call-graph fetch is made without a baseline and no baseline stats are added to
        // edges.
        boolean useBaseline = baselineId >= 0;
        final MainDashboardGraph rtn = new MainDashboardGraph();
        rtn.setStatsAvailable(btpd.isStatsAvailable());
        rtn.setComparedWithBaseline(btpd.isCompareWithBaseline());
        rtn.setBaselineReasonText(btpd.getBaselineDetail());
        final EntityDefinition graphPropertiesEntityDefinition = flowPrefData.getPreferenceKey().getEntityDefinition();
        final FlowMapGraphProperties flowMapGraphProperties = new FlowMapGraphProperties(graphPropertiesEntityDefinition, flowPrefData, getCurrentUser());
        rtn.setProperties(flowMapGraphProperties);
        // The preference value must be an HTMLFlowViewPreferenceValue or the cast fails. Its saved
        // members are turned into a location map that every node setup uses to place its node.
        final FlowViewMember[] members = ((HTMLFlowViewPreferenceValue) flowPrefData.getValue()).getMembers();
        HashMap<String, FlowViewMember> locations = getFlowmapNodeLocations(members);
        final ArrayList<MainDashboardNode> nodes = new ArrayList<MainDashboardNode>();
        final EntityDefinition app = new EntityDefinition(EntityType.APPLICATION, applicationId);
        // Tier health comes from the children of the application's health stats, keyed by tier
        // entity id. Component nodes look up their health in this map; with no health stats the
        // map stays empty.
        final HealthMetricStats healthStats = healthMetricsManager.getHealthMetricStats(app, timeRangeSpecifier, true, true);
        final HashMap<Long, HealthMetricStats> tierHealthStatsMap = new HashMap<Long, HealthMetricStats>();
        if (healthStats != null) {
            for (final HealthMetricStats tierHealthStats : healthStats.getChildren()) {
                tierHealthStatsMap.put(tierHealthStats.getEntityDefinition().getEntityId(), tierHealthStats);
            }
        }
        final HashMap<String, MainDashboardEdge> edgeHashMap = new HashMap<String, MainDashboardEdge>();
        if (btpd != null) {
            final HashMap<String, PerformanceStats> perfStatsMap = new HashMap<String, PerformanceStats>();
            final HashMap<String, PerformanceStats> baselineStatsMap = new HashMap<String, PerformanceStats>();
            BTComponentCallGraphStats btComponentCallGraphStats = btpd.getComponentCallGraphStats();
            // When the details carry no call-graph stats, they are fetched for the business
            // transaction, unless the id is -1. Without call-graph stats the stat maps stay empty
            // and nodes fall back to their transaction stats.
            if (btComponentCallGraphStats == null && businessTransactionId != -1) {
                BTCallGraphStats callStats = btFlowMapService.getBusinessTransactionCallGraphStats(businessTransactionId, baselineId, useBaseline, timeRangeSpecifier);
                if (callStats != null) {
                    btComponentCallGraphStats = callStats.getStartingComponentStats();
                }
            }
            if (btComponentCallGraphStats != null) {
                // The call-graph tree is flattened once into maps keyed by identifier hash, so
                // each later node or edge can find its stats without walking the tree again.
                populateStatsMaps(btComponentCallGraphStats.getIdentifier(), btComponentCallGraphStats.getStats(), btComponentCallGraphStats.getBaselineStats(),
                        btComponentCallGraphStats.getExitCallStats(), perfStatsMap, baselineStatsMap);
            }
            rtn.setTotalTransactionTime(btpd.getExecutionTimeInMilliSecs());
            final HashMap<String, MainDashboardNode> visitedEntities = new HashMap<String, MainDashboardNode>();
            FlowEntityIds allEntityIds = getAllEntityIds(btpd);
            final HashMap<Long, ApplicationPerformanceSummary> appSummaryMap = new HashMap<Long, ApplicationPerformanceSummary>();
            // Only applications the current user can view get a summary. Others have no entry in
            // appSummaryMap, and setupApplicationNode receives the map without them.
            for (Long appToSummarize : allEntityIds.applicationIds) {
                if (canViewApplication(appToSummarize)) {
                    ApplicationPerformanceSummary summary = btService.getBusinessTransactionAndNodeHealthSummary(appToSummarize, timeRangeSpecifier);
                    // The summary carries the application-level call-graph stats. The value is
                    // null when the application is not in the call graph.
                    summary.setStats(perfStatsMap.get(getIdentifierHash(new TransactionFlowItemIdentifier(new EntityDefinition(EntityType.APPLICATION, appToSummarize)))));
                    appSummaryMap.put(appToSummarize, summary);
                }
            }
            // Application and federated nodes are created before any tier, so the loops below skip
            // them through visitedEntities. They must exist before the cross-application exit
            // steps at the end, which look them up.
            processApplicationNodes(btpd.getApplicationStats(), visitedEntities, appSummaryMap, timeRangeSpecifier, locations, nodes);
            processFederatedApplicationNodes(btpd.getFederatedUpstreamApplicationStats(), visitedEntities, appSummaryMap, locations, nodes);
            if (btpd.getComponentStats() != null && btpd.getComponentStats().length > 0) {
                final HashMap<Long, UnresolvedBackendCallInfo> unresolvedBackendCallInfoMap = new HashMap<>();
                // ArrayUtils.toPrimitive swaps null elements for -1, so the batch call always
                // receives a full long array.
                final Long[] unresolvedBackendIds = allEntityIds.unresolvedBackendIds.toArray(new Long[0]);
                long[] unresolvedBackendIdsPrimitive = ArrayUtils.toPrimitive(unresolvedBackendIds, -1);
                // Entries of the returned array may be null; only non-null results are indexed by
                // id, so a backend with no result is simply missing from the map.
                final UnresolvedBackendCallInfo[] callInfos = applicationComponentManager
                        .getUnresolvedBackendCallInfosByIdErrorsOK(unresolvedBackendIdsPrimitive);
                for (final UnresolvedBackendCallInfo callInfo : callInfos) {
                    if (callInfo != null) {
                        unresolvedBackendCallInfoMap.put(callInfo.getId(), callInfo);
                    }
                }
                // Components are loaded in one batch and indexed by id. Null entries are skipped,
                // so a missing component gives a null lookup later.
                final HashMap<Long, ApplicationComponent> applicationComponentHashMap = new HashMap<Long, ApplicationComponent>();
                final Long[] componentIds = allEntityIds.componentIds.toArray(new Long[0]);
                long[] componentIdsPrimitive = ArrayUtils.toPrimitive(componentIds, -1);
                final ApplicationComponent[] applicationComponents = applicationComponentManager.getApplicationComponentsById(componentIdsPrimitive);
                for (final ApplicationComponent applicationComponent : applicationComponents) {
                    if (applicationComponent != null) {
                        applicationComponentHashMap.put(applicationComponent.getId(), applicationComponent);
                    }
                }
                // First pass: one node for each entry whose identifier is a component, so every
                // tier exists with its own stats before any exit edge is drawn. Entries without a
                // component identifier are left for the second pass, which creates their node only
                // if they make exit calls.
                for (BTComponentStats btComponentStats : btpd.getComponentStats()) {
                    EntityDefinition entityDefinition = null;
                    if (btComponentStats.getIdentifier() != null && btComponentStats.getIdentifier().isComponentIdentifier()) {
                        entityDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT, btComponentStats.getIdentifier().getComponentId());
                        if (!visitedEntities.containsKey(entityDefinition.toString())) {
                            final ApplicationComponent applicationComponent = applicationComponentHashMap.get(entityDefinition.getEntityId());
                            final MainDashboardNode acsNode = new MainDashboardNode(entityDefinition);
                            visitedEntities.put(entityDefinition.toString(), acsNode);
                            setupComponentNode(applicationComponent, acsNode, tierHealthStatsMap, locations);
                            // Node stats are looked up under the single-identifier key that
                            // populateStatsMaps stored for this component.
                            PerformanceStats performanceStats = perfStatsMap.get(getIdentifierHash(btComponentStats.getIdentifier()));
                            PerformanceStats baselineStats = baselineStatsMap.get(getIdentifierHash(btComponentStats.getIdentifier()));
                            applyStatsToNode(btComponentStats, performanceStats, baselineStats, acsNode);
                            nodes.add(acsNode);
                        }
                    }
                }
                // Second pass: for every entry that has exit calls, it finds or creates the
                // calling node, then for each exit call creates the target node on first sight,
                // records the callee in the caller's exit list, and adds the call's stats to the
                // caller/callee edge.
                for (final BTComponentStats btComponentStats : btpd.getComponentStats()) {
                    if (btComponentStats.getExitPointStats() != null && btComponentStats.getExitPointStats().length > 0) {
                        EntityDefinition fromNodeEntityDefinition = getEntityDefinition(btComponentStats.getIdentifier());
                        final String fromNodeId = fromNodeEntityDefinition.toString();
                        MainDashboardNode visitedFromNode = visitedEntities.get(fromNodeId);
                        // The calling node is missing here when the first pass did not create it,
                        // as for a backend that makes calls. It is built here with setup that
                        // depends on its type.
                        if (visitedFromNode == null) {
                            visitedFromNode = new MainDashboardNode(fromNodeEntityDefinition);
                            visitedEntities.put(fromNodeEntityDefinition.toString(), visitedFromNode);
                            if (fromNodeEntityDefinition.getEntityType().equals(EntityType.APPLICATION_COMPONENT)) {
                                final ApplicationComponent fromApplicationComponent = applicationComponentHashMap.get(fromNodeEntityDefinition.getEntityId());
                                setupComponentNode(fromApplicationComponent, visitedFromNode, tierHealthStatsMap, locations);
                            } else if (fromNodeEntityDefinition.getEntityType().equals(EntityType.BACKEND)) {
                                setupBackendNode(visitedFromNode, fromNodeEntityDefinition, unresolvedBackendCallInfoMap, locations, null);
                            } else {
                                // An originating entity that is neither a component nor a backend
                                // still gets a node and stats, but no component or backend setup.
                                logger.log(Level.ALL,
                                        "Unknown originating entity:" + fromNodeEntityDefinition.getEntityType().toString());
                            }
                            PerformanceStats performanceStats = perfStatsMap.get(getIdentifierHash(btComponentStats.getIdentifier()));
                            PerformanceStats baselineStats = baselineStatsMap.get(getIdentifierHash(btComponentStats.getIdentifier()));
                            applyStatsToNode(btComponentStats, performanceStats, baselineStats, visitedFromNode);
                            nodes.add(visitedFromNode);
                        }
                        for (final BTExitPointStats btes : btComponentStats.getExitPointStats()) {
                            final EntityDefinition toNodeEntityDefinition = getEntityDefinition(btes.getCalledItemIdentifier());
                            if (visitedFromNode.getExitEntities() == null) {
                                visitedFromNode.setExitEntities(new ArrayList<String>());
                            }
                            visitedFromNode.getExitEntities().add(toNodeEntityDefinition.toString());
                            MainDashboardNode visitedToNode = visitedEntities.get(toNodeEntityDefinition.toString());
                            // The first time a target is seen, its stats come from the call-graph
                            // map when available, with the sync and async counts from this exit
                            // call layered on top. Otherwise they come from the exit call alone.
                            // Setup then depends on the target's entity type.
                            if (visitedToNode == null) {
                                visitedToNode = new MainDashboardNode(toNodeEntityDefinition);
                                visitedEntities.put(toNodeEntityDefinition.toString(), visitedToNode);
                                PerformanceStats performanceStats = perfStatsMap.get(getIdentifierHash(btes.getCalledItemIdentifier()));
                                if (performanceStats != null) {
                                    visitedToNode.setStats(new SimplifiedPerformanceStats(performanceStats));
                                    visitedToNode.getStats().setTransactionStats(btes.getSynchStats());
                                    visitedToNode.getStats().setAsyncTransactionStats(btes.getAsynchStats());
                                } else {
                                    visitedToNode.setStats(new SimplifiedPerformanceStats(btes.getSynchStats(), btes.getAsynchStats()));
                                }
                                PerformanceStats baselineStats = baselineStatsMap.get(getIdentifierHash(btes.getCalledItemIdentifier()));
                                if (baselineStats != null) {
                                    visitedToNode.setBaselineStats(baselineStats);
                                }
                                // Components and federated components are both looked up in the
                                // component map by id, so a federated component gets component
                                // setup only when its id matches a loaded component.
                                if (toNodeEntityDefinition.getEntityType().equals(EntityType.APPLICATION_COMPONENT)
                                        || toNodeEntityDefinition.getEntityType().equals(EntityType.FEDERATED_COMPONENT)) {
                                    final ApplicationComponent toApplicationComponent = applicationComponentHashMap.get(toNodeEntityDefinition.getEntityId());
                                    setupComponentNode(toApplicationComponent, visitedToNode, tierHealthStatsMap, locations);
                                } else if (toNodeEntityDefinition.getEntityType().equals(EntityType.BACKEND)) {
                                    setupBackendNode(visitedToNode, toNodeEntityDefinition, unresolvedBackendCallInfoMap, locations, btes.getExitPointCall());
                                } else if (toNodeEntityDefinition.getEntityType().equals(EntityType.APPLICATION)) {
                                    // The cast requires an exit call whose target is an
                                    // APPLICATION to be a BTCrossAppExitPointStats; any other type
                                    // throws ClassCastException.
                                    final BTCrossAppExitPointStats btCrossAppExitPointStats = (BTCrossAppExitPointStats) btes;
                                    setupApplicationBTNode(btCrossAppExitPointStats, appSummaryMap, visitedToNode, locations);
                                } else if (toNodeEntityDefinition.getEntityType().equals(EntityType.FEDERATED_APPLICATION)) {
                                    // Likewise, the exit call to a FEDERATED_APPLICATION must be a
                                    // BTFederatedAppExitPointStats. The node then receives the
                                    // same external fields that processFederatedApplicationNodes
                                    // sets.
                                    final BTFederatedAppExitPointStats btFederatedAppExitPointStats = (BTFederatedAppExitPointStats) btes;
                                    setupApplicationBTNode(btFederatedAppExitPointStats, appSummaryMap, visitedToNode, locations);
                                    visitedToNode.setIsExternalEntity(true);
                                    visitedToNode.setRemoteUrl(btFederatedAppExitPointStats.getExternalControllerHostname() + ":"
                                            + btFederatedAppExitPointStats.getExternalControllerPort());
                                    visitedToNode.setAccountName(((FederatedTransactionFlowItemIdentifier) btFederatedAppExitPointStats.getIdentifier()).getAccountName());
                                    visitedToNode.setRemoteEntityId(getExternalEntityId(btFederatedAppExitPointStats.getIdentifier().getEntityId()));
                                }
                                nodes.add(visitedToNode);
                            } else if (visitedToNode.getEntityType().equals(EntityType.BACKEND.name())) {
                                if (visitedToNode.getStats() == null) {
                                    visitedToNode.setStats(new SimplifiedPerformanceStats(btes.getSynchStats(), btes.getAsynchStats()));
                                    visitedToNode.setHasTransactionStats(true);
                                } else {
                                    visitedToNode.getStats().setAsyncTransactionStats(btes.getAsynchStats());
                                    visitedToNode.getStats().setTransactionStats(btes.getSynchStats());
                                }
                            }
                            final String toNodeId = toNodeEntityDefinition.toString();
                            String edgeHash = null;
                            // An incoming exit call reverses the edge. For example, with caller T
                            // and callee B, the edge is keyed and drawn as B to T, and a later
                            // outgoing call from T to B lands on a different key.
                            if (btes.isIncomingExitCall()) {
                                edgeHash = createEdgeHash(toNodeId, fromNodeId);
                            } else {
                                edgeHash = createEdgeHash(fromNodeId, toNodeId);
                            }
                            MainDashboardEdge edge = edgeHashMap.get(edgeHash);
                            if (edge == null) {
                                if (btes.isIncomingExitCall()) {
                                    edge = new MainDashboardEdge(toNodeEntityDefinition, fromNodeEntityDefinition);
                                } else {
                                    edge = new MainDashboardEdge(fromNodeEntityDefinition, toNodeEntityDefinition);
                                }
                                edgeHashMap.put(edgeHash, edge);
                            }
                            // Edge stats use the caller:callee key that populateStatsMaps stored
                            // for this exit, keyed by the caller's identifier rather than by edge
                            // direction.
                            PerformanceStats stats = perfStatsMap.get(getIdentifierHash(btComponentStats.getIdentifier(), btes.getCalledItemIdentifier()));
                            PerformanceStats baselineStats = baselineStatsMap.get(getIdentifierHash(btComponentStats.getIdentifier(), btes.getCalledItemIdentifier()));
                            // Baseline stats are added only when a baseline was requested and the
                            // call graph holds one for this pair.
                            if (useBaseline && baselineStats != null) {
                                edge.getBaselineStats().add(baselineStats);
                            }
                            // The async flag is worked out the same way as in processExitStats:
                            // asynchronous only when an exit-point call is present and not
                            // synchronous.
                            edge.getStats().add(new EdgePerformanceStats(stats, btes.getSynchStats(), btes.getAsynchStats(), btes.getExitPointCall(),
                                    btes.getExitPointCall() != null ? !btes.getExitPointCall().isSynchronous() : false));
                        }
                    }
                }
            }
            // Cross-application exit edges come last because their calling nodes, created by the
            // application passes, must already be in visitedEntities.
            processApplicationExitStats(btpd.getApplicationStats(), visitedEntities, edgeHashMap, appSummaryMap, timeRangeSpecifier, locations, nodes);
            processFederatedApplicationExitStats(btpd.getFederatedUpstreamApplicationStats(), visitedEntities, edgeHashMap);
        }
        // Runs before the edges are copied into the graph, so an override can still change nodes
        // and edgeHashMap.
        setupSnapshotData(rtn, eumSnapshotData, nodes, edgeHashMap, locations, componentToRSDHash);
        // Each node, including applications and backends, gets a live tier count for the time
        // range.
        for (MainDashboardNode node : nodes) {
            setupLiveTierNodeCount(node, timeRangeSpecifier);
        }
        rtn.getEdges().addAll(edgeHashMap.values());
        rtn.setNodes(nodes);
        rtn.verifyConstraints();
        return rtn;
    }

    /**
     * Does nothing in this class. A subclass can override it to attach snapshot data to the graph,
     * its nodes or its edges before they are finalized.
     */
    protected void setupSnapshotData(MainDashboardGraph rtn, EUMSnapshotData eumSnapshotData, ArrayList<MainDashboardNode> nodes, HashMap<String, MainDashboardEdge> edgeHashMap,
            HashMap<String, FlowViewMember> locations, HashMap<Long, ArrayList<SnapshotRSDList>> componentToRSDHash) {

    }

    // Walks the call graph recursively, keying node stats by identifier and edge stats by caller/callee pair.
    private void populateStatsMaps(TransactionFlowItemIdentifier identifier, PerformanceStats stats, PerformanceStats baselineStats, BTExitCallGraphStats[] exitCallStats,
            HashMap<String, PerformanceStats> perfStatsMap, HashMap<String, PerformanceStats> baselineStatsMap) {
        // Node stats and baseline are stored even when null; a null value and a missing key both
        // give null on lookup.
        perfStatsMap.put(getIdentifierHash(identifier), stats);
        baselineStatsMap.put(getIdentifierHash(identifier), baselineStats);
        // exitCallStats must be non-null at every level of the tree, since it is iterated without
        // a check.
        for (BTExitCallGraphStats exitStat : exitCallStats) {
            if (exitStat.getStats() != null) {
                // Edge stats are keyed by the caller's identifier and the exit's identifier. That
                // matches the two-identifier lookup createBTFlowGraph makes for each edge.
                perfStatsMap.put(getIdentifierHash(identifier, exitStat.getIdentifier()), exitStat.getStats());
            }
            if (exitStat.getBaselineStats() != null) {
                baselineStatsMap.put(getIdentifierHash(identifier, exitStat.getIdentifier()), exitStat.getBaselineStats());
            }
            // The recursion follows each called component into its own exit calls, so the maps
            // cover the whole tree, one level per call hop.
            if (exitStat.getComponentStats() != null) {
                populateStatsMaps(exitStat.getComponentStats().getIdentifier(), exitStat.getComponentStats().getStats(), exitStat.getComponentStats().getBaselineStats(),
                        exitStat.getComponentStats().getExitCallStats(), perfStatsMap, baselineStatsMap);
            }
        }
    }

    /**
     * Single-identifier keys are used for node stats; the two-identifier form holds edge stats.
     */
    private String getIdentifierHash(TransactionFlowItemIdentifier identifier) {
        return getIdentifierHash(identifier, null);
    }

    /**
     * A key is the decimal hashCode of the first identifier, followed by a colon and the second
     * identifier's hashCode when one is given. For example, hashes 17 and 42 give "17:42", and 17
     * alone gives "17". A null first identifier gives a null key.
     */
    private String getIdentifierHash(TransactionFlowItemIdentifier identifier1, TransactionFlowItemIdentifier identifier2) {
        if (identifier1 == null) {
            return null;
        }
        if (identifier2 == null) {
            return identifier1.hashCode() + "";
        }
        return identifier1.hashCode() + ":" + identifier2.hashCode();
    }

    private IFederationEntityMetadataManagerInternal getFederationEntityMetadataManager() {
        // The metadata manager is fetched from the injector on every call rather than held in a
        // field.
        return AdInjector.getGuiceClass(IFederationEntityMetadataManagerInternal.class);
    }

    /**
     * Looks up the federation metadata for a local entity id and parses its federated entity id as
     * a long. For example, "1234" gives 1234. A non-numeric value throws NumberFormatException.
     */
    private long getExternalEntityId(long id) throws ServerException {
        final FederationResolvedExternalMetadata externalMetadata = getFederationEntityMetadataManager().findExternalEntityMetadataById(id);
        return Long.parseLong(externalMetadata.getFederatedEntityId());
    }

    /**
     * Resolves federation metadata for every sub-entity of a federated entry in one batch call,
     * keyed by entity id. A null entry, or one without sub-entries, returns an empty map and makes
     * no lookup.
     */
    private Map<Long, Optional<FederationResolvedExternalMetadata>> getAllFederationEntityNames(final FederatedAppBTFlowMapAppEntry federatedAppBTFlowMapAppEntry)
            throws ServerException {
        if (federatedAppBTFlowMapAppEntry == null) {
            return Collections.emptyMap();
        }
        final Set<EntityDefinition> entities = new HashSet<EntityDefinition>();
        final Map<EntityDefinition, Collection<BTExitPointStats>> subEntryVsExitStats = federatedAppBTFlowMapAppEntry.getSubEntryVsExitStats();
        if ((subEntryVsExitStats != null)) {
            entities.addAll(subEntryVsExitStats.keySet());
        }
        if (entities.isEmpty()) {
            return Collections.emptyMap();
        }
        // Only numeric ids are kept, and they are collected into a set, so two entity definitions
        // that share an id become a single lookup key.
        final Set<Long> ids = entities.stream().map(def -> def.getEntityId()).collect(Collectors.toSet());
        return getFederationEntityMetadataManager().findByIds(ids);
    }
}
