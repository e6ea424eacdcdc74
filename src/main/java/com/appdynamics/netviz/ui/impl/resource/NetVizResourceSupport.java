package com.appdynamics.netviz.ui.impl.resource;

import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricDataConversionUtil;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metric.query.MetricQueryService;
import com.appdynamics.netviz.api.config.column.FlowGroupColumn;
import com.appdynamics.netviz.api.dto.constants.metrics.NetVizMetricDisplayPaths;
import com.appdynamics.netviz.api.dto.metadata.FlowGroup;
import com.appdynamics.netviz.api.dto.metadata.NetworkLink;
import com.appdynamics.netviz.api.dto.metrics.NetVizMetricsContainer;
import com.appdynamics.netviz.api.dto.metrics.RolledupMetricData;
import com.appdynamics.netviz.api.dto.metrics.flowgroup.FlowGroupMetrics;
import com.appdynamics.netviz.api.dto.ui.FlowGroupUiDto;
import com.appdynamics.netviz.api.dto.ui.NetVizEntityUiDto;
import com.appdynamics.netviz.api.dto.ui.NetworkLinkWrapper;
import com.appdynamics.netviz.impl.metadata.NetVizMetadataStore;
import com.appdynamics.netviz.impl.metadata.NetVizMetadataStore.NetVizNode;
import com.appdynamics.platform.IControllerRequestContextService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.google.common.base.Splitter;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * What the network visibility resources share: the current account, the ids and names of their
 * query parameters, the flow groups and network links of the account as the network agents
 * reported them (a network link is a call chain segment between two entities, with the flow groups
 * mapped to it), and the metric values of an entity read through the metric query layer.
 */
@Singleton
public class NetVizResourceSupport {

    /**
     * The flow group type parameter that selects the flow groups mapped to no call chain segment.
     */
    public static final String UNMAPPED = "UNMAPPED";

    static final String DEFAULT_TIME_RANGE = "last_15_minutes.BEFORE_NOW.-1.-1.15";

    private static final Splitter COMMA_SPLITTER = Splitter.on(',').trimResults().omitEmptyStrings();

    private final NetVizMetadataStore store;
    private final IControllerRequestContextService requestContextService;
    private final MetricQueryService metricQueryService;

    @Inject
    public NetVizResourceSupport(NetVizMetadataStore store, IControllerRequestContextService requestContextService,
                                 MetricQueryService metricQueryService) {
        this.store = store;
        this.requestContextService = requestContextService;
        this.metricQueryService = metricQueryService;
    }

    public long currentAccountId() {
        try {
            return requestContextService.getCurrentAccountId();
        } catch (Exception e) {
            throw new WebApplicationException(e, 401);
        }
    }

    /**
     * The ids of a comma separated list; a part that is not a number is answered with 400.
     */
    public static List<Long> parseIds(String ids) {
        List<Long> result = new ArrayList<>();
        if (ids == null) {
            return result;
        }
        for (String id : COMMA_SPLITTER.split(ids)) {
            try {
                result.add(Long.parseLong(id));
            } catch (NumberFormatException e) {
                throw badRequest("Not an id: " + id);
            }
        }
        return result;
    }

    public static List<String> parseNames(String names) {
        List<String> result = new ArrayList<>();
        if (names != null) {
            for (String name : COMMA_SPLITTER.split(names)) {
                result.add(name);
            }
        }
        return result;
    }

    public static EntityType parseEntityType(String entityType) {
        try {
            return EntityType.valueOf(entityType);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw badRequest("Not an entity type: " + entityType);
        }
    }

    /**
     * The entity given by the optional entity parameters (an id of -1 or an empty type give none).
     */
    public static EntityDefinition optionalEntity(Long entityId, String entityType) {
        if (entityId == null || entityId < 0 || entityType == null || entityType.isEmpty()) {
            return null;
        }
        return new EntityDefinition(parseEntityType(entityType), entityId);
    }

