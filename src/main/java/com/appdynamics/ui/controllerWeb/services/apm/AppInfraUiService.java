/*
 * Exposes REST endpoints under appInfra that feed an application infrastructure view of tiers
 * (application components), their nodes and per-entity metrics. The listing endpoints read
 * components and nodes from the application component manager, reached through the inherited
 * service locator, and wrap each one in list-entry DTOs. They return one of three shapes: a tier
 * tree, a flat node list, or tiers that each hold a single loading placeholder child. The metric
 * endpoints build an EntityDefinition scoped to one tier or node, resolve the time-range parameter
 * through the inherited helper, and ask the health metric manager for health, hardware or runtime
 * memory stats. Each POST batch endpoint loops over the posted ids and calls its single-id
 * sibling, so single and batch calls return identical per-entity data. The class keeps no fields,
 * so every request reads afresh from the managers.
 */
package com.appdynamics.ui.controllerWeb.services.apm;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.appInfrastructure.AppInfraListComponentEntry;
import com.appdynamics.ui.controllerWeb.dto.appInfrastructure.AppInfraListEntry;
import com.appdynamics.ui.controllerWeb.dto.appInfrastructure.AppInfraListNodeEntry;
import com.appdynamics.ui.controllerWeb.dto.appInfrastructure.AppInfraListViewData;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ARuntimeMemoryStats;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.AvailabilityDataSummary;
import com.fenvetra.ee.controller.api.dto.CLRMemoryStats;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HardwareStats;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.JVMMemoryStats;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.ArrayUtils;

/**
 * Resource root for every endpoint below; each method path is relative to appInfra, so
 * treeViewData/5 is served at appInfra/treeViewData/5.
 */
@Path("appInfra")
@UiCodeGen
public class AppInfraUiService extends AUiService {
    /**
     * Builds the full tree: component info for the application, then one component entry per tier
     * whose children are that tier's nodes, plus the list of tier names. Nodes are fetched per
     * tier inside the helper, so an application with N tiers costs one tier lookup plus N node
     * lookups after the info call.
     */
    @GET
    @Path("treeViewData/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public AppInfraListViewData getComponents(@PathParam("applicationId") long applicationId) throws ServerException {
        AppInfraListViewData infraListViewData = new AppInfraListViewData();
        // Component info is set on its own, apart from the tier array, so it is still present when
        // the application returns no tiers.
        infraListViewData.setApplicationComponentInfo(getUIServiceLocator().getApplicationUiService().getApplicationComponentInfo(applicationId));
        ApplicationComponent[] applicationComponents = getUIServiceLocator().getApplicationComponentManager().getAllApplicationComponents(applicationId);
        AppInfraListEntry[] listEntries = convertApplicationComponentsToListEntries(applicationComponents);
        infraListViewData.setAppInfraListEntries(listEntries);
        // Names are taken from the same array used for the entries, so both describe one snapshot
        // of the tiers.
        infraListViewData.setApplicationComponentNames(getApplicationComponentNames(applicationComponents));
        return infraListViewData;
    }

    /**
     * Lightweight tree for lazy loading: tiers are listed but node lookups are skipped entirely,
     * so the cost does not grow with node count. Unlike getComponents, it leaves the component
     * names unset.
     */
    @GET
    @Path("treeViewDataTiersOnly/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public AppInfraListViewData getComponentsWithoutNodes(@PathParam("applicationId") long applicationId) throws ServerException {
        AppInfraListViewData infraListViewData = new AppInfraListViewData();
        infraListViewData.setApplicationComponentInfo(getUIServiceLocator().getApplicationUiService().getApplicationComponentInfo(applicationId));
        ApplicationComponent[] applicationComponents = getUIServiceLocator().getApplicationComponentManager().getAllApplicationComponents(applicationId);
        ArrayList<AppInfraListEntry> listEntries = new ArrayList<AppInfraListEntry>();
        for (ApplicationComponent component : applicationComponents) {
            AppInfraListComponentEntry componentEntry = new AppInfraListComponentEntry(component);
            // Placeholder "loading" child instead of the tier's real nodes
            AppInfraListNodeEntry[] children = new AppInfraListNodeEntry[]{AppInfraListNodeEntry.createLoadingNode()};
            // Each tier gets its own one-element array, so even a tier with zero real nodes shows
            // one child; the real nodes of a tier can be requested through
            // listViewDataForComponent.
            componentEntry.setChildren(children);
            listEntries.add(componentEntry);
        }
        // toArray with a presized array keeps iteration order, which matches the order returned by
        // getAllApplicationComponents; an application with no tiers yields an empty array, not
        // null.
        infraListViewData.setAppInfraListEntries(listEntries.toArray(new AppInfraListEntry[listEntries.size()]));
        return infraListViewData;
    }

