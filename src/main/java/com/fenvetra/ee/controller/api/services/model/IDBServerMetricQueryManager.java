/*
 * Local EJB for reading database-server metrics: callers browse the metric tree by query or by
 * path, then fetch MetricData over a TimeRangeSpecifier. The data can be addressed by hierarchical
 * path names or by numeric metric ids. The two methods that return Maps carry AS3CodeGen(exclude =
 * true), and the others return arrays.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.AMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;
import java.util.Map;

@javax.ejb.Local
public interface IDBServerMetricQueryManager {
	public AMetricTreeItem[] getAllDBMetricsForServer(String query) throws ServerException;

	public AMetricTreeItem[] getDBMetrics(String dbServerMetricsPath,
		String applicationUriSegment) throws ServerException;

	public MetricData[] getMetricDataArray(long applicationId, String[] hierarchicalMetricList,
		IEntityDefinition entityDefinition, boolean averageOfTemporalDataPoints, TimeRangeSpecifier timeRange,
		int maxDataPoints) throws ServerException;

	@AS3CodeGen(exclude = true)
	public Map<String, MetricData> getBaselineMetricData(long applicationId, long metricConfigId,
		String[] paths, IEntityDefinition baselineEntity, TimeRangeSpecifier tsRange,
		long baselineId) throws ServerException;

	/**
	 * Maps a String key to a map from Long id to String; filterStrings is a List, unlike the
	 * String[] path inputs elsewhere here.
	 */
	@AS3CodeGen(exclude = true)
	public Map<String, Map<Long, String>> getDBCustomMetricNamesAndIds(List<String> filterStrings)
		throws ServerException;

	/**
	 * Addressed by numeric metric ids instead of path strings, and takes neither an applicationId
	 * nor a maxDataPoints argument, unlike getMetricDataArray.
	 */
	public MetricData[] getMetricData(long[] metricIds, IEntityDefinition entity, TimeRangeSpecifier tsRange,
		boolean averageOfTemporalDataPoints) throws ServerException;
}
