/*
 * Builds memory pool statistics for every metric node of an application component node, naming
 * each stats object after its node. Three pool metrics are taken as values aggregated over the
 * time range: current usage, committed and maximum available, all in MB. Only current usage is
 * also taken as a trend over the range.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.MemoryPoolStats;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.entity.MetricEntity;

import javax.persistence.EntityManager;

public class MemoryPoolStatsCalculator extends AApplicationComponentNodeStatsCalculator<MemoryPoolStats> {

    public MemoryPoolStatsCalculator(IMetricQueryManagerInternal metricMgr,
                                     EntityManager entityMgr,
                                     IApplicationDiagnosticDataManagerInternal aDDMgr,
                                     MetricQueryServiceAdapter mqsAdapter) {
        super(aDDMgr, metricMgr, entityMgr, mqsAdapter);
    }

    @Override
    public boolean acceptNode(MetricNode node) {
        // Every node is accepted without any diagnostic data lookup, unlike the memory object
        // calculator.
        return true;
    }

    @Override
    public MemoryPoolStats createStatsObject(MetricNode node) {
        // Only the name is filled in here; the setters below add the metric values.
        MemoryPoolStats stats = new MemoryPoolStats();
        stats.setName(node.getName());
        return stats;
    }

    @Override
    public boolean acceptMetricAggregatedOverTimeRange(MetricProto.Metric metric) {
        String shortName = MetricEntity.getShortName(metric.getName());
        // Names must match exactly, including the "(MB)" suffix; any other pool metric is dropped.
        if(shortName.equals("Current Usage (MB)")
                || shortName.equals("Committed (MB)")
                    || shortName.equals("Max Available (MB)")){
            return true;
        }
        return false;
    }

    @Override
    public boolean acceptMetricDataOverTimeRange(MetricProto.Metric metric) {
        String shortName = MetricEntity.getShortName(metric.getName());
        // Only current usage gets a trend; committed and max appear only as aggregated values.
        if(shortName.equals("Current Usage (MB)")){
            return true;
        }
        return false;
    }

    @Override
    public void setMetricDataOverTimeRange(MemoryPoolStats stats, MetricData metricData, MetricProto.Metric metric) {
        // The metric's name is not checked, so any metric passed here is stored as the current
        // usage trend.
        stats.setCurrentUsageTrend(metricData);
    }

    @Override
    public void setAggregatedMetricValueOverTimeRange(MemoryPoolStats stats, MetricValue value, MetricProto.Metric metric) {
        // Each of the three accepted names fills its own field; any other name leaves the stats
        // unchanged.
        String shortName = MetricEntity.getShortName(metric.getName());
        if(shortName.equals("Current Usage (MB)")){
            stats.setCurrentUsage(new PerformanceValue(metric.getId(), value));
        }else if(shortName.equals("Committed (MB)")){
            stats.setCommited(new PerformanceValue(metric.getId(), value));
        }else if(shortName.equals("Max Available (MB)")){
            stats.setMax(new PerformanceValue(metric.getId(), value));
        }
    }

    @Override
    protected ApplicationDiagnosticDataType getApplicationDiagnosticDataType() {
        return null;
    }
}