    /**
     * Flat node list for the whole application: nodes from every tier are concatenated tier by
     * tier, each tagged with its tier's type name, alongside the same component info and tier
     * names as the tree view.
     */
    @GET
    @Path("listViewData/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public AppInfraListViewData getNodesForApplication(@PathParam("applicationId") long applicationId) throws ServerException {
        AppInfraListViewData infraListViewData = new AppInfraListViewData();
        infraListViewData.setApplicationComponentInfo(getUIServiceLocator().getApplicationUiService().getApplicationComponentInfo(applicationId));
        ApplicationComponent[] applicationComponents = getUIServiceLocator().getApplicationComponentManager().getAllApplicationComponents(applicationId);
        AppInfraListEntry[] listEntries = convertApplicationComponentsToNodeListEntries(applicationComponents);
        infraListViewData.setAppInfraListEntries(listEntries);
        infraListViewData.setApplicationComponentNames(getApplicationComponentNames(applicationComponents));
        return infraListViewData;
    }

    /**
     * Lists the nodes of one tier, each tagged with the tier's component type name, and attaches
     * the tier object itself to the response. Component info and tier names are not filled in
     * here.
     */
    @GET
    @Path("listViewDataForComponent/{componentId}")
    @Produces(MediaType.APPLICATION_JSON)
    public AppInfraListViewData getNodesForComponent(@PathParam("componentId") long componentId, @QueryParam("applicationId") long applicationId) throws ServerException {
        AppInfraListViewData infraListViewData = new AppInfraListViewData();
        // The tier is loaded before its nodes because its component type name is needed to tag
        // every node entry.
        ApplicationComponent applicationComponent = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentById(componentId);
        ApplicationComponentNode[] applicationComponentNodes = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentNodesWithNoMetaDataByComponentId(componentId);
        AppInfraListEntry[] listEntries = convertApplicationComponentNodesToListEntries(applicationComponentNodes, applicationComponent.getComponentType().getName());
        infraListViewData.setComponent(applicationComponent);
        infraListViewData.setAppInfraListEntries(listEntries);
        return infraListViewData;
    }

    /**
     * Health stats for one tier over the requested window. The query scope pairs the entity type
     * with the id, so the same manager call serves both tiers and nodes; here the third argument
     * is true, while the node variant passes false.
     */
    @GET
    @Path("healthStatsForComponent/{componentId}")
    @Produces(MediaType.APPLICATION_JSON)
    public HealthMetricStats getHealthMetricStatsForComponent(@PathParam("componentId") long componentId, @QueryParam("time-range") String timeRange) throws ServerException {
        // The raw time-range string is turned into a TimeRangeSpecifier by the inherited helper;
        // every metric endpoint in this class parses it the same way.
        TimeRangeSpecifier trs = getTimeRangeFromUrlParam(timeRange);
        EntityDefinition queryScope = new EntityDefinition();
        queryScope.setEntityType(EntityType.APPLICATION_COMPONENT);
        queryScope.setEntityId(componentId);
        HealthMetricStats stats = getUIServiceLocator().getHealthMetricManager().getHealthMetricStats(queryScope, trs, true, false);
        return stats;
    }

