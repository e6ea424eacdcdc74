/*
 * Builds the dashboard flow-map graph of nodes and edges from one set of application performance
 * details. generateGraph first fetches, in batches, the unresolved backends, tiers,
 * per-application summaries and tier health that the details refer to. It then adds nodes in
 * several passes: the viewed node, tier entries, and application entries. After that it turns exit
 * and thread stats into edges, first for tiers, then for cross-application entries, then for the
 * viewed node, and finally for federated upstream entries. All passes share one visited-entity map
 * and one edge map, so an entity already turned into a node is reused instead of being added
 * again.
 */
package com.appdynamics.ui.controllerWeb.services.apm.dashboards;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.apm.federation.api.FederationResolvedExternalMetadata;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardEdge;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardNode;
import com.appdynamics.ui.controllerWeb.dto.stats.SimplifiedPerformanceStats;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.appdynamics.ui.controllerWeb.util.CrossAppUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.federation.FederatedTransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewMember;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentExitStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentNodeStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentThreadStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CrossAppFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAppFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceRequestStats;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IHealthMetricsManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.beans.Markers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has no instance fields. Each graph build keeps its lookup maps in locals and passes them down as
 * parameters, so concurrent calls share no state through this class.
 */
public class AppPerformanceFlowmapBase extends FlowMapUiService {

    /**
     * Used here only to note originating entities whose type none of the node setup branches
     * handles, tagged with the flow-map marker.
     */
    private static final Logger logger = LoggerFactory.getLogger(AppPerformanceFlowmapBase.class);

