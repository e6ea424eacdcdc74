/*
 * Holds wait-state report data for one database server type. It carries totals per wait state,
 * per-wait-state time-slice entries, a slice interval, and two string-keyed maps of raw and
 * rolled-up metric data. The two metric maps start as empty maps. The other references stay null
 * until set, so readers must check them. Getters hand back the stored maps themselves, so changes
 * made through them show up in this object.
 */
package com.appdynamics.ui.api.dbmon.dto.report;

import com.appdynamics.ui.api.dbmon.dto.TimestampDurationPair;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;

import java.util.HashMap;

@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude=true)
public class DBWaitReportData {
	private DBServerType dbType;
	private HashMap<String, Long> waitStateMap;
	private HashMap<String, TimestampDurationPair[]> waitStateByTimeSliceMap;
	private long interval;
	/**
	 * Package-private rather than private, so other classes in this package can reach it without
	 * the accessors.
	 */
	HashMap<String, MetricData> metricDatas = new HashMap<String, MetricData>();
	HashMap<String, MetricData> rolledupMetricDatas = new HashMap<String, MetricData>();
	
	public DBServerType getDbType() {
		return dbType;
	}
	
	public void setDbType(DBServerType dbType) {
		this.dbType = dbType;
	}
	
	public long getInterval() {
		return interval;
	}
	
	public void setInterval(long interval) {
		this.interval = interval;
	}
	
	public HashMap<String, TimestampDurationPair[]> getWaitStateByTimeSliceMap() {
		return waitStateByTimeSliceMap;
	}
	
	public void setWaitStateByTimeSliceMap(
			HashMap<String, TimestampDurationPair[]> waitStateByTimeSliceMap) {
		this.waitStateByTimeSliceMap = waitStateByTimeSliceMap;
	}
	
	public HashMap<String, Long> getWaitStateMap() {
		return waitStateMap;
	}
	
	public void setWaitStateMap(HashMap<String, Long> waitStateMap) {
		this.waitStateMap = waitStateMap;
	}

	public HashMap<String, MetricData> getMetricDatas() {
		return metricDatas;
	}

	/**
	 * Replaces the map outright; passing null makes getMetricDatas return null instead of the
	 * initial empty map.
	 */
	public void setMetricDatas(HashMap<String, MetricData> metricDatas) {
		this.metricDatas = metricDatas;
	}

	public HashMap<String, MetricData> getRolledupMetricDatas() {
		return rolledupMetricDatas;
	}

	/**
	 * Same rule as setMetricDatas: null replaces the initial empty map.
	 */
	public void setRolledupMetricDatas(
			HashMap<String, MetricData> rolledupMetricDatas) {
		this.rolledupMetricDatas = rolledupMetricDatas;
	}
	
}
