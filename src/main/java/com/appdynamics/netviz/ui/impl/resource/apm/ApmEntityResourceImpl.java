/*
 * Serves the network view of an application, tier or node: link lists with search and sort, flow
 * group lists and counts, per-tier summaries of unmapped flow groups by direction, paged node
 * lists with flows metrics, and network agent configuration. Most calls first resolve the current
 * account through NetVizResourceSupport, then gather the entity's nodes, links or flow groups from
 * it or from NetVizMetadataStore. Agent-facing calls map the entity's nodes to network agent ids
 * through the metadata cache before going to the agent manager or the store. Link results share
 * linkUiDtos, which turns the support object's link wrappers into UI rows whose source and
 * destination lists each hold a single entity.
 */
package com.appdynamics.netviz.ui.impl.resource.apm;

import com.appdynamics.netviz.api.config.INetVizAgentManager;
import com.appdynamics.netviz.api.config.column.NetworkLinkColumn;
import com.appdynamics.netviz.api.dto.AllNodesNetworkStatsFields;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigAction;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionState;
import com.appdynamics.netviz.api.dto.constants.metrics.NetVizMetricDisplayPaths;
import com.appdynamics.netviz.api.dto.flowmap.NetVizDashboardNode;
import com.appdynamics.netviz.api.dto.metadata.FlowGroup;
import com.appdynamics.netviz.api.dto.metadata.NetworkLink;
import com.appdynamics.netviz.api.dto.metadata.flowgroup.FlowGroupSummary;
import com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped.ComponentUnmappedFlowGroupSummary;
import com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped.FlowGroupDirection;
import com.appdynamics.netviz.api.dto.metadata.FlowGroupType;
import com.appdynamics.netviz.api.dto.metrics.apm.NetVizApmEntityMetrics;
import com.appdynamics.netviz.api.dto.pcap.PacketCaptureSettings;
import com.appdynamics.netviz.api.dto.ui.FlowGroupUiDto;
import com.appdynamics.netviz.api.dto.ui.NetVizApmEntityMetricsWrapper;
import com.appdynamics.netviz.api.dto.ui.NetworkElementUiDto;
import com.appdynamics.netviz.api.dto.ui.NetworkLinkUiDto;
import com.appdynamics.netviz.api.dto.ui.NetworkLinkWrapper;
import com.appdynamics.netviz.api.metadata.INetVizMetadataCache;
import com.appdynamics.netviz.api.service.apm.ApmEntityResource;
import com.appdynamics.netviz.impl.metadata.NetVizMetadataStore;
import com.appdynamics.netviz.impl.metadata.NetVizMetadataStore.NetVizNode;
import com.appdynamics.netviz.ui.impl.resource.NetVizResourceSupport;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesRequestParam;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The network view of an application, tier or node of the current account: the network links with
 * the entity (or its nodes) at one end, the flow groups its nodes reported, the nodes with their
 * flows metrics, and the configuration of the network agents its nodes report through. The
 * controller keeps no network elements, so none is answered; flow groups carry no stored type
 * (their type enum has no values), so the summary by type is empty.
 */
@Singleton
public class ApmEntityResourceImpl implements ApmEntityResource {

    /**
     * Account, entity, link and flow group lookups plus metric reads.
     */
    private final NetVizResourceSupport support;
    /**
     * Direct reads of the account's node list, stored configuration actions and the map from
     * reported IP to entities.
     */
    private final NetVizMetadataStore store;
    /**
     * Receives configuration actions addressed by network agent id.
     */
    private final INetVizAgentManager agentManager;
    /**
     * Maps node ids to network agent ids; a node counts as having its agent up exactly when this
     * mapping is present.
     */
    private final INetVizMetadataCache metadataCache;

    @Inject
    public ApmEntityResourceImpl(NetVizResourceSupport support, NetVizMetadataStore store,
                                 INetVizAgentManager agentManager, INetVizMetadataCache metadataCache) {
        this.support = support;
        this.store = store;
        this.agentManager = agentManager;
        this.metadataCache = metadataCache;
    }

    @Override
    public List<NetworkLinkUiDto> getNetworkLinksById(Long apmEntityId, String apmEntityType, String timeRange,
                                                      boolean includeChildLinks) throws ServerException {
        // Returns every link linksOf reports for the entity, converted in that order.
        long accountId = support.currentAccountId();
        return linkUiDtos(accountId, support.linksOf(accountId, NetVizResourceSupport.parseEntityType(apmEntityType),
                apmEntityId));
    }

