/*
 * Converts the diagnostic metrics that the agent diagnostic reporter holds for one node into
 * RawMetric values, one per packet item. Each RawMetric copies the count, sum, current, max and
 * min aggregates and the metric descriptor's id.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.metrics.RawMetric;
import com.appdynamics.dis.metrics.metadata.DiagnosticMetricsAdapter;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.manage.AgentDiagnosticMetricsReporter;
import com.fenvetra.ee.metrics.MetricPacketItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Singleton
public class DiagnosticMetricsAdapterImpl implements DiagnosticMetricsAdapter {

    @Inject
    DiagnosticMetricsAdapterImpl() {

    }

    @Override
    public List<RawMetric> get(int nodeId) {
        Collection<MetricPacketItem> metrics = AgentDiagnosticMetricsReporter.getInstance().getNodeMetricPacketItems(nodeId);
        // Presized to the source collection because exactly one RawMetric is produced per item, in
        // iteration order; an empty collection yields an empty list.
        List<RawMetric> result = new ArrayList<>(metrics.size());
        for (MetricPacketItem item : metrics) {
            result.add(RawMetric.newBuilder()
                    .setCount(item.getValue().getCount())
                    .setSum(item.getValue().getSum())
                    .setCurrent(item.getValue().getCurrent())
                    .setMax(item.getValue().getMax())
                    .setMin(item.getValue().getMin())
                    .setMetricId(item.getMetricDesc().getId())
                    .build()
            );
        }
        return result;
    }
}