    /**
     * Batch form of the tier health query, with the ids read from the JSON request body. Results
     * keep the request order with one entry per id, duplicate ids are queried again, and an empty
     * list returns an empty array. A ServerException for any id aborts the whole batch, and a JSON
     * null element fails when it is unboxed to long.
     */
    @POST
    @Path("healthStatsForComponents")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public HealthMetricStats[] getHealthMetricStatsForComponents(List<Long> componentIdList, @QueryParam("time-range") String timeRange) throws ServerException {
        List<HealthMetricStats> statList = new ArrayList<HealthMetricStats>();
        // Calling the single-id method directly, not through HTTP, reuses its scope building and
        // parses the time range once per id.
        for (Long componentId : componentIdList) {
            statList.add(getHealthMetricStatsForComponent(componentId, timeRange));
        }
        return statList.toArray(new HealthMetricStats[statList.size()]);
    }

    /**
     * Same as the tier query but scoped to APPLICATION_COMPONENT_NODE and with false as the third
     * argument; getComponentNodesWithLiveSessionInfo reuses it for each node it lists.
     */
    @GET
    @Path("healthStatsForNode/{nodeId}")
    @Produces(MediaType.APPLICATION_JSON)
    public HealthMetricStats getHealthMetricStatsForNode(@PathParam("nodeId") long nodeId, @QueryParam("time-range") String timeRange) throws ServerException {
        TimeRangeSpecifier trs = getTimeRangeFromUrlParam(timeRange);
        EntityDefinition queryScope = new EntityDefinition();
        queryScope.setEntityType(EntityType.APPLICATION_COMPONENT_NODE);
        queryScope.setEntityId(nodeId);
        HealthMetricStats stats = getUIServiceLocator().getHealthMetricManager().getHealthMetricStats(queryScope, trs, false, false);
        return stats;
    }

    /**
     * Batch node health, with the same ordering, duplicate, empty-list and failure behaviour as
     * the tier batch above.
     */
    @POST
    @Path("healthStatsForNodes")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public HealthMetricStats[] getHealthMetricStatsForNodes(List<Long> nodeIdList, @QueryParam("time-range") String timeRange) throws ServerException {
        List<HealthMetricStats> statList = new ArrayList<HealthMetricStats>();
        for (Long nodeId : nodeIdList) {
            statList.add(getHealthMetricStatsForNode(nodeId, timeRange));
        }
        return statList.toArray(new HealthMetricStats[statList.size()]);
    }

    /**
     * Hardware stats for one tier; unlike the health queries, getHardwareStats takes only the
     * scope and the time range.
     */
    @GET
    @Path("hardwareStatsForComponent/{componentId}")
    @Produces(MediaType.APPLICATION_JSON)
    public HardwareStats getHardwareStatsForComponent(@PathParam("componentId") long componentId, @QueryParam("time-range") String timeRange) throws ServerException {
        TimeRangeSpecifier trs = getTimeRangeFromUrlParam(timeRange);
        EntityDefinition queryScope = new EntityDefinition();
        queryScope.setEntityType(EntityType.APPLICATION_COMPONENT);
        queryScope.setEntityId(componentId);
        HardwareStats stats = getUIServiceLocator().getHealthMetricManager().getHardwareStats(queryScope, trs);
        return stats;
    }

    /**
     * Loops over tier ids through getHardwareStatsForComponent, so the result array lines up index
     * for index with the posted ids.
     */
    @POST
    @Path("hardwareStatsForComponents")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public HardwareStats[] getHardwareStatsForComponents(List<Long> componentIdList, @QueryParam("time-range") String timeRange) throws ServerException {
        List<HardwareStats> statList = new ArrayList<HardwareStats>();
        for (Long componentId : componentIdList) {
            statList.add(getHardwareStatsForComponent(componentId, timeRange));
        }
        return statList.toArray(new HardwareStats[statList.size()]);
    }