    /**
     * The ids of the entity's links whose ends contain the query, sorted by the column (by id when
     * none is given). No link has a network element, so that column keeps the id order.
     */
    @Override
    public List<Long> getNetworkLinkIdsByEntity(Long apmEntityId, String apmEntityType, String timeRange,
                                                boolean includeChildLinks, NetworkLinkColumn column,
                                                SortDirection direction, String query) throws ServerException {
        long accountId = support.currentAccountId();
        List<NetworkLinkUiDto> links = linkUiDtos(accountId,
                support.linksOf(accountId, NetVizResourceSupport.parseEntityType(apmEntityType), apmEntityId));
        // Trimmed and lower-cased with the root locale, so matching does not depend on the
        // server's default locale; a null or blank query filters nothing.
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<NetworkLinkUiDto> matching = new ArrayList<>();
        for (NetworkLinkUiDto link : links) {
            // Each link is matched against its first source and first destination rendered by
            // end(), joined by a newline so a query cannot match text spanning the two ends.
            // Example: query "42" matches an end with id 42, 420 or 1423.
            if (needle.isEmpty() || (end(link.getSources()) + "\n" + end(link.getDestinations()))
                    .toLowerCase(Locale.ROOT).contains(needle)) {
                matching.add(link);
            }
        }
        Comparator<NetworkLinkUiDto> order;
        // Source and destination sort by end()'s text, so within one entity type ids compare as
        // strings: id 10 sorts before id 9.
        if (column == NetworkLinkColumn.SOURCE) {
            order = Comparator.comparing(link -> end(link.getSources()));
        } else if (column == NetworkLinkColumn.DESTINATION) {
            order = Comparator.comparing(link -> end(link.getDestinations()));
        } else if (column == NetworkLinkColumn.NUMBER_OF_CONNECTIONS) {
            // Sorts by how many flow group ids the link carries.
            order = Comparator.comparingInt(link -> link.getFlowGroupIds().size());
        } else {
            // Any other column, including null and the network element column, sorts by link id.
            order = Comparator.comparingLong(link -> link.getNetworkLink().getId());
        }
        // Ties are broken by link id, so links with equal keys come out in a repeatable order.
        order = order.thenComparingLong(link -> link.getNetworkLink().getId());
        if (direction == SortDirection.DESC) {
            // Reversing after the tie-break reverses it too, so in descending order tied links run
            // from the highest id down.
            order = order.reversed();
        }
        matching.sort(order);
        List<Long> ids = new ArrayList<>();
        for (NetworkLinkUiDto link : matching) {
            ids.add(link.getNetworkLink().getId());
        }
        return ids;
    }

    @Override
    public List<NetworkLinkUiDto> getNetworkLinksByIds(Long apmEntityId, String apmEntityType, String ids)
            throws ServerException {
        long accountId = support.currentAccountId();
        // Links are indexed by id so the output follows the order of the requested ids rather than
        // the store's order.
        Map<Long, NetworkLink> links = new LinkedHashMap<>();
        for (NetworkLink link : support.linksOf(accountId, NetVizResourceSupport.parseEntityType(apmEntityType), apmEntityId)) {
            links.put(link.getId(), link);
        }
        List<NetworkLink> selected = new ArrayList<>();
        for (Long id : NetVizResourceSupport.parseIds(ids)) {
            // Ids not among the entity's links are skipped; a repeated id yields the same link
            // twice.
            if (links.containsKey(id)) {
                selected.add(links.get(id));
            }
        }
        return linkUiDtos(accountId, selected);
    }

    /**
     * Empty: the controller keeps no network elements.
     */
    @Override
    public Set<NetworkElementUiDto> getNetworkElementsByApplicationId(Long apmEntityId, String apmEntityType)
            throws ServerException {
        support.currentAccountId();
        return new HashSet<>();
    }

    @Override
    public List<FlowGroupUiDto> getFlowGroupsById(Long apmEntityId, String apmEntityType, String timeRange,
                                                  String flowgroupids, String flowgroupType) throws ServerException {
        long accountId = support.currentAccountId();
        EntityDefinition entity = new EntityDefinition(NetVizResourceSupport.parseEntityType(apmEntityType), apmEntityId);
        // Flow groups are narrowed by the id list and type for this entity before being turned
        // into UI rows.
        return support.flowGroupUiDtos(accountId, support.selectFlowGroupIds(accountId, entity, flowgroupids, flowgroupType),
                entity);
    }

