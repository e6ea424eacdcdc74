/*
 * Builds tracked-object statistics for metric nodes that have application diagnostic data, and
 * reports TRACKED_OBJECT as its diagnostic data type. It chooses which metrics feed each part of
 * the stats by the metric's short name, using exact, case-sensitive matches. "Instance Count" is
 * taken as a time-range series for the trend and as a current-minute value. "Shallow Size" is
 * taken as a current-minute value and is the only metric used for the stats-available check. No
 * metric is accepted for aggregation over the time range, so that setter does nothing.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.TrackedObjectStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;

import javax.persistence.EntityManager;

public class TrackedObjectStatsCalculator extends AApplicationComponentNodeStatsCalculator<TrackedObjectStats> {
    /**
     * Creates the calculator.
     *
     * @param metricMgr handle to metric manager
     */
    public TrackedObjectStatsCalculator(
            final IMetricQueryManagerInternal metricMgr,
            final EntityManager entityMgr,
            final IApplicationDiagnosticDataManagerInternal aDDMgr,
            final MetricQueryServiceAdapter mqsAdapter) {
        super(aDDMgr, metricMgr, entityMgr, mqsAdapter);
    }


    @Override
    public boolean acceptNode(MetricNode node) {
        // A node qualifies only when a diagnostic data record is found for it; a null lookup means
        // the node is skipped.
        final ApplicationDiagnosticDataEntity aDD = this.getADD(node);
        return aDD != null;
    }


    @Override
    public TrackedObjectStats createStatsObject(MetricNode node) {
        // Looks the record up again rather than reusing the one found in acceptNode, and casts the
        // stats built from it to TrackedObjectStats.
        return (TrackedObjectStats)this.getADDStats(this.getADD(node));
    }


    @Override
    public boolean acceptMetricAggregatedOverTimeRange(MetricProto.Metric metric) {
        // Always false, so no metric is aggregated over the range; this is why
        // setAggregatedMetricValueOverTimeRange is left empty.
        return false;
    }

    @Override
    protected boolean useMetricForStatsAvailable(MetricProto.Metric metric)
    {
        // Only "Shallow Size" counts toward the stats-available decision; any other short name
        // returns false.
        String shortName = MetricEntity.getShortName(metric.getName());

        if (shortName.equals("Shallow Size")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean acceptMetricDataOverTimeRange(MetricProto.Metric metric) {
        String shortName = MetricEntity.getShortName(metric.getName());

        if (shortName.equals("Instance Count")) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public boolean acceptMetricForCurrentMinute(MetricProto.Metric metric) {
        String shortName = MetricEntity.getShortName(metric.getName());

        if (shortName.equals("Instance Count") ||
                shortName.equals("Shallow Size")) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void setMetricDataOverTimeRange(TrackedObjectStats stats, MetricData metricData, MetricProto.Metric metric) {
        // The metric name is not checked here, because acceptMetricDataOverTimeRange accepts only
        // "Instance Count", so the series is stored as the instance-count trend.
        stats.setInstanceCountTrend(metricData);
    }


    @Override
    public void setAggregatedMetricValueOverTimeRange(
            TrackedObjectStats stats, MetricValue metricValue, MetricProto.Metric metric) {

        return;
    }


    @Override
    public void setCurrentMetricValue(TrackedObjectStats stats, MetricValue metricValue, MetricProto.Metric metric) {
        String shortName = MetricEntity.getShortName(metric.getName());

        // The count is narrowed to int by the cast. Short names other than the two matched here
        // are ignored and leave the stats unchanged.
        if (shortName.equals("Instance Count")) {
            stats.setCurrentInstanceCount((int)metricValue.getValue());
        } else if (shortName.equals("Shallow Size")) {
            // The size keeps the metric id together with the value.
            stats.setSize(new PerformanceValue(metric.getId(), metricValue));
        }
    }


    @Override
    protected ApplicationDiagnosticDataType getApplicationDiagnosticDataType() {
        return ApplicationDiagnosticDataType.TRACKED_OBJECT;
    }
}