    /**
     * Node-scoped twin of the tier hardware query; only the entity type differs.
     */
    @GET
    @Path("hardwareStatsForNode/{nodeId}")
    @Produces(MediaType.APPLICATION_JSON)
    public HardwareStats getHardwareStatsForNode(@PathParam("nodeId") long nodeId, @QueryParam("time-range") String timeRange) throws ServerException {
        TimeRangeSpecifier trs = getTimeRangeFromUrlParam(timeRange);
        EntityDefinition queryScope = new EntityDefinition();
        queryScope.setEntityType(EntityType.APPLICATION_COMPONENT_NODE);
        queryScope.setEntityId(nodeId);
        HardwareStats stats = getUIServiceLocator().getHealthMetricManager().getHardwareStats(queryScope, trs);
        return stats;
    }

    /**
     * Batch hardware stats for nodes, one result per posted id in the same order.
     */
    @POST
    @Path("hardwareStatsForNodes")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public HardwareStats[] getHardwareStatsForNodes(List<Long> nodeIdList, @QueryParam("time-range") String timeRange) throws ServerException {
        List<HardwareStats> statList = new ArrayList<HardwareStats>();
        for (Long nodeId : nodeIdList) {
            statList.add(getHardwareStatsForNode(nodeId, timeRange));
        }
        return statList.toArray(new HardwareStats[statList.size()]);
    }

    /**
     * Returns the whole memory stats array the manager produces for the tier, without choosing an
     * element. The single-runtime endpoints below take index 0 as JVM stats and index 1 as CLR
     * stats from this same call.
     */
    @GET
    @Path("memoryStatsForComponent/{componentId}")
    @Produces(MediaType.APPLICATION_JSON)
    public ARuntimeMemoryStats<JVMMemoryStats>[] getRuntimeMemoryStatsForComponent(@PathParam("componentId") long componentId, @QueryParam("time-range") String timeRange) throws ServerException {
        TimeRangeSpecifier trs = getTimeRangeFromUrlParam(timeRange);
        EntityDefinition queryScope = new EntityDefinition();
        queryScope.setEntityType(EntityType.APPLICATION_COMPONENT);
        queryScope.setEntityId(componentId);
        ARuntimeMemoryStats<JVMMemoryStats>[] stats = getUIServiceLocator().getHealthMetricManager().getRuntimeMemoryStats(queryScope, trs);
        return stats;
    }

    /**
     * Selects index 0 of the manager's array as the JVM stats for a tier. The whole array is still
     * fetched, and an empty array would throw ArrayIndexOutOfBoundsException.
     */
    @GET
    @Path("jvmMemoryStatsForComponent/{componentId}")
    @Produces(MediaType.APPLICATION_JSON)
    public ARuntimeMemoryStats<JVMMemoryStats> getJvmRuntimeMemoryStatsForComponent(@PathParam("componentId") long componentId, @QueryParam("time-range") String timeRange) throws ServerException {
        TimeRangeSpecifier trs = getTimeRangeFromUrlParam(timeRange);
        EntityDefinition queryScope = new EntityDefinition();
        queryScope.setEntityType(EntityType.APPLICATION_COMPONENT);
        queryScope.setEntityId(componentId);
        ARuntimeMemoryStats<JVMMemoryStats> stats = getUIServiceLocator().getHealthMetricManager().getRuntimeMemoryStats(queryScope, trs)[0];
        return stats;
    }

    /**
     * Batch JVM stats for tiers. The list is raw-typed so it can become an ARuntimeMemoryStats
     * array, since Java cannot create an array of a parameterized type; the result keeps request
     * order.
     */
    @POST
    @Path("jvmMemoryStatsForComponents")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ARuntimeMemoryStats<JVMMemoryStats>[] getJvmRuntimeMemoryStatsForComponents(List<Long> componentIdList, @QueryParam("time-range") String timeRange) throws ServerException {
        List<ARuntimeMemoryStats> statList = new ArrayList<ARuntimeMemoryStats>();
        for (Long componentId : componentIdList) {
            statList.add(getJvmRuntimeMemoryStatsForComponent(componentId, timeRange));
        }
        return statList.toArray(new ARuntimeMemoryStats[statList.size()]);
    }