    /**
     * The number of the entity's flow groups of each reported type.
     */
    @Override
    public FlowGroupSummary getFlowGroupSummary(Long apmEntityId, String apmEntityType, String timeRange,
                                                String flowgroupType) throws ServerException {
        long accountId = support.currentAccountId();
        EntityType type = NetVizResourceSupport.parseEntityType(apmEntityType);
        // All flow groups of the account are loaded once, then looked up by the entity's ids.
        Map<Long, FlowGroup> flowGroups = support.flowGroupsById(accountId);
        Map<FlowGroupType, Long> counts = new HashMap<>();
        for (Long id : support.flowGroupIdsOf(accountId, type, apmEntityId)) {
            FlowGroup flowGroup = flowGroups.get(id);
            // Ids absent from the account map and groups without a type are skipped, so they
            // appear in no count.
            if (flowGroup != null && flowGroup.getFlowGroupType() != null) {
                counts.merge(flowGroup.getFlowGroupType(), 1L, Long::sum);
            }
        }
        FlowGroupSummary summary = new FlowGroupSummary();
        summary.setFlowGroupCountByType(counts);
        return summary;
    }

    /**
     * Stores the action for the network agent of the node, or of each node of a tier or
     * application that has one; it goes to the agent with its next configuration reply. 404 when
     * no network agent reports through the entity's nodes.
     */
    @Override
    public NetVizAgentConfigActionState configureById(Long apmEntityId, String apmEntityType,
                                                      NetVizAgentConfigAction configAction) throws ServerException {
        // Checked before any lookup, so a missing body gives a bad request instead of a not-found.
        if (configAction == null) {
            throw NetVizResourceSupport.badRequest("No configuration action");
        }
        // Nodes without a network agent add nothing, and an agent shared by several nodes appears
        // once.
        Set<Long> agentIds = agentIdsOf(NetVizResourceSupport.parseEntityType(apmEntityType), apmEntityId);
        Optional<Map<Long, NetVizAgentConfigActionState>> states =
                agentManager.configureAgentActionByAgentIds(agentIds, configAction);
        // An absent result and an empty map both mean no agent took the action, and both are
        // answered as not found.
        if (!states.isPresent() || states.get().isEmpty()) {
            throw NetVizResourceSupport.notFound("No network agent reports through " + apmEntityType + " " + apmEntityId);
        }
        // Only one state is returned even when the action went to several agents: the first the
        // returned map iterates, not a merge of all of them.
        return states.get().values().iterator().next();
    }

    /**
     * The packet capture settings of the newest action sent with any to the network agents of the
     * entity's nodes; null when none was sent.
     */
    @Override
    public PacketCaptureSettings getPCAPSettingsById(Long apmEntityId, String apmEntityType) throws ServerException {
        Set<Long> agentIds = agentIdsOf(NetVizResourceSupport.parseEntityType(apmEntityType), apmEntityId);
        // Actions without packet capture settings are passed over; the first action in
        // findConfigActions order that has settings wins.
        for (NetVizAgentConfigAction action : store.findConfigActions(agentIds)) {
            if (action.getPcapSettings() != null) {
                return action.getPcapSettings();
            }
        }
        return null;
    }

