/*
 * Answers network element metric requests for the current account without any metric store: the
 * single-element lookup ends in a not-found error and the per-node lookup returns an empty map.
 * Both methods read the current account first and leave every other argument unread.
 */
package com.appdynamics.netviz.ui.impl.resource.networkelement;

import com.appdynamics.netviz.api.dto.metrics.networkelement.NetworkElementMetrics;
import com.appdynamics.netviz.api.service.networkelement.NetworkElementMetricsResource;
import com.appdynamics.netviz.ui.impl.resource.NetVizResourceSupport;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;

/**
 * Metrics of the network elements of the current account. The controller keeps no network
 * elements (see NetworkElementResourceImpl), so an element id is not found and no node has
 * element metrics.
 */
@Singleton
public class NetworkElementMetricsResourceImpl implements NetworkElementMetricsResource {

    private final NetVizResourceSupport support;

    @Inject
    public NetworkElementMetricsResourceImpl(NetVizResourceSupport support) {
        this.support = support;
    }

    @Override
    public NetworkElementMetrics getMetrics(Long id, String timeRange, boolean includeRollup, boolean includeTimeSeries,
                                            String metricNames, int maxDataPointsPerMetric) throws ServerException {
        // The account id is read and its value is unused; if that lookup throws, its exception
        // reaches the caller in place of the not-found error.
        support.currentAccountId();
        // notFound builds the exception that is thrown here; a null id gives the message "No
        // network element null".
        throw NetVizResourceSupport.notFound("No network element " + id);
    }

    @Override
    public Map<String, NetworkElementMetrics> getNodeMetricsByNetworkElementId(Long id, String timeRange,
                                                                               boolean includeRollup,
                                                                               boolean includeTimeSeries,
                                                                               String metricNames,
                                                                               int maxDataPointsPerMetric)
            throws ServerException {
        support.currentAccountId();
        // A new mutable map is made on each call, so a caller that adds to it changes no shared
        // state.
        return new HashMap<>();
    }
}
