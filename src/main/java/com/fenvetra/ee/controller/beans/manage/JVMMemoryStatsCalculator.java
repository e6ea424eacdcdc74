/*
 * Looks up the ids of up to eight fixed JVM metrics for an application and routes each returned
 * metric value to the matching field of a JVMMemoryStats. The constructor settles which names to
 * fetch: a subset of the default list, or all of them when none are given. The first id request
 * resolves those names to ids, stores them by their position in the default list and reuses them
 * on later calls. The current-minute request runs the aggregate request first so the ids exist,
 * and the two setter hooks match each incoming id against those stored positions.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metric.query.CalcFrequencyBean;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.fenvetra.ee.controller.api.dto.JVMMemoryStats;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.util.annotation.Nullable;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.interceptor.Interceptors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

@Interceptors(GuiceInterceptor.class)
public class JVMMemoryStatsCalculator extends ARuntimeMemoryStatsCalculator<JVMMemoryStats>{
	
	/**
	 * The order of this list fixes each slot index: 0 is current heap usage, 1 is max heap, 3 is
	 * process CPU and 7 is minor collection time, and setAggregateValueOnStats relies on exactly
	 * this order.
	 */
	public static final List<String> DEFAULT_JVM_MEMORY_METRICS = Arrays.asList(new String[]{"JVM|Memory:Heap|Current Usage (MB)",
			"JVM|Memory:Heap|Max Available (MB)", "JVM|Garbage Collection|GC Time Spent Per Min (ms)",
			"JVM|Process CPU Burnt (ms/min)", "JVM|Garbage Collection|Number of Major Collections Per Min",
			"JVM|Garbage Collection|Major Collection Time Spent Per Min (ms)",
			"JVM|Garbage Collection|Number of Minor Collections Per Min",
			"JVM|Garbage Collection|Minor Collection Time Spent Per Min (ms)"});
	/**
	 * After construction this is never null and holds only names from the default list.
	 */
	private Set<String> jvmMemoryMetricsToFetch;
	/**
	 * One slot per default name, filled on the first id request; slots for names that were not
	 * requested stay 0.
	 */
	private long[]	aggregatedMetricIds;
	/**
	 * Holds only the id in slot 0, current heap usage.
	 */
	private long[] currentMetricIds;
			
	@Inject
	public JVMMemoryStatsCalculator(IMetricQueryManagerInternal metricMgr, IApplicationComponentManagerInternal appCompMgr, 
			IApplicationManagerInternal appMgr, IMetadataCache metadataCache, @Assisted @Nullable Set<String> jvmMemoryMetricsToFetch, CalcFrequencyBean calcFrequencyBean, MetricQueryServiceAdapter mqsAdapter) {
		super(metricMgr, appCompMgr, appMgr, metadataCache, calcFrequencyBean, mqsAdapter);
		this.jvmMemoryMetricsToFetch = jvmMemoryMetricsToFetch;
		// Runs in the constructor, so a bad name set fails here before any query is made.
		validateJVMmemoryMetrics();
	}
	
		/**
		 * An empty set passes the containsAll check and is kept as it is, so nothing would be
		 * fetched; only null falls back to all eight names.
		 */
		private void validateJVMmemoryMetrics() {
			if(jvmMemoryMetricsToFetch != null) {
				if (!DEFAULT_JVM_MEMORY_METRICS.containsAll(jvmMemoryMetricsToFetch)){
					throw new IllegalArgumentException("Set of JVM Memory Metric names passed in is invalid.");
				}
			}else {
				jvmMemoryMetricsToFetch = new HashSet<String>();
				jvmMemoryMetricsToFetch.addAll(DEFAULT_JVM_MEMORY_METRICS);
			}
		}

	@Override
	protected Set<Long> getMetricIdsForAggregateData(long appId) throws ServerException {
		if(aggregatedMetricIds == null) {
			// The loop below reads each returned id at the same index as its name in this array.
			String[] metricNamesToFetch = jvmMemoryMetricsToFetch.toArray(new String[jvmMemoryMetricsToFetch.size()]);
			long[] fetchingMetricIds = metricMgr.getMetricIdsByName(appId, true, metricNamesToFetch);
			
			// Sized to the full default list, not to the requested set, so a slot index always
			// comes from the default order.
			aggregatedMetricIds = new long[DEFAULT_JVM_MEMORY_METRICS.size()];
			int targetIndex = 0;
			// Example: requesting only "JVM|Process CPU Burnt (ms/min)" gives indexOf 3, so
			// fetchingMetricIds[0] goes into slot 3 and the other seven slots stay 0.
			for(int sourceIndex = 0; sourceIndex < metricNamesToFetch.length; sourceIndex++){
				String metricName = metricNamesToFetch[sourceIndex];
				targetIndex = DEFAULT_JVM_MEMORY_METRICS.indexOf(metricName);
				aggregatedMetricIds[targetIndex] = fetchingMetricIds[sourceIndex];
			}
			
			// A copy of length 1 keeps only slot 0, so the current-minute query asks for the
			// current heap usage id alone.
			currentMetricIds = Arrays.copyOf(aggregatedMetricIds, 1);
		}

		// The set drops repeats, so any number of unfilled 0 slots becomes a single 0 id.
		Set<Long> metricIdsForAggregateData = new HashSet<Long>();
		CollectionUtils.addAll(metricIdsForAggregateData, ArrayUtils.toObject(aggregatedMetricIds));
		return metricIdsForAggregateData;
	}

	@Override
	protected Set<Long> getMetricIdsForCurrentMinute(long appId) throws ServerException {
		// Called only to make sure the ids are resolved; its returned set is not used.
		getMetricIdsForAggregateData(appId);
		Set<Long> metricIdsForCurrentMinute = new HashSet<Long>();
		CollectionUtils.addAll(metricIdsForCurrentMinute, ArrayUtils.toObject(currentMetricIds));
		return metricIdsForCurrentMinute;
	}

	@Override
	protected void setAggregateValueOnStats(JVMMemoryStats stat, MetricData value) {
		long metricId = value.getMetricId();
		PerformanceValue perfValue = PerformanceValue.getPerformanceValueForFirstTimeslice(value);
		// The first slot that equals the id wins, and an id that matches no slot leaves the stats
		// unchanged.
		if( metricId == aggregatedMetricIds[0] ) 
		{
			stat.setAverageHeapUtilization(perfValue);
		}
		else if( metricId == aggregatedMetricIds[1] )
		{
			stat.setMaxHeap(perfValue);
		}
		else if( metricId == aggregatedMetricIds[2] )
		{
			stat.setGarbageCollectionCPUBurnt(perfValue);
		}
		else if( metricId == aggregatedMetricIds[3] )
		{
			stat.setJvmCPUBurnt(perfValue);
		}	
		else if( metricId == aggregatedMetricIds[4] )
		{
			stat.setNumberOfMajorCollections(perfValue);
		}
		else if( metricId == aggregatedMetricIds[5] )
		{
			stat.setTimeSpentOnMajorCollections(perfValue);
		}
		else if( metricId == aggregatedMetricIds[6] )
		{
			stat.setNumberOfMinorCollections(perfValue);
		}
		else if( metricId == aggregatedMetricIds[7] )
		{
			stat.setTimeSpentOnMinorCollections(perfValue);
		}
	}

	@Override
	protected void setCurrentMinuteValueOnStats(JVMMemoryStats stat, MetricData value) {
		long metricId = value.getMetricId();
		PerformanceValue perfValue = PerformanceValue.getPerformanceValueForFirstTimeslice(value);
		// Only the current heap usage id is used for the current minute; any other id is ignored.
		if( metricId == aggregatedMetricIds[0] ) 
		{
			stat.setCurrentHeapUtilization(perfValue);
		}
	}
}