    /**
     * Per tier of the entity, the number of its unmapped flow groups going into it (their
     * destination address was reported as one of the tier or its nodes) and going out of it.
     */
    @Override
    public List<ComponentUnmappedFlowGroupSummary> getComponentUnmappedFlowGroupSummary(String apmEntityType,
                                                                                        Long apmEntityId)
            throws ServerException {
        long accountId = support.currentAccountId();
        // putIfAbsent keys by tier id, so each tier appears once, represented by its first node,
        // which supplies the tier's application id and name.
        Map<Long, NetVizNode> tiers = new LinkedHashMap<>();
        for (NetVizNode node : support.nodesOf(accountId, NetVizResourceSupport.parseEntityType(apmEntityType), apmEntityId)) {
            tiers.putIfAbsent(node.getTierId(), node);
        }
        // The map from IP to entities is loaded once and reused for every tier.
        Map<String, Set<EntityDefinition>> entitiesByIp = store.findEntitiesByIp(accountId);
        Map<Long, FlowGroup> flowGroups = support.flowGroupsById(accountId);
        List<ComponentUnmappedFlowGroupSummary> summaries = new ArrayList<>();
        for (NetVizNode tier : tiers.values()) {
            // Holds the tier and all of its nodes; a flow group counts as inbound when its
            // destination IP maps to any of these.
            Set<EntityDefinition> tierEntities = new HashSet<>();
            tierEntities.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT, tier.getTierId()));
            for (NetVizNode node : support.nodesOf(accountId, EntityType.APPLICATION_COMPONENT, tier.getTierId())) {
                tierEntities.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, node.getId()));
            }
            Map<FlowGroupDirection, Long> counts = new LinkedHashMap<>();
            EntityDefinition component = new EntityDefinition(EntityType.APPLICATION_COMPONENT, tier.getTierId());
            for (Long id : support.selectFlowGroupIds(accountId, component, "", NetVizResourceSupport.UNMAPPED)) {
                // flowGroups.get(id) is dereferenced directly, so every selected unmapped id must
                // be present in the account's flow group map.
                Set<EntityDefinition> destinations = entitiesByIp.get(flowGroups.get(id).getDestIP());
                // Example: the destination IP maps to {node 7} and node 7 is in this tier, so the
                // group is inbound; an IP missing from the map counts as outbound.
                boolean inbound = destinations != null && !Collections.disjoint(destinations, tierEntities);
                counts.merge(inbound ? FlowGroupDirection.INBOUND : FlowGroupDirection.OUTBOUND, 1L, Long::sum);
            }
            // Only directions with at least one group get a row, so a tier with no unmapped groups
            // adds nothing and a tier with only outbound groups adds one row.
            for (Map.Entry<FlowGroupDirection, Long> count : counts.entrySet()) {
                ComponentUnmappedFlowGroupSummary summary = new ComponentUnmappedFlowGroupSummary(
                        tier.getApplicationId(), tier.getTierId(), count.getKey());
                summary.setComponentName(tier.getTierName());
                summary.setUnmappedFlowGroupCount(count.getValue());
                summaries.add(summary);
            }
        }
        return summaries;
    }

    @Override
    public long getUnmappedFlowGroupCount(String apmEntityType, Long apmEntityId) throws ServerException {
        long accountId = support.currentAccountId();
        EntityDefinition entity = new EntityDefinition(NetVizResourceSupport.parseEntityType(apmEntityType), apmEntityId);
        // Counts unmapped groups for the entity as a whole, without the per-tier split.
        return support.selectFlowGroupIds(accountId, entity, "", NetVizResourceSupport.UNMAPPED).size();
    }

    /**
     * The nodes of the application (of the tier when one is given), a page of them, each with its
     * flows metrics rolled up over the last 15 minutes.
     */
    @Override
    public PaginatedResult<NetVizApmEntityMetricsWrapper> getNodeList(
            PaginatedRequest<RequestFilter<AllNodesRequestParam, AllNodesNetworkStatsFields>, AllNodesNetworkStatsFields> request)
            throws ServerException {
        // A missing request, filter or query params is a bad request, checked before the account
        // lookup.
        if (request == null || request.requestFilter == null || request.requestFilter.queryParams == null) {
            throw NetVizResourceSupport.badRequest("No application given");
        }
        AllNodesRequestParam params = request.requestFilter.queryParams;
        long accountId = support.currentAccountId();
        // A positive componentId takes precedence and lists that tier's nodes; zero or a negative
        // value falls back to the application's nodes.
        List<NetVizNode> nodes = params.componentId > 0
                ? support.nodesOf(accountId, EntityType.APPLICATION_COMPONENT, params.componentId)
                : support.nodesOf(accountId, EntityType.APPLICATION, params.applicationId);
        return page(nodes, request.offset, request.limit);
    }

    @Override
    public PaginatedResult<NetVizApmEntityMetricsWrapper> getNodeListForIds(
            PaginatedRequest<List<Long>, AllNodesNetworkStatsFields> request) throws ServerException {
        if (request == null || request.requestFilter == null) {
            throw NetVizResourceSupport.badRequest("No node ids given");
        }
        long accountId = support.currentAccountId();
        // Ids go into a set, so duplicates do not repeat nodes; the output follows the store's
        // node order, not the request order, and unknown ids are dropped.
        Set<Long> ids = new HashSet<>(request.requestFilter);
        List<NetVizNode> nodes = new ArrayList<>();
        for (NetVizNode node : store.findNodes(accountId)) {
            if (ids.contains(node.getId())) {
                nodes.add(node);
            }
        }
        return page(nodes, request.offset, request.limit);
    }

    @Override
    public List<NetVizDashboardNode> getNodesForTier(String apmEntityType, Long apmEntityId, String timeRange)
            throws ServerException {
        long accountId = support.currentAccountId();
        List<NetVizDashboardNode> result = new ArrayList<>();
        for (NetVizNode node : support.nodesOf(accountId, NetVizResourceSupport.parseEntityType(apmEntityType), apmEntityId)) {
            NetVizDashboardNode dashboardNode = new NetVizDashboardNode(
                    new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, node.getId()));
            dashboardNode.setName(node.getName());
            // agentUp reflects only whether the cache maps the node to a network agent id.
            dashboardNode.setAgentUp(metadataCache.getNetworkAgentIdByNodeId(node.getId()).isPresent());
            result.add(dashboardNode);
        }
        return result;
    }

    private PaginatedResult<NetVizApmEntityMetricsWrapper> page(List<NetVizNode> nodes, int offset, int limit) {
        // offset is clamped into [0, size] and a non-positive limit means the rest of the list.
        // Example: 25 nodes, offset 20, limit 10 gives from 20 and to min(25, 30) = 25, five rows;
        // offset 40 gives from 25 and an empty page.
        int from = Math.min(Math.max(0, offset), nodes.size());
        int to = limit > 0 ? Math.min(nodes.size(), from + limit) : nodes.size();
        List<NetVizApmEntityMetricsWrapper> data = new ArrayList<>();
        List<String> flowsMetrics = NetVizResourceSupport.metricPathsUnder(NetVizMetricDisplayPaths.FLOWS_METRIC_PREFIX);
        for (NetVizNode node : nodes.subList(from, to)) {
            EntityDefinition entity = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, node.getId());
            // Each node is read in its own application with a null time range, rollup on, no time
            // series and at most one data point per metric, so every row costs one metric read.
            NetVizApmEntityMetrics metrics = new NetVizApmEntityMetrics(entity, support.readMetrics(
                    node.getApplicationId(), EntityType.APPLICATION_COMPONENT_NODE, node.getId(), flowsMetrics, null,
                    true, false, 1));
            data.add(new NetVizApmEntityMetricsWrapper(node.getName(), node.getId(), node.getTierId(), node.getTierName(),
                    EntityType.APPLICATION_COMPONENT_NODE,
                    metadataCache.getNetworkAgentIdByNodeId(node.getId()).isPresent(), metrics));
        }
        PaginatedResult<NetVizApmEntityMetricsWrapper> result = new PaginatedResult<>(data);
        // totalCount is the full list size before paging, so the client can work out the number of
        // pages.
        result.totalCount = nodes.size();
        return result;
    }

    /**
     * Agent ids in node order without duplicates; empty when no node has a network agent, which
     * configureById turns into not found.
     */
    private Set<Long> agentIdsOf(EntityType entityType, long entityId) {
        long accountId = support.currentAccountId();
        Set<Long> agentIds = new LinkedHashSet<>();
        for (NetVizNode node : support.nodesOf(accountId, entityType, entityId)) {
            metadataCache.getNetworkAgentIdByNodeId(node.getId()).ifPresent(agentIds::add);
        }
        return agentIds;
    }

    private List<NetworkLinkUiDto> linkUiDtos(long accountId, List<NetworkLink> links) {
        List<NetworkLinkUiDto> result = new ArrayList<>();
        for (NetworkLinkWrapper wrapper : support.linkWrappers(accountId, links)) {
            NetworkLink link = wrapper.getNetworkLink();
            // Each end list holds exactly one entity, the link's stored end; end() and the search
            // and sort above only read the first element.
            NetworkLinkUiDto dto = new NetworkLinkUiDto(link,
                    Collections.singletonList(new EntityDefinition(link.getSourceType(), link.getSourceId())),
                    Collections.singletonList(new EntityDefinition(link.getDestinationType(), link.getDestinationId())),
                    -1L, null);
            List<Long> flowGroupIds = new ArrayList<>();
            // Flow group ids are copied one by one into a new list for the DTO.
            for (long id : wrapper.getFlowGroupIds()) {
                flowGroupIds.add(id);
            }
            dto.setFlowGroupIds(flowGroupIds);
            dto.setFlowGroupsNodeCount(wrapper.getFlowGroupsNodeCount());
            dto.setApplicationId(link.getApplicationId());
            result.add(dto);
        }
        return result;
    }

    private static String end(List<EntityDefinition> entities) {
        // Renders an end as its entity type, a space and its id; an empty list renders as an empty
        // string, which sorts first in ascending order.
        return entities.isEmpty() ? "" : entities.get(0).getEntityType() + " " + entities.get(0).getEntityId();
    }
}
