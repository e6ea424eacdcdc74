package com.appdynamics.ui.api.dbmon.dto.report;

import com.appdynamics.ui.api.dbmon.dto.TimestampDurationPair;
import com.appdynamics.ui.api.dbmon.dto.query.QueryStat;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;

import java.util.Map;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBTopSqlReportData {
	private DBServerType dbType;
	private QueryStat[] queryStats;
	private Map<String, TimestampDurationPair[]> queryStatsByTimeSliceMap;
	private Map<String, TimestampDurationPair[]> topQueryHashCodeByTimeSliceMap;
	/**
	 * Defaults to 0 until set.
	 */
	private long interval;
	
	/**
	 * Leaves every field at its default. Because it is explicit, it stays available if other
	 * constructors are added, which would otherwise remove the implicit one.
	 */
	public DBTopSqlReportData() {
	}

	/**
	 * @return the dbType
	 */
	public DBServerType getDbType() {
		return dbType;
	}

	/**
	 * @param dbType the dbType to set
	 */
	public void setDbType(DBServerType dbType) {
		this.dbType = dbType;
	}

	/**
	 * @return the queryStats
	 */
	public QueryStat[] getQueryStats() {
		return queryStats;
	}

	/**
	 * @param queryStats the queryStats to set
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
	 * @param queryStatsByTimeSliceMap the queryStatsByTimeSliceMap to set
	 */
	public void setQueryStatsByTimeSliceMap(
			Map<String, TimestampDurationPair[]> queryStatsByTimeSliceMap) {
		this.queryStatsByTimeSliceMap = queryStatsByTimeSliceMap;
	}

	/**
	 * @return the topQueryHashCodeByTimeSliceMap
	 */
	public Map<String, TimestampDurationPair[]> getTopQueryHashCodeByTimeSliceMap() {
		return topQueryHashCodeByTimeSliceMap;
	}

	/**
	 * @param topQueryHashCodeByTimeSliceMap the topQueryHashCodeByTimeSliceMap to set
	 */
	public void setTopQueryHashCodeByTimeSliceMap(
			Map<String, TimestampDurationPair[]> topQueryHashCodeByTimeSliceMap) {
		this.topQueryHashCodeByTimeSliceMap = topQueryHashCodeByTimeSliceMap;
	}

	/**
	 * @return the interval
	 */
	public long getInterval() {
		return interval;
	}

	/**
	 * @param interval the interval to set
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}
}
