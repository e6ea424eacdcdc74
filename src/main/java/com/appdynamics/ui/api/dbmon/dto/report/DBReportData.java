package com.appdynamics.ui.api.dbmon.dto.report;

import com.appdynamics.ui.api.dbmon.dto.DBQueryListEntry;
import com.appdynamics.ui.api.dbmon.dto.TimestampDurationPair;
import com.appdynamics.ui.api.dbmon.dto.query.QueryStat;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;

import java.util.HashMap;
import java.util.Map;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBReportData {
	private QueryStat[] queryStats;
	private Map<String, TimestampDurationPair[]> queryStatsByTimeSliceMap;
	private Map<String, TimestampDurationPair[]> queryHashCodeToQueryStatsByTimeSliceMap;

	/**
	 * The setter neither sorts nor checks this array, so the caller must supply it in order.
	 */
	private long[] sortedTimeStampForQueryStats;
	/**
	 * Declared as HashMap rather than Map, so the setter accepts only a HashMap or a subclass of
	 * it.
	 */
	private HashMap<String, Long> waitStateMap;
	private HashMap<String, TimestampDurationPair[]> waitStateByTimeSliceMap;
	/**
	 * As with the query-stat timestamps, keeping this array in order is the caller's duty.
	 */
	private long[] sortedTimeStampForWaitState;
	private DBQueryListEntry[] topQueryArray;
	private Map<String, TimestampDurationPair[]> topQueryByTimeSliceMap;
	private Map<String, TimestampDurationPair[]> queryHashCodeByTimeSliceMap;
	/**
	 * As with the other timestamp arrays, the setter does not sort or check this array.
	 */
	private long[] sortedTimeStampForTopQuery;
	/**
	 * Package-private, unlike the other fields, so code in this package can read or replace it
	 * without the accessors.
	 */
	Map<String, MetricData> hardwareMetrics;
	/**
	 * Defaults to false. Nothing derives it from hardwareMetrics, so the two must be set together
	 * to stay consistent.
	 */
	boolean hardwareMetricsAvailable;
	/**
	 * These primitive totals default to 0, so an unset value can't be told apart from a real zero.
	 */
	private long executionTime;
	private long numExecutions;
	private long cpuTime;
	/**
	 * @return the sortedTimeStampForQueryStats
	 */
	public long[] getSortedTimeStampForQueryStats() {
		return sortedTimeStampForQueryStats;
	}

	/**
	 * @param sortedTimeStampForQueryStats
	 *            the sortedTimeStampForQueryStats to set
	 */
	public void setSortedTimeStampForQueryStats(
			long[] sortedTimeStampForQueryStats) {
		this.sortedTimeStampForQueryStats = sortedTimeStampForQueryStats;
	}

	/**
	 * @return the sortedTimeStampForWaitState
	 */
	public long[] getSortedTimeStampForWaitState() {
		return sortedTimeStampForWaitState;
	}

	/**
	 * @param sortedTimeStampForWaitState
	 *            the sortedTimeStampForWaitState to set
	 */
	public void setSortedTimeStampForWaitState(
			long[] sortedTimeStampForWaitState) {
		this.sortedTimeStampForWaitState = sortedTimeStampForWaitState;
	}

	/**
	 * @return the sortedTimeStampForTopQuery
	 */
	public long[] getSortedTimeStampForTopQuery() {
		return sortedTimeStampForTopQuery;
	}

	/**
	 * @param sortedTimeStampForTopQuery
	 *            the sortedTimeStampForTopQuery to set
	 */
	public void setSortedTimeStampForTopQuery(long[] sortedTimeStampForTopQuery) {
		this.sortedTimeStampForTopQuery = sortedTimeStampForTopQuery;
	}

	/**
	 * @return the queryStats
	 */
	public QueryStat[] getQueryStats() {
		return queryStats;
	}

	/**
	 * @param queryStats
	 *            the queryStats to set
	 */
	public void setQueryStats(QueryStat[] queryStats) {
		this.queryStats = queryStats;
	}

	/**
	 * @return the queryStatsByTimeSliceMap
	 */
	public Map<String, TimestampDurationPair[]> getQueryStatsByTimeSliceMap() {
		return queryStatsByTimeSliceMap;
	}

	/**
	 * @param queryStatsByTimeSliceMap
	 *            the queryStatsByTimeSliceMap to set
	 */
	public void setQueryStatsByTimeSliceMap(
			Map<String, TimestampDurationPair[]> queryStatsByTimeSliceMap) {
		this.queryStatsByTimeSliceMap = queryStatsByTimeSliceMap;
	}

	/**
	 * @return the waitStateMap
	 */
	public HashMap<String, Long> getWaitStateMap() {
		return waitStateMap;
	}

	/**
	 * @param waitStateMap
	 *            the waitStateMap to set
	 */
	public void setWaitStateMap(HashMap<String, Long> waitStateMap) {
		this.waitStateMap = waitStateMap;
	}

	/**
	 * @return the waitStateByTimeSliceMap
	 */
	public HashMap<String, TimestampDurationPair[]> getWaitStateByTimeSliceMap() {
		return waitStateByTimeSliceMap;
	}

	/**
	 * @param waitStateByTimeSliceMap
	 *            the waitStateByTimeSliceMap to set
	 */
	public void setWaitStateByTimeSliceMap(
			HashMap<String, TimestampDurationPair[]> waitStateByTimeSliceMap) {
		this.waitStateByTimeSliceMap = waitStateByTimeSliceMap;
	}

	/**
	 * @return the topQueryArray
	 */
	public DBQueryListEntry[] getTopQueryArray() {
		return topQueryArray;
	}

	/**
	 * @param topQueryArray
	 *            the topQueryArray to set
	 */
	public void setTopQueryArray(DBQueryListEntry[] topQueryArray) {
		this.topQueryArray = topQueryArray;
	}

	/**
	 * @return the topQueryByTimeSliceMap
	 */
	public Map<String, TimestampDurationPair[]> getTopQueryByTimeSliceMap() {
		return topQueryByTimeSliceMap;
	}

	/**
	 * @param topQueryByTimeSliceMap
	 *            the topQueryByTimeSliceMap to set
	 */
	public void setTopQueryByTimeSliceMap(
			Map<String, TimestampDurationPair[]> topQueryByTimeSliceMap) {
		this.topQueryByTimeSliceMap = topQueryByTimeSliceMap;
	}

	/**
	 * @return the queryHashCodeToQueryStatsByTimeSliceMap
	 */
	public Map<String, TimestampDurationPair[]> getQueryHashCodeToQueryStatsByTimeSliceMap() {
		return queryHashCodeToQueryStatsByTimeSliceMap;
	}

	/**
	 * @param queryHashCodeToQueryStatsByTimeSliceMap
	 *            the queryHashCodeToQueryStatsByTimeSliceMap to set
	 */
	public void setQueryHashCodeToQueryStatsByTimeSliceMap(
			Map<String, TimestampDurationPair[]> queryHashCodeToQueryStatsByTimeSliceMap) {
		this.queryHashCodeToQueryStatsByTimeSliceMap = queryHashCodeToQueryStatsByTimeSliceMap;
	}

	/**
	 * @return the queryHashCodeByTimeSliceMap
	 */
	public Map<String, TimestampDurationPair[]> getQueryHashCodeByTimeSliceMap() {
		return queryHashCodeByTimeSliceMap;
	}

	/**
	 * @param queryHashCodeByTimeSliceMap
	 *            the queryHashCodeByTimeSliceMap to set
	 */
	public void setQueryHashCodeByTimeSliceMap(
			Map<String, TimestampDurationPair[]> queryHashCodeByTimeSliceMap) {
		this.queryHashCodeByTimeSliceMap = queryHashCodeByTimeSliceMap;
	}

	/**
	 * @return the hardwareMetrics
	 */
	public Map<String, MetricData> getHardwareMetrics() {
		return hardwareMetrics;
	}

	/**
	 * @param hardwareMetrics the hardwareMetrics to set
	 */
	public void setHardwareMetrics(Map<String, MetricData> hardwareMetrics) {
		this.hardwareMetrics = hardwareMetrics;
	}

	/**
	 * @return the hardwareMetricsAvailable
	 */
	public boolean isHardwareMetricsAvailable() {
		return hardwareMetricsAvailable;
	}

	/**
	 * @param hardwareMetricsAvailable the hardwareMetricsAvailable to set
	 */
	public void setHardwareMetricsAvailable(boolean hardwareMetricsAvailable) {
		this.hardwareMetricsAvailable = hardwareMetricsAvailable;
	}
	/**
	 * @return the executionTime
	 */
	public long getExecutionTime() {
		return executionTime;
	}

	/**
	 * @param executionTime the executionTime to set
	 */
	public void setExecutionTime(long executionTime) {
		this.executionTime = executionTime;
	}

	/**
	 * @return the numExecutions
	 */
	public long getNumExecutions() {
		return numExecutions;
	}

	/**
	 * @param numExecutions the numExecutions to set
	 */
	public void setNumExecutions(long numExecutions) {
		this.numExecutions = numExecutions;
	}

	/**
	 * @return the cpuTime
	 */
	public long getCpuTime() {
		return cpuTime;
	}

	/**
	 * @param cpuTime the cpuTime to set
	 */
	public void setCpuTime(long cpuTime) {
		this.cpuTime = cpuTime;
	}
	
}
