/*
 * Mutable holder that groups the chart series for one histogram response: a data frequency, an
 * average-response-time series, its baseline series, and a map of further series keyed by string.
 * Each field starts null until its setter runs, and the getters hand back the stored references
 * without copying, so a caller who edits the returned map edits this object.
 */
package com.appdynamics.ui.api.apm.histogram;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.dto.MetricData;

import java.util.HashMap;

@UiCodeGen
@TSCodeGen (exclude = true)
public class HistogramData {
	private MetricDataFrequency frequency;
	private MetricData averageResponseTimeData;
	private MetricData averageResponseTimeBaselineData;
	
	// Keys are whatever strings the filler chooses; the declared type is HashMap, so the setter
	// accepts only HashMap instances and not other Map types.
	private HashMap<String,MetricData> histogramDataMap;

	public MetricDataFrequency getFrequency() {
		return frequency;
	}

	public void setFrequency(MetricDataFrequency frequency) {
		this.frequency = frequency;
	}

	public HashMap<String, MetricData> getHistogramDataMap() {
		return histogramDataMap;
	}

	public void setHistogramDataMap(HashMap<String, MetricData> histogramDataMap) {
		this.histogramDataMap = histogramDataMap;
	}

	public MetricData getAverageResponseTimeData() {
		return averageResponseTimeData;
	}

	public void setAverageResponseTimeData(MetricData averageResponseTimeData) {
		this.averageResponseTimeData = averageResponseTimeData;
	}

	public MetricData getAverageResponseTimeBaselineData() {
		return averageResponseTimeBaselineData;
	}

	public void setAverageResponseTimeBaselineData(
			MetricData averageResponseTimeBaselineData) {
		this.averageResponseTimeBaselineData = averageResponseTimeBaselineData;
	}
	
}
