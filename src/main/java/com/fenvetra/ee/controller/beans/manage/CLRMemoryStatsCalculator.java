package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metric.query.CalcFrequencyBean;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.fenvetra.ee.controller.api.dto.CLRMemoryStats;
import com.fenvetra.ee.controller.api.dto.MetricData;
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

/**
 * Runtime memory stats calculator for CLR memory metrics.
 */
@Interceptors(GuiceInterceptor.class)
public class CLRMemoryStatsCalculator extends ARuntimeMemoryStatsCalculator<CLRMemoryStats>
{
    /**
     * List of default CLR metrics that are fetched by this calculator.
     */
    public static final List<String> DEFAULT_CLR_MEMORY_METRICS = Arrays.asList(new String[] {
        "CLR|Memory:Heap|Current Usage (bytes)", "CLR|Memory:Heap|Committed (bytes)", "CLR|Process CPU Burnt (%)",
        "CLR|Garbage Collection|Number of Induced GCs", "CLR|Garbage Collection|GC Time Spent (%)" });

    /**
     * The specific CLR metric names that the user would like to fetch. Validation is made sure
     * that these metric names are subsets of the default metrics.
     */
    private Set<String> clrMemoryMetricsToFetch;

    /**
     * This array holds the ids of CLR metrics for which aggregate data has been fetched.
     * The index of the array ensures that the a predetermined metric is held at a predetermined
     * index value.
     */
    private long[] aggregatedMetricIds;

    /**
     * This array holds the ids of CLR metrics for which current minute data has been fetched.
     * The index of the array ensures that the a predetermined metric is held at a predetermined
     * index value.
     */
    private long[] currentMetricIds;

    /**
     * @param metricMgr             reference to to {@link IMetricQueryManagerInternal}
     * @param appCompMgr            reference to {@link IApplicationComponentManagerInternal}
     * @param appMgr                reference to {@link IApplicationManagerInternal}
     * @param metadataCache         reference to {@link IMetadataCache}
     * @param clrMemoryMetricsToFetch    the set of CLR memory metric names to fetch
     * @param calcFrequencyBean          the calculator frequency bean
     * @param mqsAdapter                 reference to {@link MetricQueryServiceAdapter}
     */
    @Inject
    public CLRMemoryStatsCalculator(IMetricQueryManagerInternal metricMgr, IApplicationComponentManagerInternal appCompMgr,
                                        IApplicationManagerInternal appMgr, IMetadataCache metadataCache,
                                        @Assisted @Nullable Set<String> clrMemoryMetricsToFetch, CalcFrequencyBean calcFrequencyBean,
                                        MetricQueryServiceAdapter mqsAdapter)
    {
        // The base class is set up before the metric set is checked, so an invalid set still fails
        // construction with an IllegalArgumentException from the check below.
        super(metricMgr, appCompMgr, appMgr, metadataCache, calcFrequencyBean, mqsAdapter);
        this.clrMemoryMetricsToFetch = clrMemoryMetricsToFetch;
        // This must run after the field is assigned, because it may replace a null set with the
        // full default set.
        validateCLRMemroyMetrics();
    }

    /**
     * Make sure that the set of metric names that are being fetched are a subset
     * of the default metrics that can be fetched by this calculator.
     */
    private void validateCLRMemroyMetrics()
    {
        // An empty set passes this check, since it is a subset of the defaults, and then no metric
        // ids are requested.
        if (this.clrMemoryMetricsToFetch != null) {
            if (!DEFAULT_CLR_MEMORY_METRICS.containsAll(this.clrMemoryMetricsToFetch)) {
                throw new IllegalArgumentException("Set of CLR Memory Metric names passed in is invalid.");
            }
        } else {
            // A null set means every default metric is fetched.
            this.clrMemoryMetricsToFetch = new HashSet<>(DEFAULT_CLR_MEMORY_METRICS);
        }
     }

