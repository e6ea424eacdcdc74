/*
 * Carries what the dashboard of a single information point shows: its id and name, summary
 * performance stats, metric data for average response time, calls per minute and errors per
 * minute, and one entry per custom metric. Each field starts at its Java default (0 or null) and
 * is filled only through setters, so a reader must allow for a null metric or a null custom metric
 * array.
 */
package com.appdynamics.ui.api.apm.config.informationPoints;

import com.appdynamics.ui.api.apm.app.AAppViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;

@UiCodeGen

@TSCodeGen(exclude = true)
public class InformationPointDashboardData extends AAppViewData {
	/**
	 * Information point id; it stays 0 until setId is called.
	 */
	private long id;
	private String name;
	private PerformanceStats performanceStats;
	private MetricData averageResponseTime;
	private MetricData callsPerMinute;
	private MetricData errorsPerMinute;
	/**
	 * May be null or empty; the setter stores the array reference as given.
	 */
	private CustomMetricData[] customMetricData;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public PerformanceStats getPerformanceStats() {
		return performanceStats;
	}

	/**
	 * The parameter has a different name from the field, but its value is stored unchanged in
	 * performanceStats.
	 */
	public void setPerformanceStats(PerformanceStats defaultMetricsStats) {
		this.performanceStats = defaultMetricsStats;
	}

	public MetricData getAverageResponseTime() {
		return averageResponseTime;
	}

	public void setAverageResponseTime(MetricData averageResponseTime) {
		this.averageResponseTime = averageResponseTime;
	}

	public MetricData getCallsPerMinute() {
		return callsPerMinute;
	}

	public void setCallsPerMinute(MetricData callsPerMinute) {
		this.callsPerMinute = callsPerMinute;
	}

	public MetricData getErrorsPerMinute() {
		return errorsPerMinute;
	}

	public void setErrorsPerMinute(MetricData errorsPerMinute) {
		this.errorsPerMinute = errorsPerMinute;
	}

	/**
	 * @return the customMetricData
	 */
	public CustomMetricData[] getCustomMetricData() {
		return customMetricData;
	}

	/**
	 * @param customMetricData the customMetricData to set
	 */
	public void setCustomMetricData(CustomMetricData[] customMetricData) {
		this.customMetricData = customMetricData;
	}
}