    /**
     * Picks index 1 of the same manager result as the CLR stats for a tier, so the array must hold
     * at least two elements or the call throws ArrayIndexOutOfBoundsException.
     */
    @GET
    @Path("clrMemoryStatsForComponent/{componentId}")
    @Produces(MediaType.APPLICATION_JSON)
    public ARuntimeMemoryStats<CLRMemoryStats> getClrRuntimeMemoryStatsForComponent(@PathParam("componentId") long componentId, @QueryParam("time-range") String timeRange) throws ServerException {
        TimeRangeSpecifier trs = getTimeRangeFromUrlParam(timeRange);
        EntityDefinition queryScope = new EntityDefinition();
        queryScope.setEntityType(EntityType.APPLICATION_COMPONENT);
        queryScope.setEntityId(componentId);
        ARuntimeMemoryStats<CLRMemoryStats> stats = getUIServiceLocator().getHealthMetricManager().getRuntimeMemoryStats(queryScope, trs)[1];
        return stats;
    }

    /**
     * Batch CLR stats for tiers, one per posted id in request order; a failure for any id aborts
     * the whole batch.
     */
    @POST
    @Path("clrMemoryStatsForComponents")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ARuntimeMemoryStats<CLRMemoryStats>[] getClrRuntimeMemoryStatsForComponents(List<Long> componentIdList, @QueryParam("time-range") String timeRange) throws ServerException {
        List<ARuntimeMemoryStats> statList = new ArrayList<ARuntimeMemoryStats>();
        for (Long componentId : componentIdList) {
            statList.add(getClrRuntimeMemoryStatsForComponent(componentId, timeRange));
        }
        return statList.toArray(new ARuntimeMemoryStats[statList.size()]);
    }

    /**
     * Node-scoped JVM stats: the same index 0 selection as the tier version, with the entity type
     * set to APPLICATION_COMPONENT_NODE.
     */
    @GET
    @Path("jvmMemoryStatsForNode/{nodeId}")
    @Produces(MediaType.APPLICATION_JSON)
    public ARuntimeMemoryStats<JVMMemoryStats> getJvmRuntimeMemoryStatsForNode(@PathParam("nodeId") long nodeId, @QueryParam("time-range") String timeRange) throws ServerException {
        TimeRangeSpecifier trs = getTimeRangeFromUrlParam(timeRange);
        EntityDefinition queryScope = new EntityDefinition();
        queryScope.setEntityType(EntityType.APPLICATION_COMPONENT_NODE);
        queryScope.setEntityId(nodeId);
        ARuntimeMemoryStats<JVMMemoryStats> stats = getUIServiceLocator().getHealthMetricManager().getRuntimeMemoryStats(queryScope, trs)[0];
        return stats;
    }

    /**
     * Batch JVM stats for nodes, built through the single-node method with the same raw-typed
     * array conversion as the tier batch.
     */
    @POST
    @Path("jvmMemoryStatsForNodes")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ARuntimeMemoryStats<JVMMemoryStats>[] getJvmRuntimeMemoryStatsForNodes(List<Long> nodeIdList, @QueryParam("time-range") String timeRange) throws ServerException {
        List<ARuntimeMemoryStats> statList = new ArrayList<ARuntimeMemoryStats>();
        for (Long nodeId : nodeIdList) {
            statList.add(getJvmRuntimeMemoryStatsForNode(nodeId, timeRange));
        }
        return statList.toArray(new ARuntimeMemoryStats[statList.size()]);
    }