    @Override
    protected Set<Long> getMetricIdsForAggregateData(long appId) throws ServerException
    {
        // The ids are resolved only on the first call and cached for this instance. Later calls
        // return them whatever appId is passed.
        if (aggregatedMetricIds == null)
        {
            String[] metricNamesToFetch = clrMemoryMetricsToFetch.toArray(new String[clrMemoryMetricsToFetch.size()]);
            // The returned ids are read by position, so fetchingMetricIds[i] must belong to
            // metricNamesToFetch[i].
            long[] fetchingMetricIds = metricMgr.getMetricIdsByName(appId, true, metricNamesToFetch);

            // Have an array of that size to ensure that we can determine what metric id has been retrieved and where it will reside in the array.
            aggregatedMetricIds = new long[DEFAULT_CLR_MEMORY_METRICS.size()];
            int targetIndex = 0;
            for (int sourceIndex = 0; sourceIndex < metricNamesToFetch.length; sourceIndex++)
            {
                String metricName = metricNamesToFetch[sourceIndex];
                // This is never -1, because the constructor only accepts names from
                // DEFAULT_CLR_MEMORY_METRICS. Slots for names that were not requested keep the
                // value 0.
                targetIndex = DEFAULT_CLR_MEMORY_METRICS.indexOf(metricName);
                aggregatedMetricIds[targetIndex] = fetchingMetricIds[sourceIndex];
            }
            // Only index 0, the heap current usage, is fetched for the current minute. For
            // example, {11,12,13,14,15} gives {11}.
            currentMetricIds = Arrays.copyOf(aggregatedMetricIds, 1);
        }
        Set<Long> metricIdsForAggregateData = new HashSet<>();
        // When only some metrics are requested, the unused 0 slots collapse to a single 0L in the
        // set. For example, {11,12,0,0,0} gives {11,12,0}.
        CollectionUtils.addAll(metricIdsForAggregateData, ArrayUtils.toObject(aggregatedMetricIds));
        return metricIdsForAggregateData;
    }

    /**
     * This relies on the aggregate lookup having filled currentMetricIds.
     */
    @Override
    protected Set<Long> getMetricIdsForCurrentMinute(long appId) throws ServerException
    {
        // Make sure agg metrics have been fetched first. The current ids get initialized there.
        getMetricIdsForAggregateData(appId); 
        Set<Long> metricIdsForCurrentMinute = new HashSet<>();
        CollectionUtils.addAll(metricIdsForCurrentMinute, ArrayUtils.toObject(currentMetricIds));
        return metricIdsForCurrentMinute;
    }

    @Override
    protected void setAggregateValueOnStats(CLRMemoryStats stat, MetricData value)
    {
        long metricId = value.getMetricId();
        PerformanceValue perfValue = PerformanceValue.getPerformanceValueForFirstTimeslice(value);
        // The slot order must match DEFAULT_CLR_MEMORY_METRICS. Reordering that list without
        // reordering these branches assigns values to the wrong setters.
        if (metricId == aggregatedMetricIds[0]) {
            stat.setAverageHeapUtilization(perfValue);
        } else if (metricId == aggregatedMetricIds[1]) {
            stat.setCommittedHeap(perfValue);
        } else if (metricId == aggregatedMetricIds[2]) {
            stat.setClrCPUBurnt(perfValue);
        } else if (metricId == aggregatedMetricIds[3]) {
            stat.setNumberOfInducedCollections(perfValue);
        } else if (metricId == aggregatedMetricIds[4]) {
            stat.setPercentTimeSpentOnCollections(perfValue);
        }
    }

    @Override
    protected void setCurrentMinuteValueOnStats(CLRMemoryStats stat, MetricData value)
    {
        long metricId = value.getMetricId();
        PerformanceValue perfValue = PerformanceValue.getPerformanceValueForFirstTimeslice(value);
        // This matches the only id in currentMetricIds, which is a copy of aggregatedMetricIds[0].
        if (metricId == aggregatedMetricIds[0]) {
            stat.setCurrentHeapUtilization(perfValue);
        }
    }
}