    /**
     * Returns a graph whose nodes come from apd and whose edges come from its exit and thread
     * stats. A null apd yields a graph with no nodes and no edges. A null tierHealthStatsMap is
     * rebuilt here from the fetched tiers; a non-null map is used as given. Baseline stats are
     * copied only when useBaseline is true. The members array supplies saved node positions, keyed
     * by string, to every setup call.
     */
    protected MainDashboardGraph generateGraph(ApplicationPerformanceDetails apd, HashMap<Long, HealthMetricStats> tierHealthStatsMap, TimeRangeSpecifier timeRangeSpecifier, boolean useBaseline, FlowViewMember[] members)
            throws ServerException {
        ArrayList<MainDashboardNode> nodes = new ArrayList();
        HashMap<String, MainDashboardEdge> edgeHashMap = new HashMap();
        // The saved positions are looked up by every setup call below, so they are resolved once
        // up front.
        HashMap<String,FlowViewMember> locations = getFlowmapNodeLocations(members);

        UiServiceLocator locator = this.getUIServiceLocator();
        IApplicationComponentManager applicationComponentManager = locator.getApplicationComponentManager();
        locator.getBusinessTransactionManager();
        BtService btService = locator.getBtService();
        IApplicationPerformanceService applicationPerformanceService = locator.getApplicationPerformanceStatsService();

        // Without details, every block down to the federated pass is skipped, and the method still
        // returns a graph whose edge and node lists are empty.
        if (apd != null) {
            // Keyed by EntityDefinition.toString(). Every pass checks this map before it creates a
            // node, which is what keeps one node per entity across the passes.
            HashMap<String, MainDashboardNode> visitedEntities = new HashMap();

            // Holds the ids of unresolved backends, tiers and applications that apd refers to, so
            // each kind can be fetched in one call instead of one per entry.
            FlowEntityIds allIds = getAllEntityIds(apd);

            HashMap<Long, UnresolvedBackendCallInfo> unresolvedBackendCallInfoMap = new HashMap();
            Long[] unresolvedBackendIds = allIds.unresolvedBackendIds.toArray(new Long[0]);
            // toPrimitive swaps any null element for -1. For example, the ids {7, null} become {7,
            // -1}.
            long[] unresolvedBackendIdsPrimitive = ArrayUtils.toPrimitive(unresolvedBackendIds, -1);
            UnresolvedBackendCallInfo[] callInfos = applicationComponentManager.getUnresolvedBackendCallInfosByIdErrorsOK(unresolvedBackendIdsPrimitive);
            for (UnresolvedBackendCallInfo callInfo : callInfos) {
                // Null results are skipped, and for a repeated id the first info returned is kept.
                if (callInfo != null && unresolvedBackendCallInfoMap.get(callInfo.getId()) == null) {
                    unresolvedBackendCallInfoMap.put(callInfo.getId(), callInfo);
                }
            }

            HashMap<Long, ApplicationComponent> applicationComponentHashMap = new HashMap();
            Long[] componentIds = allIds.componentIds.toArray(new Long[0]);
            long[] componentIdsPrimitive = ArrayUtils.toPrimitive(componentIds, -1);
            ApplicationComponent[] applicationComponents = applicationComponentManager.getApplicationComponentsById(componentIdsPrimitive);
            for (ApplicationComponent applicationComponent : applicationComponents) {
                // Same rule as for backends: nulls are dropped and the first tier per id wins. A
                // tier the manager did not return stays absent, so later lookups get null for it.
                if (applicationComponent != null && applicationComponentHashMap.get(applicationComponent.getId()) == null) {
                    applicationComponentHashMap.put(applicationComponent.getId(), applicationComponent);
                }
            }

            HashMap<Long, ApplicationPerformanceSummary> appSummaryMap = new HashMap();
            // One summary call per application id. The result is stored even if it is null, and
            // setupApplicationNode reads it from this map.
            for (Long appToSummarize : allIds.applicationIds) {
                ApplicationPerformanceSummary summary = btService.getBusinessTransactionAndNodeHealthSummary(appToSummarize, timeRangeSpecifier);
                appSummaryMap.put(appToSummarize, summary);
            }


            IHealthMetricsManager healthMetricsManager = getUIServiceLocator().getHealthMetricManager();

            // Health is fetched per tier only when the caller supplied no map. Because the check
            // below only accepts tiers already in applicationComponentHashMap, a tier that came
            // back null gets no entry.
            if (tierHealthStatsMap == null) {
                tierHealthStatsMap = new HashMap();

                for (ApplicationComponent applicationComponent : getEmptyIfNull(applicationComponents)) {
                    if (applicationComponent != null && applicationComponentHashMap.get(applicationComponent.getId()) != null) {
                        applicationComponentHashMap.put(applicationComponent.getId(), applicationComponent);


                        HealthMetricStats tierHealthStats = healthMetricsManager.getHealthMetricStats(new EntityDefinition(EntityType.APPLICATION_COMPONENT, applicationComponent.getId()), timeRangeSpecifier, true, true);
                        // Tiers without health stats get no entry, so lookups for them return null
                        // instead of a stored empty value.
                        if (tierHealthStats != null) {
                            tierHealthStatsMap.put(applicationComponent.getId(), tierHealthStats);
                        }

                    }
                }
            }

            // The component node stats describe a single node. It is added before every other
            // entity so that the node-level edge pass near the end finds it in visitedEntities.
            ApplicationComponentNodeStats acns = apd.getComponentNodeStats();
            if (acns != null) {

                long nodeId = acns.getNodeId();

                EntityDefinition nodeEntityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId);
                MainDashboardNode graphNode = new MainDashboardNode(nodeEntityDef);
                visitedEntities.put(nodeEntityDef.toString(), graphNode);
                // Node health is fetched here directly, because tierHealthStatsMap only holds
                // tier-level stats.
                HealthMetricStats nodeHealthStats = healthMetricsManager.getHealthMetricStats(nodeEntityDef, timeRangeSpecifier, true, true);
                ApplicationComponentNode node = getApplicationComponentNodeById(nodeId);
                this.setupNodeNode(node, graphNode, nodeHealthStats,locations);
                // The baseline is set only when it is asked for and present, so a node can carry
                // current stats without a baseline.
                if (useBaseline && acns.getBaselineStats() != null) {
                    graphNode.setBaselineStats(acns.getBaselineStats());
                }
                graphNode.setStats(new SimplifiedPerformanceStats(acns.getPerfStats()));
                nodes.add(graphNode);
            }


            // First tier pass: it only creates nodes and ignores every identifier that is not
            // APPLICATION_COMPONENT. Backends and other types in this array get their nodes in the
            // edge pass below, and only if they have exit or thread stats.
            for (ApplicationComponentStats acs : getEmptyIfNull(apd.getComponentStats())) {
                EntityDefinition entityDefinition = getEntityDefinition(acs.getIdentifier());
                if (entityDefinition.getEntityType() == null || entityDefinition.getEntityType() != EntityType.APPLICATION_COMPONENT) {
                    continue;
                }

                // May be null when the manager did not return this tier; setupComponentNode
                // receives it as it is.
                ApplicationComponent applicationComponent = applicationComponentHashMap.get(entityDefinition.getEntityId());

                if (!visitedEntities.containsKey(entityDefinition.toString())) {
                    MainDashboardNode acsNode = new MainDashboardNode(entityDefinition);
                    visitedEntities.put(entityDefinition.toString(), acsNode);
                    this.setupComponentNode(applicationComponent, acsNode, tierHealthStatsMap,locations);
                    if (useBaseline && acs.getBaselineStats() != null) {
                        acsNode.setBaselineStats(acs.getBaselineStats());
                    }
                    acsNode.setStats(new SimplifiedPerformanceStats(acs.getStats()));
                    nodes.add(acsNode);
                }
            }


            // Application entries become APPLICATION nodes. Identifiers of any other type are left
            // to the cross-application edge pass.
            for (CrossAppFlowMapAppEntry applicationStats : getEmptyIfNull(apd.getApplicationStats())) {
                EntityDefinition entityDefinition = getEntityDefinition(applicationStats.getIdentifier());
                if (entityDefinition.getEntityType() == null || entityDefinition.getEntityType() != EntityType.APPLICATION) {
                    continue;
                }
                if (!visitedEntities.containsKey(entityDefinition.toString())) {
                    MainDashboardNode appNode = new MainDashboardNode(entityDefinition);
                    visitedEntities.put(entityDefinition.toString(), appNode);
                    this.setupApplicationNode(applicationStats.getFlowMapEntryName(), appNode, appSummaryMap,locations);

                    long appId = entityDefinition.getEntityId();
                    // If the application can be viewed, its infrastructure stats are fetched fresh
                    // for the time range. Otherwise the stats embedded in the flow-map entry are
                    // used.
                    if(canViewApplication(appId)){
                        PerformanceRequestStats stats =  applicationPerformanceService.getPerformanceRequestStatsforApplicationInfrastructure(appId,timeRangeSpecifier, entityDefinition);
                        appNode.setStats(new SimplifiedPerformanceStats(stats.getPerformanceStats()));
                    } else {
                        appNode.setStats(new SimplifiedPerformanceStats(applicationStats.getStats()));
                    }

                    nodes.add(appNode);
                }
            }

            // Tier edge pass. Only entries with at least one exit or thread stat take part, and
            // entries whose identifier has no type are skipped.
            for (ApplicationComponentStats acs : getEmptyIfNull(apd.getComponentStats())) {
                //Stats of a particular application component
                if ((acs.getExitStats() != null && acs.getExitStats().length > 0) || (acs.getThreadStats() != null && acs.getThreadStats().length > 0)) {


                    EntityDefinition fromNodeEntityDefinition = getEntityDefinition(acs.getIdentifier());
                    if (fromNodeEntityDefinition.getEntityType() == null) {
                        continue;
                    }

                    //Here instead of just checking if we've visited this entity, we also need the actual MainDashboardNode object of the entity, the reason is that we might add acs.getStats() OTF to
                    //the MainDashboardNode object if it's not null (as it might be only encountered in exit/thread stats, as well)


                    String fromNodeId = fromNodeEntityDefinition.toString();

                    MainDashboardNode visitedFromNode = visitedEntities.get(fromNodeId);

                    // An entity seen for the first time here, for example a backend skipped in the
                    // first pass, gets its node with this entry's stats before its edges are
                    // processed.
                    if (visitedFromNode == null) {
                        visitedFromNode = new MainDashboardNode(fromNodeEntityDefinition);
                        visitedEntities.put(fromNodeEntityDefinition.toString(), visitedFromNode);
                        visitedFromNode.setStats(new SimplifiedPerformanceStats(acs.getStats()));

                        // Only tier and backend sources get type-specific setup. Any other type is
                        // logged, but its node is still added with its stats.
                        if (fromNodeEntityDefinition.getEntityType().equals(EntityType.APPLICATION_COMPONENT)) {
                            ApplicationComponent fromApplicationComponent = applicationComponentHashMap.get(fromNodeEntityDefinition.getEntityId());
                            this.setupComponentNode(fromApplicationComponent, visitedFromNode, tierHealthStatsMap,locations);
                        } else if (fromNodeEntityDefinition.getEntityType().equals(EntityType.BACKEND)) {
                            this.setupBackendNode(visitedFromNode, fromNodeEntityDefinition, unresolvedBackendCallInfoMap,locations,null);
                        } else {
                            logger.info(Markers.APPLICATION_FLOW_MAP, "Unknown originating entity: {}", fromNodeEntityDefinition.getEntityType());
                        }

                        nodes.add(visitedFromNode);
                    }

                    // Shares visitedEntities, edgeHashMap and nodes with this pass, so targets and
                    // edges built for one source are reused by later sources and later passes.
                    this.processExitAndThreadStats(visitedFromNode, acs.getExitStats(), acs.getThreadStats(), visitedEntities, useBaseline, applicationComponentHashMap, unresolvedBackendCallInfoMap, tierHealthStatsMap, appSummaryMap, edgeHashMap, fromNodeEntityDefinition,locations,nodes,false);
                }
            }


            // Cross-application edge pass. CrossAppUtil first converts each entry into exit and
            // thread stat arrays, and an entry with neither is skipped.
            for (CrossAppFlowMapAppEntry applicationStats : getEmptyIfNull(apd.getApplicationStats())) {
                //Cross application stats to another application
                ApplicationComponentExitStats applicationExitStats[] = CrossAppUtil.generateExitStatArrayFromCrossAppFlowMapEntry(applicationStats);
                ApplicationComponentThreadStats applicationComponentThreadStats[] = CrossAppUtil.generateThreadStatArrayFromCrossAppFlowMapEntry(applicationStats);

                if ((applicationExitStats != null && applicationExitStats.length > 0) || (applicationComponentThreadStats != null && applicationComponentThreadStats.length > 0)) {

                    EntityDefinition fromNodeEntityDefinition = getEntityDefinition(applicationStats.getIdentifier());
                    if (fromNodeEntityDefinition.getEntityType() == null) {
                        continue;
                    }

                    //Here instead of just checking if we've visited this entity, we also need the actual MainDashboardNode object of the entity, the reason is that we might add acs.getStats() OTF to
                    //the MainDashboardNode object if it's not null (as it might be only encountered in exit/thread stats, as well)


                    String fromNodeId = fromNodeEntityDefinition.toString();

                    MainDashboardNode visitedFromNode = visitedEntities.get(fromNodeId);

                    if (visitedFromNode == null) {
                        visitedFromNode = new MainDashboardNode(fromNodeEntityDefinition);
                        visitedEntities.put(fromNodeEntityDefinition.toString(), visitedFromNode);
                        visitedFromNode.setStats(new SimplifiedPerformanceStats(applicationStats.getStats()));

                        if (fromNodeEntityDefinition.getEntityType().equals(EntityType.APPLICATION_COMPONENT)) {
                            ApplicationComponent fromApplicationComponent = applicationComponentHashMap.get(fromNodeEntityDefinition.getEntityId());
                            this.setupComponentNode(fromApplicationComponent, visitedFromNode, tierHealthStatsMap,locations);
                        } else if (fromNodeEntityDefinition.getEntityType().equals(EntityType.BACKEND)) {
                            this.setupBackendNode(visitedFromNode, fromNodeEntityDefinition, unresolvedBackendCallInfoMap,locations,null);
                        } else if (fromNodeEntityDefinition.getEntityType().equals(EntityType.APPLICATION)) {
                            this.setupApplicationNode(applicationStats.getFlowMapEntryName(), visitedFromNode, appSummaryMap,locations);
                        } else {
                            logger.info(Markers.APPLICATION_FLOW_MAP, "Unknown originating entity: {}", fromNodeEntityDefinition.getEntityType());
                        }
                        nodes.add(visitedFromNode);
                    }

                    this.processExitAndThreadStats(visitedFromNode,
                            applicationExitStats, applicationComponentThreadStats,
                            visitedEntities, useBaseline,
                            applicationComponentHashMap, unresolvedBackendCallInfoMap,
                            tierHealthStatsMap,
                            appSummaryMap,
                            edgeHashMap,
                            fromNodeEntityDefinition,
                            locations,
                            nodes,
                            false);
                }
            }


            // Edges leaving the viewed node come last among the local passes. Its node is taken
            // from visitedEntities, where the first block put it under the same key whenever acns
            // is non-null.
            if (acns != null && ((acns.getExitStats() != null && acns.getExitStats().length > 0) || (acns.getThreadStats() != null && acns.getThreadStats().length > 0))) {
                long nodeId = acns.getNodeId();

                EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId);

                String fromNodeId = entityDefinition.toString();

                MainDashboardNode visitedFromNode = visitedEntities.get(fromNodeId);
                this.processExitAndThreadStats(visitedFromNode, acns.getExitStats(), acns.getThreadStats(), visitedEntities, useBaseline, applicationComponentHashMap, unresolvedBackendCallInfoMap, tierHealthStatsMap, appSummaryMap, edgeHashMap, entityDefinition,locations,nodes,false);
            }

