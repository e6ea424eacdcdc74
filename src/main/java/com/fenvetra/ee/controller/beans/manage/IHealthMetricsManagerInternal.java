/*
 * Adds internal calls to IHealthMetricsManager for batched health statistics, caching of GC memory
 * pool metrics, and handling of applications being deleted.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IHealthMetricsManager;

import java.util.HashMap;
import java.util.Set;

public interface IHealthMetricsManagerInternal extends IHealthMetricsManager {

	/**
	 * The result is a HashMap with Long keys. The two trailing booleans are positional, so
	 * swapping them still compiles.
	 */
	HashMap<Long, HealthMetricStats> getHealthMetricStatsInBatchNoPermCheck(
			EntityType entityType, long[] entityIds,
			TimeRangeSpecifier timeRange, boolean includeOnlyNodePerformanceStateSummaries, boolean dashboardCall) throws ServerException;
	
	/**
	 * This method takes the application id and one metric id. The method below works from an
	 * application id alone.
	 */
	public void cacheGCMemoryPoolMetricImmediate(long applicationId, long metricId);

	public void cacheGCMemoryPoolMetricsOfApplication(long applicationId);

    void handleApplicationsBeingDeleted(Set<Long> applicationIds);

    boolean checkIfApplicationIsPresent(long applicationId);
}
