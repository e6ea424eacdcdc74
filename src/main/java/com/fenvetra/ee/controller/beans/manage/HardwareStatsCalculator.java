/*
 * Computes per-entity hardware statistics (CPU, memory, disk, network and machine agent
 * availability) on top of the hierarchical stats calculator by supplying the metric ids to query
 * and writing the returned values onto HardwareStats fields. The requested metric names are
 * checked against DEFAULT_HARDWARE_METRICS at construction, resolved to ids on the first id
 * request, and cached in two arrays indexed by position in that list. The base class then passes
 * query results to the setter hooks, which match each value's metric id against those slots.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metric.query.CalcFrequencyBean;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AvailabilityDataSummary;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HardwareStats;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.interceptor.Interceptors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

@Interceptors({GuiceInterceptor.class})
public class HardwareStatsCalculator extends AHeirarchialStatsCalculator<HardwareStats> {
    // Order matters: a name's position here is its slot in aggregatedMetricIds, the setter hooks
    // read slots 0 to 7 in exactly this order, and the first three also serve as the
    // current-minute metrics.
    public static final List<String> DEFAULT_HARDWARE_METRICS = Arrays.asList(
            new String[]{
                    "Hardware Resources|CPU|%Busy",
                    "Hardware Resources|Memory|Used (MB)",
                    "Hardware Resources|Memory|Used %",
                    "Hardware Resources|Disks|KB read/sec",
                    "Hardware Resources|Disks|KB written/sec",
                    "Hardware Resources|Network|Incoming KB/sec",
                    "Hardware Resources|Network|Outgoing KB/sec",
                    "Agent|Machine|Availability"});
    private Set<String> hardwareStatsMetricToFetch;
    // Metric ids by position in DEFAULT_HARDWARE_METRICS; null until the first id request, and
    // slots for names that were not requested stay 0.
    private long[] aggregatedMetricIds;
    // The first three aggregate slots (CPU busy, memory used MB, memory used percent), copied when
    // the ids are resolved.
    private long[] currentMetricIds;

    // The metric set is an assisted parameter and may be null, meaning all defaults; a set holding
    // any name outside DEFAULT_HARDWARE_METRICS makes construction fail with
    // IllegalArgumentException.
    @Inject
    public HardwareStatsCalculator(IMetricQueryManagerInternal metricMgr, IApplicationComponentManagerInternal appCompMgr, IApplicationManagerInternal appMgr, IMetadataCache metadataCache, @Assisted @Nullable Set<String> hardwareStatsMetricToFetch, CalcFrequencyBean calcFrequencyBean, MetricQueryServiceAdapter mqsAdapter) {
        super(metricMgr, appCompMgr, appMgr, metadataCache, calcFrequencyBean, mqsAdapter);
        this.hardwareStatsMetricToFetch = hardwareStatsMetricToFetch;
        this.validateHardwareStatsMetrics();
    }

    private void validateHardwareStatsMetrics() {
        if(this.hardwareStatsMetricToFetch != null) {
            if (!DEFAULT_HARDWARE_METRICS.containsAll(this.hardwareStatsMetricToFetch)) {
                throw new IllegalArgumentException("Set of Hardware Metric names passed in is invalid - {" + Arrays.toString(this.hardwareStatsMetricToFetch.toArray()) + '}');
            }
        } else {
            // Null expands to every default metric, so all eight slots are requested.
            this.hardwareStatsMetricToFetch = new HashSet<>(DEFAULT_HARDWARE_METRICS);
        }

    }

    @Override
    protected Set<Long> getMetricIdsForAggregateData(long appId) throws ServerException {
        // Ids are resolved once per instance; later calls, whatever appId they pass, reuse the
        // cached arrays.
        if(this.aggregatedMetricIds == null) {
            String[] metricNamesToFetch = this.hardwareStatsMetricToFetch.toArray(new String[this.hardwareStatsMetricToFetch.size()]);
            long[] metricIdsToFetch = this.metricMgr.getMetricIdsByName(appId, true, metricNamesToFetch);
            // ids are stored at the position of their metric name in DEFAULT_HARDWARE_METRICS
            this.aggregatedMetricIds = new long[DEFAULT_HARDWARE_METRICS.size()];
            int index = 0;

            int sourceIndex;
            for(sourceIndex = 0; sourceIndex < metricNamesToFetch.length; ++sourceIndex) {
                String metricName = metricNamesToFetch[sourceIndex];
                // Validation guarantees that indexOf finds the name, so it never returns -1 here.
                // For example, if only "Hardware Resources|Memory|Used %" is requested, its id
                // lands in slot 2 and every other slot stays 0.
                index = DEFAULT_HARDWARE_METRICS.indexOf(metricName);
                this.aggregatedMetricIds[index] = metricIdsToFetch[sourceIndex];
            }

            this.currentMetricIds = Arrays.copyOf(this.aggregatedMetricIds, 3);
        }

        Set<Long> metricIdsForAggregateData = new HashSet<>();
        CollectionUtils.addAll(metricIdsForAggregateData, ArrayUtils.toObject(this.aggregatedMetricIds));
        return metricIdsForAggregateData;
    }

    @Override
    protected Set<Long> getMetricIdsForCurrentMinute(long appId) throws ServerException {
        // Called for its side effect: currentMetricIds is filled only inside the aggregate method,
        // so without this call it could still be null.
        this.getMetricIdsForAggregateData(appId);
        Set<Long> metricIdsForCurrentMinute = new HashSet<>();
        CollectionUtils.addAll(metricIdsForCurrentMinute, ArrayUtils.toObject(this.currentMetricIds));
        return metricIdsForCurrentMinute;
    }

    @Override
    protected void setAggregateValueOnStats(HardwareStats stat, MetricData value) {
        long metricId = value.getMetricId();
        PerformanceValue perfValue = PerformanceValue.getPerformanceValueForFirstTimeslice(value);
        // Each branch tests a fixed slot, so a value is routed by the position of its metric name,
        // not by the order in which results arrive.
        if(metricId == this.aggregatedMetricIds[0]) {
            stat.setCpuUtilizationPercentAveraged(perfValue);
        } else if(metricId == this.aggregatedMetricIds[1]) {
            stat.setMemoryUtilizationAverageMB(perfValue);
        } else if(metricId == this.aggregatedMetricIds[2]) {
            stat.setMemoryUtilizationAveragePercent(perfValue);
        } else if(metricId == this.aggregatedMetricIds[3]) {
            stat.setDiskIOReadsKBSec(perfValue);
        } else if(metricId == this.aggregatedMetricIds[4]) {
            stat.setDiskIOWriteKBSec(perfValue);
        } else if(metricId == this.aggregatedMetricIds[5]) {
            stat.setNetworkIOReadsKBSec(perfValue);
        } else if(metricId == this.aggregatedMetricIds[6]) {
            stat.setNetworkIOWritesKBSec(perfValue);
        } else if(metricId == this.aggregatedMetricIds[7]) {
            // Availability is not a performance value: the summary is fetched, filled in place
            // from the sum of reported points, and set back on the stat.
            AvailabilityDataSummary summary = stat.getMachineAgentAvailability();
            this.setAverageValue(stat, value, summary);
            stat.setMachineAgentAvailability(summary);
        }

    }

    private void setAverageValue(HardwareStats stat, MetricData value, AvailabilityDataSummary summary) {
        summary.setEntityDefinition(stat.getEntityDefinition());
        summary.setMetricId(value.getMetricId());
        long noOfActualPoints = this.getSumValue(value);
        long noOfMinutes = this.getTimeRangeSpecifier().getDurationInMinutes();
        EntityDefinition entityDefinition = stat.getEntityDefinition();
        HardwareStats[] children = stat.getChildren();
        // The percentage is the number of points reported over the minutes in range, divided
        // across the children for an application component with more than one child. For example,
        // a sum of 45 over 60 minutes gives 45*100/60 = 75%, and with 3 children it gives 25%.
        if(entityDefinition.getEntityType() == EntityType.APPLICATION_COMPONENT && children != null && children.length > 1) {
            summary.setPercentage(noOfActualPoints * 100.0F / noOfMinutes / children.length);
        } else {
            summary.setPercentage(noOfActualPoints * 100.0F / noOfMinutes);
        }

    }

    private long getSumValue(MetricData value) {
        MetricValue metricVal = PerformanceValue.getMetricValueForFirstTimeslice(value);
        // A missing first timeslice counts as zero points, and negative sums are clamped to zero,
        // so the percentage never goes below 0.
        long noOfActualPoints = metricVal == null?0L:metricVal.getSum();
        return noOfActualPoints < 0L?0L:noOfActualPoints;
    }

    @Override
    protected void setCurrentMinuteValueOnStats(HardwareStats stat, MetricData value) {
        long metricId = value.getMetricId();
        PerformanceValue perfValue = PerformanceValue.getPerformanceValueForFirstTimeslice(value);
        // Only the three slots copied into currentMetricIds have current-minute setters.
        if(metricId == this.currentMetricIds[0]) {
            stat.setCpuUtilizationPercentCurrent(perfValue);
        } else if(metricId == this.currentMetricIds[1]) {
            stat.setMemoryUtilizationCurrentMB(perfValue);
        } else if(metricId == this.currentMetricIds[2]) {
            stat.setMemoryUtilizationCurrentPercent(perfValue);
        }

    }

    // These are fixed answers to the base calculator's hooks; this calculator does not vary them
    // per instance.
    @Override
    protected boolean calculateStatsForComponentAlso() {
        return true;
    }

    @Override
    protected boolean checkForAppAgentPresentOnACN() {
        return false;
    }
}
