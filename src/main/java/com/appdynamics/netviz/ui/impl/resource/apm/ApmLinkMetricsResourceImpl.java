package com.appdynamics.netviz.ui.impl.resource.apm;

import com.appdynamics.netviz.api.dto.metadata.CallChain;
import com.appdynamics.netviz.api.dto.metrics.NetVizMetricsContainer;
import com.appdynamics.netviz.api.dto.metrics.apm.NetVizApmLinkMetrics;
import com.appdynamics.netviz.api.service.apm.ApmLinkMetricsResource;
import com.appdynamics.netviz.ui.impl.resource.NetVizResourceSupport;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;

/**
 * Network metrics of the link between two entities of the current account, as the call chain from
 * the source to the destination in the source's application. The controller keeps no metric per
 * link, so the link is answered with no metric values.
 */
@Singleton
public class ApmLinkMetricsResourceImpl implements ApmLinkMetricsResource {

    private final NetVizResourceSupport support;

    @Inject
    public ApmLinkMetricsResourceImpl(NetVizResourceSupport support) {
        this.support = support;
    }

    @Override
    public NetVizApmLinkMetrics getMetrics(Long sourceId, String sourceType, Long destinationId, String destinationType,
                                           String timeRange, boolean includeRollup, boolean includeTimeSeries,
                                           String baselineId, String metricNames, int maxDataPointsPerMetric)
            throws ServerException {
        if (sourceId == null || destinationId == null) {
            throw NetVizResourceSupport.badRequest("Source and destination ids are required");
        }
        long accountId = support.currentAccountId();
        EntityType source = NetVizResourceSupport.parseEntityType(sourceType);
        EntityType destination = NetVizResourceSupport.parseEntityType(destinationType);
        CallChain callChain = new CallChain(new EntityDefinition(source, sourceId),
                new EntityDefinition(destination, destinationId), support.applicationOf(accountId, source, sourceId));
        return new NetVizApmLinkMetrics(callChain, new HashMap<String, NetVizMetricsContainer>());
    }
}
