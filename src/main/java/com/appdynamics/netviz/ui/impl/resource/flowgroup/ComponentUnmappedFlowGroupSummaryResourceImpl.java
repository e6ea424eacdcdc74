/*
 * Serves a tier's flow groups that carry no network link, and lets the user tie them to links or
 * release them. Listing selects the tier's unmapped flow group ids through the shared support,
 * turns them into UI rows and buckets the rows by destination address in sorted order. Mapping and
 * unmapping both first fetch the ids of the flow groups belonging to the tier, so ids of other
 * tiers in a request are dropped without error. Grouping criteria are never stored: reads give
 * null and writes are only logged.
 */
package com.appdynamics.netviz.ui.impl.resource.flowgroup;

import com.appdynamics.netviz.api.dto.metadata.FlowGroup;
import com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped.GroupingCriteria;
import com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped.UnmappedFlowGroupGrouping;
import com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped.UnmappedFlowGroupResolution;
import com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped.UnmappedFlowGroupResolutionRequest;
import com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped.UnmappedFlowGroupUiDto;
import com.appdynamics.netviz.api.dto.ui.FlowGroupUiDto;
import com.appdynamics.netviz.api.service.flowgroup.ComponentUnmappedFlowGroupSummaryResource;
import com.appdynamics.netviz.ui.impl.resource.NetVizResourceSupport;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The flow groups of a component (tier) of the current account that the network agents reported
 * but that are mapped to no network link, grouped by destination address, and their mapping to
 * and from the account's network links by the user. The controller keeps no grouping criteria, so
 * none is answered and the groups are by destination address.
 */
@Singleton
public class ComponentUnmappedFlowGroupSummaryResourceImpl implements ComponentUnmappedFlowGroupSummaryResource {

    private static final Logger log = LoggerFactory.getLogger(ComponentUnmappedFlowGroupSummaryResourceImpl.class);

    private final NetVizResourceSupport support;

    @Inject
    public ComponentUnmappedFlowGroupSummaryResourceImpl(NetVizResourceSupport support) {
        this.support = support;
    }

    /**
     * Null: the controller keeps no grouping criteria.
     */
    @Override
    public GroupingCriteria getGroupingCriteria(Long id) throws ServerException {
        return null;
    }

    /**
     * Not kept: the controller has no store for grouping criteria.
     */
    @Override
    public void saveGroupingCriteria(Long id, GroupingCriteria groupingCriteria) throws ServerException {
        log.warn("NetViz: grouping criteria {} of component {} not kept, the controller has no store for them",
                groupingCriteria, id);
    }

    @Override
    public List<UnmappedFlowGroupGrouping> getUnmappedFlowGroups(Long id) throws ServerException {
        long accountId = support.currentAccountId();
        EntityDefinition component = new EntityDefinition(EntityType.APPLICATION_COMPONENT, id);
        // The selection asks only for this tier's flow groups of the UNMAPPED kind, and the rows
        // built next carry the tier as their entity.
        List<Long> ids = support.selectFlowGroupIds(accountId, component, "", NetVizResourceSupport.UNMAPPED);
        // Keyed by destination address in a TreeMap, so the groupings come back sorted by that
        // address text rather than in the order the flow groups arrive.
        Map<String, UnmappedFlowGroupGrouping> groupings = new TreeMap<>();
        for (FlowGroupUiDto dto : support.flowGroupUiDtos(accountId, ids, component)) {
            FlowGroup flowGroup = dto.getFlowGroup();
            // The first flow group seen for an address creates its grouping with an empty list and
            // both mapping and unmapping marked supported; later ones with the same address reuse
            // it.
            UnmappedFlowGroupGrouping grouping = groupings.computeIfAbsent(flowGroup.getDestIP(), key -> {
                UnmappedFlowGroupGrouping created = new UnmappedFlowGroupGrouping(key);
                created.setFlowGroups(new ArrayList<>());
                created.setMappingSupported(true);
                created.setUnmappingSupported(true);
                return created;
            });
            UnmappedFlowGroupUiDto unmapped = new UnmappedFlowGroupUiDto(flowGroup);
            unmapped.setLastModifiedOn(flowGroup.getModifiedOn());
            unmapped.setSourceFqdn(dto.getSourceFqdn());
            unmapped.setDestinationFqdn(dto.getDestinationFqdn());
            grouping.getFlowGroups().add(unmapped);
            // The grouping's time only moves forward: flow groups modified at 100 and then 250
            // leave it no lower than 250, in whichever order they come.
            grouping.setLastModifiedOn(Math.max(grouping.getLastModifiedOn(), flowGroup.getModifiedOn()));
        }
        return new ArrayList<>(groupings.values());
    }

    /**
     * Maps each of the given flow groups of the component to the account's network link from each
     * source to each destination entity of the resolution; flow groups and links not known are
     * skipped.
     */
    @Override
    public void mapFlowGroup(Long id, UnmappedFlowGroupResolutionRequest request) throws ServerException {
        if (request == null || request.getResolution() == null || request.getFlowGroupIds() == null) {
            throw NetVizResourceSupport.badRequest("No flow groups or resolution");
        }
        long accountId = support.currentAccountId();
        // Fetched once before the loop; a requested id not in this set is skipped with no error
        // and no log.
        Set<Long> ofComponent = componentFlowGroupIds(accountId, id);
        UnmappedFlowGroupResolution resolution = request.getResolution();
        for (Long flowGroupId : request.getFlowGroupIds()) {
            if (!ofComponent.contains(flowGroupId)) {
                continue;
            }
            // Every source is paired with every destination, so 2 sources and 3 destinations give
            // 6 mapping attempts per flow group. A pair with no link is only logged, not reported
            // to the caller.
            for (EntityDefinition source : resolution.getSourceEntities()) {
                for (EntityDefinition destination : resolution.getDestinationEntities()) {
                    if (!support.mapToLink(accountId, flowGroupId, source, destination)) {
                        log.info("NetViz: flow group {} not mapped, no network link from {} to {}", flowGroupId,
                                source, destination);
                    }
                }
            }
        }
    }

    @Override
    public void unmapFlowGroup(Long id, List<Long> flowGroupIds) throws ServerException {
        if (flowGroupIds == null) {
            throw NetVizResourceSupport.badRequest("No flow groups");
        }
        long accountId = support.currentAccountId();
        // Copying into a set collapses duplicate ids, and retainAll then drops ids of other tiers.
        // Example: ids 5, 5 and 9 for a tier owning only 5 leave just 5.
        Set<Long> ids = new HashSet<>(flowGroupIds);
        ids.retainAll(componentFlowGroupIds(accountId, id));
        // Unmapping gets the narrowed set, which is empty when none of the ids belong to the tier.
        support.unmapFromLinks(accountId, ids);
    }

    /**
     * The tier id is unboxed to long here, so a null id fails with NullPointerException.
     */
    private Set<Long> componentFlowGroupIds(long accountId, long componentId) {
        return support.flowGroupIdsOf(accountId, EntityType.APPLICATION_COMPONENT, componentId);
    }
}