    public static WebApplicationException badRequest(String message) {
        return new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity(message)
                .type(MediaType.TEXT_PLAIN).build());
    }

    public static WebApplicationException notFound(String message) {
        return new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity(message)
                .type(MediaType.TEXT_PLAIN).build());
    }

    /**
     * The app agent nodes of the account that belong to the entity: the node itself, the nodes of
     * a tier, or the nodes of an application. Empty for other entity types and for entities of
     * other accounts.
     */
    public List<NetVizNode> nodesOf(long accountId, EntityType entityType, long entityId) {
        List<NetVizNode> nodes = new ArrayList<>();
        for (NetVizNode node : store.findNodes(accountId)) {
            if ((entityType == EntityType.APPLICATION_COMPONENT_NODE && node.getId() == entityId)
                    || (entityType == EntityType.APPLICATION_COMPONENT && node.getTierId() == entityId)
                    || (entityType == EntityType.APPLICATION && node.getApplicationId() == entityId)) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * The application of an application, tier or node of the account; 404 when the account has no
     * node in it.
     */
    public long applicationOf(long accountId, EntityType entityType, long entityId) {
        List<NetVizNode> nodes = nodesOf(accountId, entityType, entityId);
        if (nodes.isEmpty()) {
            throw notFound("No nodes of " + entityType + " " + entityId);
        }
        return nodes.get(0).getApplicationId();
    }

    /**
     * The network links of the account, by id.
     */
    public Map<Long, NetworkLink> linksById(long accountId) {
        Map<Long, NetworkLink> links = new LinkedHashMap<>();
        for (NetworkLink link : store.findNetworkLinks(accountId)) {
            links.put(link.getId(), link);
        }
        return links;
    }

    /**
     * The network links of the account with the entity at one end: the entity itself, or for a
     * tier or application one of its nodes (or tiers).
     */
    public List<NetworkLink> linksOf(long accountId, EntityType entityType, long entityId) {
        Set<EntityDefinition> ends = new HashSet<>();
        ends.add(new EntityDefinition(entityType, entityId));
        for (NetVizNode node : nodesOf(accountId, entityType, entityId)) {
            ends.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, node.getId()));
            ends.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT, node.getTierId()));
        }
        List<NetworkLink> links = new ArrayList<>();
        for (NetworkLink link : store.findNetworkLinks(accountId)) {
            if (ends.contains(new EntityDefinition(link.getSourceType(), link.getSourceId()))
                    || ends.contains(new EntityDefinition(link.getDestinationType(), link.getDestinationId()))) {
                links.add(link);
            }
        }
        return links;
    }

    /**
     * The metric paths of NetVizMetricDisplayPaths under the given prefix (e.g. the flows or host
     * metrics of a node).
     */
    public static List<String> metricPathsUnder(String prefix) {
        List<String> paths = new ArrayList<>();
        for (Field field : NetVizMetricDisplayPaths.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                try {
                    String path = (String) field.get(null);
                    if (path.startsWith(prefix) && path.length() > prefix.length()) {
                        paths.add(path);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot read metric path " + field.getName(), e);
                }
            }
        }
        return paths;
    }

    /**
     * The flow groups of the account, by id.
     */
    public Map<Long, FlowGroup> flowGroupsById(long accountId) {
        Map<Long, FlowGroup> flowGroups = new LinkedHashMap<>();
        for (FlowGroup flowGroup : store.findFlowGroups(accountId)) {
            flowGroups.put(flowGroup.getId(), flowGroup);
        }
        return flowGroups;
    }

    /**
     * The network link (the lowest segment id) each mapped flow group of the account belongs to.
     */
    public Map<Long, Long> linkIdByFlowGroupId(long accountId) {
        Map<Long, Long> result = new HashMap<>();
        for (Map.Entry<Long, Map<Long, Long>> entry : new TreeMap<>(store.findFlowGroupNodesBySegment(accountId)).entrySet()) {
            for (Long flowGroupId : entry.getValue().keySet()) {
                result.putIfAbsent(flowGroupId, entry.getKey());
            }
        }
        return result;
    }

    /**
     * The ids of the flow groups of the entity: those of its application for an application, else
     * those its nodes reported active or were mapped through.
     */
    public Set<Long> flowGroupIdsOf(long accountId, EntityType entityType, long entityId) {
        Set<Long> result = new HashSet<>();
        if (entityType == EntityType.APPLICATION) {
            for (FlowGroup flowGroup : store.findFlowGroups(accountId)) {
                if (flowGroup.getApplicationId() == entityId) {
                    result.add(flowGroup.getId());
                }
            }
            return result;
        }
        Set<Long> nodeIds = new HashSet<>();
        for (NetVizNode node : nodesOf(accountId, entityType, entityId)) {
            nodeIds.add(node.getId());
        }
        for (Map.Entry<Long, Set<Long>> entry : store.findActiveFlowGroupIdsByNode(accountId).entrySet()) {
            if (nodeIds.contains(entry.getKey())) {
                result.addAll(entry.getValue());
            }
        }
        for (Map<Long, Long> nodeIdByFlowGroupId : store.findFlowGroupNodesBySegment(accountId).values()) {
            for (Map.Entry<Long, Long> entry : nodeIdByFlowGroupId.entrySet()) {
                if (nodeIds.contains(entry.getValue())) {
                    result.add(entry.getKey());
                }
            }
        }
        return result;
    }

    /**
     * The flow groups of the account selected by the given ids, else by the entity when one is
     * given, else all of them; narrowed to the given type.
     */
    public List<Long> selectFlowGroupIds(long accountId, EntityDefinition entity, String ids, String flowGroupType) {
        Map<Long, FlowGroup> flowGroups = flowGroupsById(accountId);
        Collection<Long> candidates = parseIds(ids);
        if (candidates.isEmpty()) {
            candidates = entity == null ? flowGroups.keySet()
                    : new TreeSet<>(flowGroupIdsOf(accountId, entity.getEntityType(), entity.getEntityId()));
        }
        Map<Long, Long> linkIdByFlowGroupId = linkIdByFlowGroupId(accountId);
        List<Long> result = new ArrayList<>();
        for (Long id : candidates) {
            FlowGroup flowGroup = flowGroups.get(id);
            if (flowGroup != null && (flowGroupType == null || flowGroupType.isEmpty()
                    || isOfType(flowGroup, flowGroupType, linkIdByFlowGroupId))) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Maps the account's flow group to the account's network link from the source to the
     * destination entity, through the node that reported the flow group active (or the source
     * entity when it is a node). False when the flow group, the link or such a node is not known.
     */
    public boolean mapToLink(long accountId, long flowGroupId, EntityDefinition source, EntityDefinition destination) {
        if (!flowGroupsById(accountId).containsKey(flowGroupId)) {
            return false;
        }
        NetworkLink link = null;
        for (NetworkLink candidate : linksById(accountId).values()) {
            if (candidate.getSourceType() == source.getEntityType() && candidate.getSourceId() == source.getEntityId()
                    && candidate.getDestinationType() == destination.getEntityType()
                    && candidate.getDestinationId() == destination.getEntityId()) {
                link = candidate;
                break;
            }
        }
        if (link == null) {
            return false;
        }
        Long nodeId = null;
        for (Map.Entry<Long, Set<Long>> entry : new TreeMap<>(store.findActiveFlowGroupIdsByNode(accountId)).entrySet()) {
            if (entry.getValue().contains(flowGroupId)) {
                nodeId = entry.getKey();
                break;
            }
        }
        if (nodeId == null && source.getEntityType() == EntityType.APPLICATION_COMPONENT_NODE) {
            nodeId = source.getEntityId();
        }
        if (nodeId == null) {
            return false;
        }
        store.mapFlowGroupToSegment(flowGroupId, link.getId(), nodeId, System.currentTimeMillis());
        return true;
    }

    /**
     * Removes the mappings of the account's flow groups to network links.
     */
    public void unmapFromLinks(long accountId, Collection<Long> flowGroupIds) {
        for (Map.Entry<Long, Map<Long, Long>> entry : store.findFlowGroupNodesBySegment(accountId).entrySet()) {
            for (Long flowGroupId : entry.getValue().keySet()) {
                if (flowGroupIds.contains(flowGroupId)) {
                    store.unmapFlowGroupFromSegment(flowGroupId, entry.getKey());
                }
            }
        }
    }

    /**
     * Whether the flow group is of the given type: UNMAPPED selects those mapped to no network
     * link, another name those reported with that type.
     */
    public static boolean isOfType(FlowGroup flowGroup, String flowGroupType, Map<Long, Long> linkIdByFlowGroupId) {
        if (UNMAPPED.equals(flowGroupType)) {
            return !linkIdByFlowGroupId.containsKey(flowGroup.getId());
        }
        return flowGroup.getFlowGroupType() != null && flowGroup.getFlowGroupType().name().equals(flowGroupType);
    }

    /**
     * The UI form of the account's flow groups with the given ids, in that order: the source and
     * destination entities of the network link each is mapped to, and the host names reported for
     * its addresses. Ids of no flow group of the account are left out.
     */
    public List<FlowGroupUiDto> flowGroupUiDtos(long accountId, Collection<Long> flowGroupIds, EntityDefinition rollupEntity) {
        Map<Long, FlowGroup> flowGroups = flowGroupsById(accountId);
        Map<Long, Long> linkIdByFlowGroupId = linkIdByFlowGroupId(accountId);
        Map<Long, NetworkLink> links = linkIdByFlowGroupId.isEmpty() ? Collections.<Long, NetworkLink>emptyMap()
                : linksById(accountId);
        Map<String, String> fqdnByIp = store.findFqdnByIp(accountId);
        List<FlowGroupUiDto> result = new ArrayList<>();
        for (Long id : flowGroupIds) {
            FlowGroup flowGroup = flowGroups.get(id);
            if (flowGroup == null) {
                continue;
            }
            FlowGroupUiDto dto = new FlowGroupUiDto(flowGroup);
            dto.setRollupEntity(rollupEntity);
            dto.setSourceFqdn(fqdnByIp.get(flowGroup.getSrcIP()));
            dto.setDestinationFqdn(fqdnByIp.get(flowGroup.getDestIP()));
            Long linkId = linkIdByFlowGroupId.get(id);
            NetworkLink link = linkId == null ? null : links.get(linkId);
            if (link != null) {
                dto.setNetworkLinkId(linkId);
                dto.setSource(new NetVizEntityUiDto(link.getSourceType(), link.getSourceId(), null));
                dto.setDestination(new NetVizEntityUiDto(link.getDestinationType(), link.getDestinationId(), null));
            }
            result.add(dto);
        }
        return result;
    }

    /**
     * The given network links with the ids of their flow groups and the number of nodes those were
     * mapped through.
     */
    public List<NetworkLinkWrapper> linkWrappers(long accountId, Collection<NetworkLink> links) {
        Map<Long, Map<Long, Long>> flowGroupNodesBySegment = store.findFlowGroupNodesBySegment(accountId);
        List<NetworkLinkWrapper> result = new ArrayList<>();
        for (NetworkLink link : links) {
            Map<Long, Long> nodeIdByFlowGroupId = flowGroupNodesBySegment.get(link.getId());
            if (nodeIdByFlowGroupId == null) {
                nodeIdByFlowGroupId = Collections.emptyMap();
            }
            NetworkLinkWrapper wrapper = new NetworkLinkWrapper(link);
            wrapper.setFlowGroupIds(nodeIdByFlowGroupId.keySet().stream().mapToLong(Long::longValue).toArray());
            wrapper.setFlowGroupsNodeCount(new HashSet<>(nodeIdByFlowGroupId.values()).size());
            wrapper.setChildLinkIds(new long[0]);
            result.add(wrapper);
        }
        return result;
    }

    /**
     * The metrics of the account's flow groups with the given ids. The controller keeps no metric
     * per flow group (the network agents report theirs per node), so each has no metric values.
     */
    public List<FlowGroupMetrics> flowGroupMetrics(long accountId, Collection<Long> flowGroupIds,
                                                   EntityDefinition rollupEntity) {
        List<FlowGroupMetrics> result = new ArrayList<>();
        for (FlowGroupUiDto dto : flowGroupUiDtos(accountId, flowGroupIds, rollupEntity)) {
            result.add(new FlowGroupMetrics(dto.getFlowGroup().getId(), dto.getNetworkLinkId(), rollupEntity,
                    new HashMap<String, NetVizMetricsContainer>()));
        }
        return result;
    }

    /**
     * The ids of the flow groups whose addresses, port, protocol or entities contain the query,
     * sorted by the column (by id when none is given) and cut to the limit (a number; none when
     * empty).
     */
    public static List<String> sortedFlowGroupIds(List<FlowGroupUiDto> flowGroups, FlowGroupColumn column,
                                                  SortDirection direction, String query, String limit) {
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<FlowGroupUiDto> matching = new ArrayList<>();
        for (FlowGroupUiDto dto : flowGroups) {
            FlowGroup flowGroup = dto.getFlowGroup();
            String text = String.join("\n", flowGroup.getSrcIP(), flowGroup.getDestIP(),
                    String.valueOf(flowGroup.getDestPort()), flowGroup.getProtocol(), entityText(dto.getSource()),
                    entityText(dto.getDestination())).toLowerCase(Locale.ROOT);
            if (needle.isEmpty() || text.contains(needle)) {
                matching.add(dto);
            }
        }
        Comparator<FlowGroupUiDto> order;
        if (column == FlowGroupColumn.DEST_PORT) {
            order = Comparator.comparingLong(dto -> dto.getFlowGroup().getDestPort());
        } else if (column == null) {
            order = Comparator.comparingLong(dto -> dto.getFlowGroup().getId());
        } else {
            order = Comparator.comparing(dto -> sortText(dto, column));
        }
        order = order.thenComparingLong(dto -> dto.getFlowGroup().getId());
        if (direction == SortDirection.DESC) {
            order = order.reversed();
        }
        matching.sort(order);
        int max = matching.size();
        if (limit != null && !limit.trim().isEmpty()) {
            try {
                max = Math.min(max, Math.max(0, Integer.parseInt(limit.trim())));
            } catch (NumberFormatException e) {
                throw badRequest("Not a limit: " + limit);
            }
        }
        List<String> ids = new ArrayList<>();
        for (FlowGroupUiDto dto : matching.subList(0, max)) {
            ids.add(String.valueOf(dto.getFlowGroup().getId()));
        }
        return ids;
    }

    private static String sortText(FlowGroupUiDto dto, FlowGroupColumn column) {
        switch (column) {
            case SOURCE_IP:
                return dto.getFlowGroup().getSrcIP();
            case DESTINATION_IP:
                return dto.getFlowGroup().getDestIP();
            case SOURCE_ENTITY:
                return entityText(dto.getSource());
            case DESTINATION_ENTITY:
                return entityText(dto.getDestination());
            default:
                return "";
        }
    }

    private static String entityText(NetVizEntityUiDto entity) {
        if (entity == null || entity.getEntityDefinition() == null) {
            return "";
        }
        return entity.getEntityDefinition().getEntityType() + " " + entity.getEntityDefinition().getEntityId();
    }

    /**
     * The values of the named metrics of the entity in its application over the time range (the
     * last 15 minutes when none is given), keyed by metric name: one rolled up value and the series
     * of at most maxDataPoints points, as asked. Names not registered in the application are left
     * out.
     */
    public Map<String, NetVizMetricsContainer> readMetrics(long applicationId, EntityType entityType, long entityId,
                                                           Collection<String> metricNames, String timeRange,
                                                           boolean includeRollup, boolean includeTimeSeries,
                                                           int maxDataPoints) {
        Map<String, NetVizMetricsContainer> result = new LinkedHashMap<>();
        if (metricNames.isEmpty() || (!includeRollup && !includeTimeSeries)) {
            return result;
        }
        String[] names = metricNames.toArray(new String[0]);
        long[] metricIds = metricQueryManager().getMetricIdsByName(applicationId, true, names);
        Map<Long, String> nameById = new HashMap<>();
        for (int i = 0; i < metricIds.length; i++) {
            if (metricIds[i] >= 0) {
                nameById.put(metricIds[i], names[i]);
            }
        }
        if (nameById.isEmpty()) {
            return result;
        }
        TimeRangeSpecifier range;
        try {
            range = TimeRangeUtil.getFixedTimeRangeSpecifierForUnknownDelimiter(
                    timeRange == null || timeRange.isEmpty() ? DEFAULT_TIME_RANGE : timeRange);
        } catch (RuntimeException e) {
            throw badRequest("Not a time range: " + timeRange);
        }
        Map<Long, Set<Long>> metricIdsByEntityId = Collections.singletonMap(entityId, nameById.keySet());
        if (includeRollup) {
            for (MetricDataV2 data : dataOf(metricQueryService.getMetricDataRollup(metricIdsByEntityId, entityType, range), entityId)) {
                container(result, nameById.get(data.getMetricId()))
                        .setRolledupMetricData(new RolledupMetricData(MetricDataConversionUtil.toMetricData(data)));
            }
        }
        if (includeTimeSeries) {
            for (MetricDataV2 data : dataOf(metricQueryService.getMetricDataByMaxDataPoints(metricIdsByEntityId, entityType,
                    range, Math.max(1, maxDataPoints)), entityId)) {
                container(result, nameById.get(data.getMetricId()))
                        .setTimeSeriesMetricData(MetricDataConversionUtil.toMetricData(data));
            }
        }
        return result;
    }

    private static List<MetricDataV2> dataOf(Map<Long, List<MetricDataV2>> dataByEntityId, long entityId) {
        List<MetricDataV2> data = dataByEntityId == null ? null : dataByEntityId.get(entityId);
        return data == null ? Collections.<MetricDataV2>emptyList() : data;
    }

    private static NetVizMetricsContainer container(Map<String, NetVizMetricsContainer> containers, String name) {
        return containers.computeIfAbsent(name, key -> new NetVizMetricsContainer());
    }

    private static IMetricQueryManagerInternal metricQueryManager() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IMetricQueryManagerInternal.class);
    }
}
