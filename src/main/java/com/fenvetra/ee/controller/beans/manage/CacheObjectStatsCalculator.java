/*
 * Builds cache statistics for metric-browser nodes that resolve to cache diagnostic data. A node
 * is accepted when getADD finds an entity for it, and the stats object is built from that same
 * entity. During aggregation, only metrics with one of five short names pass the filter, and each
 * passing value is stored in the matching stats field. The filter in
 * acceptMetricAggregatedOverTimeRange and the branches in setAggregatedMetricValueOverTimeRange
 * list the same five names.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.CacheObjectStats;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;

import javax.persistence.EntityManager;

public class CacheObjectStatsCalculator extends AApplicationComponentNodeStatsCalculator<CacheObjectStats>
{
    public CacheObjectStatsCalculator(IMetricQueryManagerInternal metricMgr, EntityManager entityMgr, IApplicationDiagnosticDataManagerInternal aDDMgr, MetricQueryServiceAdapter mqsAdapter)
    {
        super(aDDMgr, metricMgr, entityMgr, mqsAdapter);
    }

    @Override
    public boolean acceptNode(MetricNode node)
    {
        ApplicationDiagnosticDataEntity aDD = getADD(node);
        // The node is accepted only if getADD returns a non-null entity for it.
        return (aDD != null);
    }

    @Override
    public CacheObjectStats createStatsObject(MetricNode node)
    {
        // The cast throws ClassCastException if getADDStats returns any other stats type for the
        // entity.
        return (CacheObjectStats) getADDStats(getADD(node));
    }

    @Override
    public boolean acceptMetricAggregatedOverTimeRange(MetricProto.Metric metric)
    {
        String shortName = MetricEntity.getShortName(metric.getName());
        // The match is on the exact, case-sensitive short name returned by
        // MetricEntity.getShortName; any other name is rejected.
        if (!shortName.equals("Average Response Time (ms)") && !shortName.equals("Calls per Minute") &&
            !shortName.equals("Current Number Of Elements") && !shortName.equals("Misses") &&
            !shortName.equals("Puts")) {
            return false;
        }
        return true;
    }

    @Override
    public void setAggregatedMetricValueOverTimeRange(CacheObjectStats stats, MetricValue value, MetricProto.Metric metric)
    {
        String shortName = MetricEntity.getShortName(metric.getName());

        if (shortName.equals("Average Response Time (ms)")) {
            stats.setAverageResponseTime(new PerformanceValue(metric.getId(), value));
        } else if (shortName.equals("Calls per Minute")) {
            stats.setCallsPerMinute(new PerformanceValue(metric.getId(), value));
            // Calls per Minute fills two fields: the per-minute performance value and the total
            // call count, which is the value's sum over the range.
            stats.setNumberOfCalls(value.getSum());
        } else if (shortName.equals("Current Number Of Elements")) {
            stats.setCurrentElementCount(new PerformanceValue(metric.getId(), value));
        } else if (shortName.equals("Misses")) {
            stats.setMissCount(new PerformanceValue(metric.getId(), value));
        } else if (shortName.equals("Puts")) {
            stats.setPutCount(new PerformanceValue(metric.getId(), value));
        }
    }

    @Override
    protected ApplicationDiagnosticDataType getApplicationDiagnosticDataType()
    {
        // Tells the superclass which diagnostic data type this calculator handles.
        return ApplicationDiagnosticDataType.CACHE;
    }

}
