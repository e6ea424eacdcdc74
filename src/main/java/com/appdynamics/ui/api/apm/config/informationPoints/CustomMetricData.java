/*
 * Pairs one information point's custom metric definition with its metric data, plus an optional
 * single value, in a view object the UI reads. Callers either build it empty and fill it through
 * the setters, or pass the definition and data to the constructor.
 */
package com.appdynamics.ui.api.apm.config.informationPoints;

import com.appdynamics.ui.api.apm.app.AViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.InfoPointCustomMetricValue;
import com.fenvetra.ee.controller.api.dto.InfoPointMetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;

@UiCodeGen

@TSCodeGen(exclude = true)
public class CustomMetricData extends AViewData {
	/**
	 * Definition of the custom metric that metricData and customMetricValue belong to; nothing
	 * here checks that they match.
	 */
	private InfoPointMetricDefinition customMetricDefinition;
	private MetricData metricData;

	/**
	 * Neither constructor sets this field, so it is null unless setCustomMetricValue is called.
	 */
	private InfoPointCustomMetricValue customMetricValue;

	public CustomMetricData() {
	}

	/**
	 * Leaves customMetricValue null and does not check either argument for null.
	 */
	public CustomMetricData(InfoPointMetricDefinition customMetricDefinition, MetricData metricData) {
		this.customMetricDefinition = customMetricDefinition;
		this.metricData = metricData;
	}

	public InfoPointMetricDefinition getCustomMetricDefinition() {
		return customMetricDefinition;
	}
	public void setCustomMetricDefinition(InfoPointMetricDefinition customMetricDefinition) {
		this.customMetricDefinition = customMetricDefinition;
	}
	public MetricData getMetricData() {
		return metricData;
	}
	public void setMetricData(MetricData metricData) {
		this.metricData = metricData;
	}

	/**
	 * @return the customMetricValue
	 */
	public InfoPointCustomMetricValue getCustomMetricValue() {
		return customMetricValue;
	}

	/**
	 * @param customMetricValue the customMetricValue to set
	 */
	public void setCustomMetricValue(InfoPointCustomMetricValue customMetricValue) {
		this.customMetricValue = customMetricValue;
	}

}
