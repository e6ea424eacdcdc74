/*
 * Carries the JSON body of a snapshot comparison request: a request time range, a threshold, and
 * an id, a GUID and a time range for each of the two snapshots. It has only fields with getters
 * and setters, so the receiving service gives the values their meaning; fields the client omits
 * keep 0 or null.
 */
package com.appdynamics.ui.api.apm.snapshot.compare;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public class CompareSnapshotRequest {

	private String requestTimeRange;
	/**
	 * Passed through as is; nothing in this class checks its range.
	 */
	private int threshold;
	/**
	 * The suffix 1 or 2 marks which of the two compared snapshots the id, GUID and time range
	 * belong to.
	 */
	private long rsdId1;
	private long rsdId2;
	private String rsdGuid1;
	private String rsdGuid2;
	private String rsdTimeRange1;
	private String rsdTimeRange2;

	/*
	 * Getters and Setters
	 */
	public String getRequestTimeRange() {
		return requestTimeRange;
	}

	public void setRequestTimeRange(String requestTimeRange) {
		this.requestTimeRange = requestTimeRange;
	}

	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public long getRsdId1() {
		return rsdId1;
	}

	public void setRsdId1(long rsdId1) {
		this.rsdId1 = rsdId1;
	}

	public long getRsdId2() {
		return rsdId2;
	}

	public void setRsdId2(long rsdId2) {
		this.rsdId2 = rsdId2;
	}

	public String getRsdGuid1() {
		return rsdGuid1;
	}

	public void setRsdGuid1(String rsdGuid1) {
		this.rsdGuid1 = rsdGuid1;
	}

	public String getRsdGuid2() {
		return rsdGuid2;
	}

	public void setRsdGuid2(String rsdGuid2) {
		this.rsdGuid2 = rsdGuid2;
	}

	public String getRsdTimeRange1() {
		return rsdTimeRange1;
	}

	public void setRsdTimeRange1(String rsdTimeRange1) {
		this.rsdTimeRange1 = rsdTimeRange1;
	}

	public String getRsdTimeRange2() {
		return rsdTimeRange2;
	}

	public void setRsdTimeRange2(String rsdTimeRange2) {
		this.rsdTimeRange2 = rsdTimeRange2;
	}

}
