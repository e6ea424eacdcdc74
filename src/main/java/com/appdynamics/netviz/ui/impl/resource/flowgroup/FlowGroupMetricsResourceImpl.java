package com.appdynamics.netviz.ui.impl.resource.flowgroup;

import com.appdynamics.netviz.api.dto.metrics.flowgroup.FlowGroupMetrics;
import com.appdynamics.netviz.api.service.flowgroup.FlowGroupMetricsResource;
import com.appdynamics.netviz.ui.impl.resource.NetVizResourceSupport;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

/**
 * Metrics of the flow groups of the current account, selected as the flow group list selects
 * them. The controller keeps no metric per flow group, so each has no metric values.
 */
@Singleton
public class FlowGroupMetricsResourceImpl implements FlowGroupMetricsResource {

    private final NetVizResourceSupport support;

    @Inject
    public FlowGroupMetricsResourceImpl(NetVizResourceSupport support) {
        this.support = support;
    }

    @Override
    public List<FlowGroupMetrics> getMetrics(Long apmEntityId, String apmEntityType, String timeRange, String ids,
                                             String flowgroupType, boolean includeRollup, boolean includeTimeSeries,
                                             String baselineId, String metricNames, String derivedMetricNames,
                                             int maxDataPointsPerMetric) throws ServerException {
        long accountId = support.currentAccountId();
        EntityDefinition entity = NetVizResourceSupport.optionalEntity(apmEntityId, apmEntityType);
        return support.flowGroupMetrics(accountId, support.selectFlowGroupIds(accountId, entity, ids, flowgroupType), entity);
    }
}
