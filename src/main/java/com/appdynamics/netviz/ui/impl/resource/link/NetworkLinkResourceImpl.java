/*
 * Serves the account's network links and the flow groups mapped to each, always starting from the
 * link map the shared support builds for the current account. Single-link lookups end in a 404
 * when the id is not a link of the account. Flow group queries collect the ids listed on the
 * link's wrappers, narrow them to an optional entity and to any requested ids, and let the support
 * turn the result into UI rows with that entity as rollup.
 */
package com.appdynamics.netviz.ui.impl.resource.link;

import com.appdynamics.netviz.api.config.column.FlowGroupColumn;
import com.appdynamics.netviz.api.dto.metadata.NetworkLink;
import com.appdynamics.netviz.api.dto.ui.FlowGroupUiDto;
import com.appdynamics.netviz.api.dto.ui.NetworkLinkWrapper;
import com.appdynamics.netviz.api.service.link.NetworkLinkResource;
import com.appdynamics.netviz.ui.impl.resource.NetVizResourceSupport;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The network links of the current account: the call chain segments the network agents reported
 * between two entities, each with the flow groups mapped to it.
 */
@Singleton
public class NetworkLinkResourceImpl implements NetworkLinkResource {

    private final NetVizResourceSupport support;

    @Inject
    public NetworkLinkResourceImpl(NetVizResourceSupport support) {
        this.support = support;
    }

    /**
     * 404 when the account has no such link.
     */
    @Override
    public NetworkLinkWrapper getNetworkLink(Long id) throws ServerException {
        long accountId = support.currentAccountId();
        NetworkLink link = support.linksById(accountId).get(id);
        if (link == null) {
            throw NetVizResourceSupport.notFound("No network link " + id);
        }
        return support.linkWrappers(accountId, Collections.singletonList(link)).get(0);
    }

    /**
     * The links with the given ids, or every link of the account when no id is given.
     */
    @Override
    public List<NetworkLinkWrapper> getNetworkLinks(String ids) throws ServerException {
        long accountId = support.currentAccountId();
        Map<Long, NetworkLink> links = support.linksById(accountId);
        List<Long> linkIds = NetVizResourceSupport.parseIds(ids);
        // An empty parsed id list returns every link of the account.
        if (linkIds.isEmpty()) {
            return support.linkWrappers(accountId, links.values());
        }
        List<NetworkLink> selected = new ArrayList<>();
        // Selected links follow the order of the requested ids; ids with no link in the account
        // are skipped, not reported as 404.
        for (Long id : linkIds) {
            if (links.containsKey(id)) {
                selected.add(links.get(id));
            }
        }
        return support.linkWrappers(accountId, selected);
    }

    /**
     * The flow groups of the link, narrowed to the given ids and to those of the entity when one is
     * given; the entity is their rollup entity.
     */
    @Override
    public List<FlowGroupUiDto> getFlowGroupsByLinkId(Long id, String timeRange, String flowGroupIds, Long entityId,
                                                      String entityType) throws ServerException {
        long accountId = support.currentAccountId();
        // This throws the 404 for an unknown link before any narrowing happens.
        Set<Long> ids = flowGroupIdsOfLink(accountId, id, entityId, entityType);
        List<Long> wanted = NetVizResourceSupport.parseIds(flowGroupIds);
        // An empty list of wanted ids leaves the link's ids as they are. The set is a fresh one,
        // so narrowing it changes nothing shared.
        if (!wanted.isEmpty()) {
            ids.retainAll(wanted);
        }
        return support.flowGroupUiDtos(accountId, ids, NetVizResourceSupport.optionalEntity(entityId, entityType));
    }

    @Override
    public List<String> getFlowGroupIdsByLinkId(Long id, Long entityId, String entityType, String timeRange,
                                                String limit, FlowGroupColumn sortFieldName,
                                                SortDirection sortDirection, String query) throws ServerException {
        long accountId = support.currentAccountId();
        List<FlowGroupUiDto> flowGroups = support.flowGroupUiDtos(accountId,
                flowGroupIdsOfLink(accountId, id, entityId, entityType), NetVizResourceSupport.optionalEntity(entityId, entityType));
        // The rows are built first, and sortedFlowGroupIds applies the sort field and direction,
        // the query and the limit to them.
        return NetVizResourceSupport.sortedFlowGroupIds(flowGroups, sortFieldName, sortDirection, query, limit);
    }

    @Override
    public List<FlowGroupUiDto> getFlowGroupsByIds(String ids) throws ServerException {
        // Flow groups by id with no link or entity restriction, so the rows get no rollup entity.
        return support.flowGroupUiDtos(support.currentAccountId(), NetVizResourceSupport.parseIds(ids), null);
    }

    /**
     * Returns a new mutable LinkedHashSet that callers narrow in place; repeated flow group ids
     * collapse and first-seen order is kept.
     */
    private Set<Long> flowGroupIdsOfLink(long accountId, Long linkId, Long entityId, String entityType) {
        Set<Long> ids = new LinkedHashSet<>();
        // linkOf yields the one link or throws the 404, so only that link's wrappers are read.
        for (NetworkLinkWrapper wrapper : support.linkWrappers(accountId,
                linkOf(accountId, linkId))) {
            for (long flowGroupId : wrapper.getFlowGroupIds()) {
                ids.add(flowGroupId);
            }
        }
        EntityDefinition entity = NetVizResourceSupport.optionalEntity(entityId, entityType);
        // With an entity, only the flow groups that entity also owns stay. Example: link ids 3, 7
        // and 9 against entity ids 7 and 9 leave 7 and 9.
        if (entity != null) {
            ids.retainAll(support.flowGroupIdsOf(accountId, entity.getEntityType(), entity.getEntityId()));
        }
        return ids;
    }

    /**
     * Wraps the link as a one-element list for linkWrappers. An unknown id throws the 404 here, so
     * flowGroupIdsOfLink never returns an empty set for a missing link.
     */
    private List<NetworkLink> linkOf(long accountId, Long linkId) {
        NetworkLink link = support.linksById(accountId).get(linkId);
        if (link == null) {
            throw NetVizResourceSupport.notFound("No network link " + linkId);
        }
        return Collections.singletonList(link);
    }
}
