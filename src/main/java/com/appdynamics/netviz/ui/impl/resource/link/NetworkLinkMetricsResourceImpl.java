/*
 * Answers metric requests for the account's network links and for the flow groups under them,
 * checking ids against the account's links from the shared support. Link results carry an empty
 * metric map, while flow group results are built by the support from the selected ids and an
 * optional rollup entity. The by-link flow group query finds the link's flow group ids by wrapping
 * every link of the account and keeping those of the matching link, then narrows them to any
 * requested ids.
 */
package com.appdynamics.netviz.ui.impl.resource.link;

import com.appdynamics.netviz.api.dto.metrics.NetVizMetricsContainer;
import com.appdynamics.netviz.api.dto.metrics.flowgroup.FlowGroupMetrics;
import com.appdynamics.netviz.api.dto.metrics.link.NetworkLinkMetrics;
import com.appdynamics.netviz.api.dto.ui.NetworkLinkWrapper;
import com.appdynamics.netviz.api.service.link.NetworkLinkMetricsResource;
import com.appdynamics.netviz.ui.impl.resource.NetVizResourceSupport;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Metrics of the network links of the current account and of their flow groups. The network
 * agents report their metrics per node (ADVANCED_NETWORK|...); the controller keeps no metric per
 * link or flow group, so each link and flow group of the account is answered with no metric values.
 */
@Singleton
public class NetworkLinkMetricsResourceImpl implements NetworkLinkMetricsResource {

    private final NetVizResourceSupport support;

    @Inject
    public NetworkLinkMetricsResourceImpl(NetVizResourceSupport support) {
        this.support = support;
    }

    @Override
    public List<NetworkLinkMetrics> getMetrics(String ids, String timeRange, Long apmEntityId, String apmEntityType,
                                               boolean includeRollup, boolean includeTimeSeries, String baselineId,
                                               String metricNames, String derivedMetricNames,
                                               int maxDataPointsPerMetric) throws ServerException {
        long accountId = support.currentAccountId();
        // Ids of the account's links, used only for membership checks.
        Set<Long> linkIds = support.linksById(accountId).keySet();
        List<NetworkLinkMetrics> result = new ArrayList<>();
        // Results follow the parsed order of the requested ids, and ids that are not links of the
        // account are dropped. Unlike the link listing, no requested ids gives an empty list
        // rather than every link.
        for (Long id : NetVizResourceSupport.parseIds(ids)) {
            if (linkIds.contains(id)) {
                result.add(new NetworkLinkMetrics(id, new HashMap<String, NetVizMetricsContainer>()));
            }
        }
        return result;
    }

    /**
     * 404 when the account has no such link.
     */
    @Override
    public NetworkLinkMetrics getMetricsById(Long id, String timeRange, Long apmEntityId, String apmEntityType,
                                             boolean includeRollup, boolean includeTimeSeries, String baselineId,
                                             String metricNames, String derivedMetricNames, int maxDataPointsPerMetric)
            throws ServerException {
        // Membership is checked against the current account's links, so a link id of another
        // account also gets a 404.
        if (!support.linksById(support.currentAccountId()).containsKey(id)) {
            throw NetVizResourceSupport.notFound("No network link " + id);
        }
        return new NetworkLinkMetrics(id, new HashMap<String, NetVizMetricsContainer>());
    }

    @Override
    public List<FlowGroupMetrics> getFlowGroupMetricsByLinkId(Long id, String timeRange, String flowGroupIds,
                                                              Long apmEntityId, String apmEntityType,
                                                              boolean includeRollup, boolean includeTimeSeries,
                                                              String baselineId, String metricNames,
                                                              String derivedMetricNames, int maxDataPointsPerMetric)
            throws ServerException {
        long accountId = support.currentAccountId();
        // A LinkedHashSet keeps the flow group ids in first-seen order and drops repeats.
        Set<Long> ids = new LinkedHashSet<>();
        // Every link of the account is wrapped just to read one link's flow group ids. A link id
        // that matches none leaves the set empty, with no 404.
        for (NetworkLinkWrapper wrapper : support.linkWrappers(accountId,
                new ArrayList<>(support.linksById(accountId).values()))) {
            if (wrapper.getNetworkLink().getId() == id) {
                for (long flowGroupId : wrapper.getFlowGroupIds()) {
                    ids.add(flowGroupId);
                }
            }
        }
        List<Long> wanted = NetVizResourceSupport.parseIds(flowGroupIds);
        // An empty request list means no narrowing. Otherwise a link with flow groups 3, 7 and 9
        // and requested ids 7 and 12 leaves just 7.
        if (!wanted.isEmpty()) {
            ids.retainAll(wanted);
        }
        return support.flowGroupMetrics(accountId, ids, NetVizResourceSupport.optionalEntity(apmEntityId, apmEntityType));
    }

    @Override
    public List<FlowGroupMetrics> getFlowGroupMetricsByIds(String flowGroupIds, String timeRange, Long apmEntityId,
                                                           String apmEntityType, boolean includeRollup,
                                                           boolean includeTimeSeries, String baselineId,
                                                           String metricNames, String derivedMetricNames,
                                                           int maxDataPointsPerMetric) throws ServerException {
        long accountId = support.currentAccountId();
        // The ids are passed on as parsed and tied to no link; only the support call decides what
        // an unknown id yields.
        return support.flowGroupMetrics(accountId, NetVizResourceSupport.parseIds(flowGroupIds),
                NetVizResourceSupport.optionalEntity(apmEntityId, apmEntityType));
    }
}
