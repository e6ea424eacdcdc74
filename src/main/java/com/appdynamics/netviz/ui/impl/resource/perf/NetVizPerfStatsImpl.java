package com.appdynamics.netviz.ui.impl.resource.perf;

import com.appdynamics.netviz.api.service.perf.NetVizPerfStats;
import com.appdynamics.netviz.impl.metadata.NetVizMetadataStore;
import com.appdynamics.netviz.ui.impl.resource.NetVizResourceSupport;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts of what the network agents of the current account reported. The controller runs no
 * network metric calculators, so there are no evaluation statistics to report.
 */
@Singleton
public class NetVizPerfStatsImpl implements NetVizPerfStats {

    private final NetVizMetadataStore store;
    private final NetVizResourceSupport support;

    @Inject
    public NetVizPerfStatsImpl(NetVizMetadataStore store, NetVizResourceSupport support) {
        this.store = store;
        this.support = support;
    }

    /**
     * Empty: no calculator keeps evaluation statistics.
     */
    @Override
    public Map<String, Long> getNetVizPerfStats() throws ServerException {
        support.currentAccountId();
        return new LinkedHashMap<>();
    }

    @Override
    public Map<String, Long> getEntityCount() throws ServerException {
        long accountId = support.currentAccountId();
        Map<String, Long> counts = new LinkedHashMap<>();
        counts.put("agents", (long) store.findAgentsByAccount(accountId).size());
        counts.put("flowGroups", (long) store.findFlowGroups(accountId).size());
        counts.put("networkLinks", (long) store.findNetworkLinks(accountId).size());
        counts.put("ipAddresses", (long) store.findEntitiesByIp(accountId).size());
        return counts;
    }
}
