package com.appdynamics.ui.api.dbmon.dto.report;

import com.appdynamics.ui.api.dbmon.dto.TimestampDurationPair;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;

import java.util.HashMap;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBWaitReportData {
	private DBServerType dbType;
	private HashMap<String, Long> waitStateMap;
	private HashMap<String, TimestampDurationPair[]> waitStateByTimeSliceMap;
	/**
	 * Defaults to 0 until set. dbType and both maps default to null.
	 */
	private long interval;
	
	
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

	/**
	 * @return the waitStateByTimeSliceMap
	 */
	public HashMap<String, TimestampDurationPair[]> getWaitStateByTimeSliceMap() {
		return waitStateByTimeSliceMap;
	}

	/**
	 * @param waitStateByTimeSliceMap the waitStateByTimeSliceMap to set
	 */
	public void setWaitStateByTimeSliceMap(
			HashMap<String, TimestampDurationPair[]> waitStateByTimeSliceMap) {
		this.waitStateByTimeSliceMap = waitStateByTimeSliceMap;
	}

	/**
	 * @return the waitStateMap
	 */
	public HashMap<String, Long> getWaitStateMap() {
		return waitStateMap;
	}

	/**
	 * @param waitStateMap the waitStateMap to set
	 */
	public void setWaitStateMap(HashMap<String, Long> waitStateMap) {
		this.waitStateMap = waitStateMap;
	}
}