    /**
     * Node-scoped CLR stats taken from index 1 of the manager's array, with the same length
     * requirement as the tier version.
     */
    @GET
    @Path("clrMemoryStatsForNode/{nodeId}")
    @Produces(MediaType.APPLICATION_JSON)
    public ARuntimeMemoryStats<CLRMemoryStats> getClrRuntimeMemoryStatsForNode(@PathParam("nodeId") long nodeId, @QueryParam("time-range") String timeRange) throws ServerException {
        TimeRangeSpecifier trs = getTimeRangeFromUrlParam(timeRange);
        EntityDefinition queryScope = new EntityDefinition();
        queryScope.setEntityType(EntityType.APPLICATION_COMPONENT_NODE);
        queryScope.setEntityId(nodeId);
        ARuntimeMemoryStats<CLRMemoryStats> stats = getUIServiceLocator().getHealthMetricManager().getRuntimeMemoryStats(queryScope, trs)[1];
        return stats;
    }

    /**
     * Batch CLR stats for nodes; an empty id list returns an empty array without calling the
     * manager.
     */
    @POST
    @Path("clrMemoryStatsForNodes")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ARuntimeMemoryStats<CLRMemoryStats>[] getClrRuntimeMemoryStatsForNodes(List<Long> nodeIdList, @QueryParam("time-range") String timeRange) throws ServerException {
        List<ARuntimeMemoryStats> statList = new ArrayList<ARuntimeMemoryStats>();
        for (Long nodeId : nodeIdList) {
            statList.add(getClrRuntimeMemoryStatsForNode(nodeId, timeRange));
        }
        return statList.toArray(new ARuntimeMemoryStats[statList.size()]);
    }

    /**
     * Lists the nodes of one tier with live status: agent availability from each node's health
     * stats, plus flags for nodes that have an active live mode session or BT discovery session.
     * Both session id arrays are fetched once, before the loop, and reused for every node. Each
     * node triggers its own health query for the given time range, so the cost grows with node
     * count.
     */
    @GET
    @Path("getComponentNodesWithLiveSessionInfo/{componentId}")
    @Produces(MediaType.APPLICATION_JSON)
    public AppInfraListViewData getComponentNodesWithLiveSessionInfo(@PathParam("componentId") long componentId, @QueryParam("time-range") String timeRange) throws ServerException {
        AppInfraListViewData infraListViewData = new AppInfraListViewData();
        long[] nodesWithActiveLiveModeSessions = getUIServiceLocator().getTransactionDiscoveryManager().nodesWithActiveLiveModeSessions();
        long[] nodesWithActiveBtDiscoverySessions = getUIServiceLocator().getTransactionDiscoveryManager().nodesWithActiveBTDiscoverySessions();
        ApplicationComponentNode[] nodes = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentNodesWithNoMetaDataByComponentId(componentId);
        // The array is sized to the node count and filled by a running index, so its order matches
        // the manager's node order.
        AppInfraListNodeEntry[] nodeEntries = new AppInfraListNodeEntry[nodes.length];
        int index = 0;
        for (ApplicationComponentNode node : nodes) {
            AppInfraListNodeEntry nodeEntry = new AppInfraListNodeEntry(node);
            HealthMetricStats healthMetricStats = getHealthMetricStatsForNode(node.getId(), timeRange);
            AvailabilityDataSummary appAgentDataSummary = healthMetricStats.getAppServerAgentAvailability();
            // When the health stats carry no app server agent summary, the flag keeps the value
            // the entry was built with. This step must come before the up flag below is derived,
            // because that flag reads the availability value.
            if (appAgentDataSummary != null) {
                nodeEntry.setAppServerAgentAvailableNow(appAgentDataSummary.isLatest());
            }
            // The agent counts as up when it is installed and currently reported as available
            nodeEntry.setAppServerAgentUp(nodeEntry.isAppServerAgentInstalled() && nodeEntry.isAppServerAgentAvailableNow());
            // ArrayUtils.contains scans the id array linearly for each node. These flags are only
            // ever set to true here, so a node missing from a session list keeps the value its
            // entry was built with.
            if (ArrayUtils.contains(nodesWithActiveLiveModeSessions, node.getId())) {
                nodeEntry.setLiveModeSessionUp(true);
            }
            if (ArrayUtils.contains(nodesWithActiveBtDiscoverySessions, node.getId())) {
                nodeEntry.setBtDiscoverySessionUp(true);
            }
            nodeEntries[index] = nodeEntry;
            index++;
        }
        // Only the entries are set; component info, tier names and the tier object stay unset in
        // this response.
        infraListViewData.setAppInfraListEntries(nodeEntries);
        return infraListViewData;
    }

