/*
 * Reports stats for one bucket over time: its id and name, a sampling interval, and a map from
 * long keys to arrays of timestamp-value pairs. Plain bean accessors store and return each field
 * as given, and the long fields read 0 until set.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Map;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)

@UiCodeGen
public class DBBucketStatReportData {

	private long bucketId;
	
	private String bucketName;
	
	/**
	 * An absent key returns null from this map, not an empty array.
	 */
	private Map<Long, TimeStampValuePair[]> statIndexByTimeSliceMap;
	
	private long interval;

	public long getBucketId() {
		return bucketId;
	}

	public void setBucketId(long bucketId) {
		this.bucketId = bucketId;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public Map<Long, TimeStampValuePair[]> getStatIndexByTimeSliceMap() {
		return statIndexByTimeSliceMap;
	}

	public void setStatIndexByTimeSliceMap(Map<Long, TimeStampValuePair[]> statIndexByTimeSliceMap) {
		this.statIndexByTimeSliceMap = statIndexByTimeSliceMap;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}
	
}