            // Federated upstream entries run after all local passes, so they can reuse nodes the
            // local passes created.
            processFederatedEntities(apd.getFederatedUpstreamApplicationStats(), visitedEntities,  applicationComponentHashMap, tierHealthStatsMap, appSummaryMap, unresolvedBackendCallInfoMap,locations, edgeHashMap, nodes, useBaseline);
        }

        // Live node counts are set on every node, including target nodes that
        // processExitAndThreadStats appended to this list.
        for (MainDashboardNode node : nodes) {
            this.setupLiveTierNodeCount(node, timeRangeSpecifier);
        }

        MainDashboardGraph rtn = new MainDashboardGraph();
        // Edges are taken from the map values, so an edge key reached by several passes yields one
        // edge, and the edge order follows the map's iteration order.
        rtn.getEdges().addAll(edgeHashMap.values());
        rtn.setNodes(nodes);

        rtn.verifyConstraints();

        return rtn;
    }

    /**
     * For each federated entry, all sub-entity metadata is resolved in one call and the entry is
     * converted into exit and thread arrays. An entry with neither only copies its stats onto a
     * matching FEDERATED_APPLICATION node and creates nothing. Otherwise the source node is found
     * or created, marked external, and its edges are processed into the shared maps and list. A
     * null entity array means nothing is done.
     */
    @VisibleForTesting
    void processFederatedEntities(FederatedAppFlowMapAppEntry[] entities,
                                  Map<String, MainDashboardNode> visitedEntities,
                                  Map<Long, ApplicationComponent> applicationComponentMap,
                                  Map<Long, HealthMetricStats> tierHealthStatsMap,
                                  Map<Long, ApplicationPerformanceSummary> appSummaryMap,
                                  Map<Long, UnresolvedBackendCallInfo> unresolvedBackendCallInfoMap,
                                  HashMap<String, FlowViewMember> locations,
                                  Map<String, MainDashboardEdge> edgeMap,
                                  List<MainDashboardNode> nodes,
                                  boolean useBaseline) throws ServerException {
        for (FederatedAppFlowMapAppEntry federatedAppFlowMapAppEntry : getEmptyIfNull(entities)) {

            Map<Long,Optional<FederationResolvedExternalMetadata>> entityIdToNames = getAllFederationEntityNames(federatedAppFlowMapAppEntry);

            ApplicationComponentExitStats applicationExitStats[] = CrossAppUtil.generateExitStatArrayFromFederatedFlowMapEntry(federatedAppFlowMapAppEntry, entityIdToNames);
            ApplicationComponentThreadStats applicationComponentThreadStats[] = CrossAppUtil.generateThreadStatArrayFromFederatedFlowMapEntry(federatedAppFlowMapAppEntry, entityIdToNames);

            // ArrayUtils.isEmpty is true for null as well as for length zero, so both cases take
            // this branch.
            if (ArrayUtils.isEmpty(applicationExitStats) && ArrayUtils.isEmpty(applicationComponentThreadStats)) {
                //we want to get the app metrics on the nodes.
                setFederatedAppLevelMetricsOnAppNode(federatedAppFlowMapAppEntry, nodes);
                continue;
            }
            // Unlike the local passes, the identifier type is not checked for null here, and the
            // type is dereferenced below when a new node is created.
            EntityDefinition fromNodeEntityDefinition = getEntityDefinition(federatedAppFlowMapAppEntry.getIdentifier());

            String fromNodeId = fromNodeEntityDefinition.toString();

            MainDashboardNode visitedFromNode = visitedEntities.get(fromNodeId);

            if (visitedFromNode == null) {
                visitedFromNode = new MainDashboardNode(fromNodeEntityDefinition);
                visitedEntities.put(fromNodeEntityDefinition.toString(), visitedFromNode);
                visitedFromNode.setStats(new SimplifiedPerformanceStats(federatedAppFlowMapAppEntry.getStats()));

                // Federated tiers are looked up in the local tier map by their entity id. A miss
                // gives null, which setupComponentNode receives as it is.
                if (fromNodeEntityDefinition.getEntityType().equals(EntityType.APPLICATION_COMPONENT) || fromNodeEntityDefinition.getEntityType().equals(EntityType.FEDERATED_COMPONENT)) {
                    ApplicationComponent fromApplicationComponent = applicationComponentMap.get(fromNodeEntityDefinition.getEntityId());
                    this.setupComponentNode(fromApplicationComponent, visitedFromNode, tierHealthStatsMap,locations);
                } else if (fromNodeEntityDefinition.getEntityType().equals(EntityType.BACKEND)) {
                    this.setupBackendNode(visitedFromNode, fromNodeEntityDefinition, unresolvedBackendCallInfoMap,locations,null);
                } else if (fromNodeEntityDefinition.getEntityType().equals(EntityType.APPLICATION) || fromNodeEntityDefinition.getEntityType().equals(EntityType.FEDERATED_APPLICATION)) {
                    this.setupApplicationNode(federatedAppFlowMapAppEntry.getFlowMapEntryName(), visitedFromNode, appSummaryMap,locations);
                } else {
                    logger.info(Markers.APPLICATION_FLOW_MAP, "Unknown originating entity: {}", fromNodeEntityDefinition.getEntityType());
                }

                // The external attributes are set only on nodes created here. A source node that a
                // local pass already created keeps the attributes it already has.
                visitedFromNode.setIsExternalEntity(true);
                // The remote URL is host and port joined by a colon. For example, host h and port
                // 8090 give "h:8090".
                visitedFromNode.setRemoteUrl(federatedAppFlowMapAppEntry.getExternalControllerHostname() + ":" + federatedAppFlowMapAppEntry.getExternalControllerPort());
                // The entry's identifier must be a FederatedTransactionFlowItemIdentifier, or this
                // cast throws ClassCastException.
                visitedFromNode.setAccountName(((FederatedTransactionFlowItemIdentifier)federatedAppFlowMapAppEntry.getIdentifier()).getAccountName());
                FlowmapUtilService flowmapUtilService=new FlowmapUtilService();
                flowmapUtilService.setProtocolForIFederatedAppFlowMapEntry(visitedFromNode,federatedAppFlowMapAppEntry);
                // This represents the identified remote app tier from which the flowmap is coming.
                visitedFromNode.setRemoteEntityId(getExternalEntityId(federatedAppFlowMapAppEntry.getIdentifier().getEntityId()));
                nodes.add(visitedFromNode);
            }

            processExitAndThreadStats(visitedFromNode,
                    applicationExitStats, applicationComponentThreadStats,
                    visitedEntities, useBaseline,
                    applicationComponentMap, unresolvedBackendCallInfoMap,
                    tierHealthStatsMap,
                    appSummaryMap,
                    edgeMap,
                    fromNodeEntityDefinition,
                    locations,
                    nodes,
                    false);
        }
    }

    /**
     * Copies an edgeless federated entry's stats onto the first node whose type string equals
     * FEDERATED_APPLICATION.name() and whose numeric id equals the entry's entity id. If no node
     * matches, nothing changes and no node is created. Null or empty input returns without any
     * change.
     */
    private void setFederatedAppLevelMetricsOnAppNode(FederatedAppFlowMapAppEntry federatedAppFlowMapAppEntry, List<MainDashboardNode> nodes) {
        if (nodes == null || nodes.isEmpty() || federatedAppFlowMapAppEntry == null || federatedAppFlowMapAppEntry.getIdentifier() == null) {
            return;
        }

        for (MainDashboardNode node : nodes) {
            if (node.getEntityType() != null &&
                    node.getEntityType().equals(EntityType.FEDERATED_APPLICATION.name()) &&
                    federatedAppFlowMapAppEntry.getIdentifier().getEntityDefinition().getEntityId() == node.getIdNum()) {
                node.setStats(new SimplifiedPerformanceStats(federatedAppFlowMapAppEntry.getStats()));
                break;
            }
        }

    }


    /**
     * Collects the entity definitions that key the entry's exit-stat and thread-stat maps, reduces
     * them to entity ids, and resolves them all in one metadata call. The result maps each id to
     * an Optional of its resolved metadata, and CrossAppUtil uses it to name the stats.
     */
    private Map<Long, Optional<FederationResolvedExternalMetadata>> getAllFederationEntityNames(FederatedAppFlowMapAppEntry federatedAppFlowMapAppEntry) throws ServerException {
        // A set, so a definition that keys both the exit and the thread map is counted once.
        Set<EntityDefinition> entities =new HashSet<>();
        Map<EntityDefinition,Collection<ApplicationComponentExitStats>> subEntryVsExitStats = federatedAppFlowMapAppEntry.getSubEntryVsExitStats();
        if (subEntryVsExitStats != null) {
            entities.addAll(subEntryVsExitStats.keySet());
        }
        Map<EntityDefinition, Collection<ApplicationComponentThreadStats>> subEntryVsThreadStats = federatedAppFlowMapAppEntry.getSubEntryVsThreadStats();
        if (subEntryVsThreadStats != null) {
           entities.addAll(subEntryVsThreadStats.keySet());
        }

        // With no sub-entities, the metadata manager is not called at all and an empty map is
        // returned.
        if (entities.isEmpty()) {
            return Collections.emptyMap();
        }

        // we want to iterate over all the exit/thread stats, collection all of the entity IDs, and then make a single
        // call to the metadata manager to fetch them all out.
        Set<Long> ids = entities.stream().map(def -> def.getEntityId()).collect(Collectors.toSet());
        return getFederationEntityMetadataManager().findByIds(ids);
    }

    /**
     * Resolved through the injector on every call, with no caching. Being non-private and
     * non-final, it can be overridden to substitute a different manager.
     */
    @VisibleForTesting
    IFederationEntityMetadataManagerInternal getFederationEntityMetadataManager() {
        return AdInjector.getGuiceClass(IFederationEntityMetadataManagerInternal.class);
    }

    /**
     * Expects metadata to exist for the id and its federated entity id to be a decimal string.
     * Long.parseLong throws NumberFormatException otherwise. For example, "345" becomes 345.
     */
    @VisibleForTesting
    long getExternalEntityId(long id) throws ServerException {
        FederationResolvedExternalMetadata externalMetadata = getFederationEntityMetadataManager().findExternalEntityMetadataById(id);
        return Long.parseLong(externalMetadata.getFederatedEntityId());
    }
}