    // Helper methods
    private AppInfraListEntry[] convertApplicationComponentsToListEntries(ApplicationComponent[] components) throws ServerException {
        // Builds one component entry per tier with that tier's nodes as its children, fetching
        // nodes one tier at a time. Example: tiers A with 2 nodes and B with 0 give two entries, A
        // with 2 children and B with an empty children array.
        ArrayList<AppInfraListEntry> listEntries = new ArrayList<AppInfraListEntry>();
        for (ApplicationComponent component : components) {
            AppInfraListComponentEntry componentEntry = new AppInfraListComponentEntry(component);
            ApplicationComponentNode[] nodesForThisComponent = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentNodesWithNoMetaDataByComponentId(component.getId());
            AppInfraListNodeEntry[] nodeEntries = new AppInfraListNodeEntry[nodesForThisComponent.length];
            int index = 0;
            for (ApplicationComponentNode node : nodesForThisComponent) {
                AppInfraListNodeEntry nodeEntry = new AppInfraListNodeEntry(node);
                nodeEntries[index] = nodeEntry;
                index++;
            }
            componentEntry.setChildren(nodeEntries);
            listEntries.add(componentEntry);
        }
        return listEntries.toArray(new AppInfraListEntry[listEntries.size()]);
    }

    /**
     * Wraps each node in a node entry tagged with the given type name; the caller passes the
     * owning tier's type name, so every entry in the result shares it.
     */
    private AppInfraListEntry[] convertApplicationComponentNodesToListEntries(ApplicationComponentNode[] nodes, String componentTypeName) throws ServerException {
        ArrayList<AppInfraListEntry> listEntries = new ArrayList<AppInfraListEntry>();
        for (ApplicationComponentNode node : nodes) {
            AppInfraListNodeEntry nodeEntry = new AppInfraListNodeEntry(node);
            nodeEntry.setComponentTypeName(componentTypeName);
            listEntries.add(nodeEntry);
        }
        return listEntries.toArray(new AppInfraListEntry[listEntries.size()]);
    }

    /**
     * Flattens all tiers into one node list. For tiers A (nodes a1, a2) and B (node b1) the result
     * is a1, a2, b1, each tagged with its own tier's type name, and no tier entries appear in the
     * result.
     */
    private AppInfraListEntry[] convertApplicationComponentsToNodeListEntries(ApplicationComponent[] components) throws ServerException {
        ArrayList<AppInfraListEntry> listEntries = new ArrayList<AppInfraListEntry>();

        for (ApplicationComponent component : components) {
            ApplicationComponentNode[] nodesForThisComponent = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentNodesWithNoMetaDataByComponentId(component.getId());
            ArrayList<AppInfraListNodeEntry> nodeEntriesForComponent = new ArrayList<AppInfraListNodeEntry>();
            for (ApplicationComponentNode node : nodesForThisComponent) {
                AppInfraListNodeEntry nodeEntry = new AppInfraListNodeEntry(node);
                // The type name is read from the tier once per node, but the value is the same for
                // all nodes of one tier.
                nodeEntry.setComponentTypeName(component.getComponentType().getName());
                nodeEntriesForComponent.add(nodeEntry);
            }
            listEntries.addAll(nodeEntriesForComponent);
        }
        return listEntries.toArray(new AppInfraListEntry[listEntries.size()]);
    }

    /**
     * Collects tier names in array order and skips null tiers, so the result can be shorter than
     * the input; an empty input gives an empty array.
     */
    private String[] getApplicationComponentNames(ApplicationComponent[] components) {
        ArrayList<String> componentNames = new ArrayList<String>();
        for (ApplicationComponent component : components) {
            if (component != null) {
                componentNames.add(component.getName());
            }
        }
        return componentNames.toArray(new String[componentNames.size()]);
    }
}
