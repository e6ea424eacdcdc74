/*
 * Response holder for the snapshots histogram endpoint, pairing a map of chart series keyed by
 * string with the snapshot list query result, so a single call can return both. Fields start null,
 * and the accessors store and return references without copying.
 */
package com.appdynamics.ui.api.apm.histogram;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.snapshot.RSDListItemQueryResult;
import com.fenvetra.ee.controller.api.dto.MetricData;

import java.util.HashMap;

@UiCodeGen
@TSCodeGen (exclude = true)
public class SnapshotsHistogramData {

	private HashMap<String, MetricData> histogramDataMap;
	// Set independently of the map; either field stays null if only the other is filled.
	private RSDListItemQueryResult rsdQueryResult;

	public HashMap<String, MetricData> getHistogramDataMap() {
		return histogramDataMap;
	}

	public void setHistogramDataMap(HashMap<String, MetricData> histogramDataMap) {
		this.histogramDataMap = histogramDataMap;
	}

	public RSDListItemQueryResult getRsdQueryResult() {
		return rsdQueryResult;
	}

	public void setRsdQueryResult(RSDListItemQueryResult rsdQueryResult) {
		this.rsdQueryResult = rsdQueryResult;
	}
}
