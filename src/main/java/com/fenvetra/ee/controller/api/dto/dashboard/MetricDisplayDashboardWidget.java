/*
 * A data widget that pairs one metric definition with a text label and takes its time range from
 * ADataDashboardWidget.
 */
package com.fenvetra.ee.controller.api.dto.dashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;

@UiCodeGen
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
public class MetricDisplayDashboardWidget extends ADataDashboardWidget {
	public MetricDefinition getMetricDefinition() {
		return metricDefinition;
	}
	
	public void setMetricDefinition(MetricDefinition metricDefinition) {
		this.metricDefinition = metricDefinition;
	}
	
	public String getLabelString() {
		return labelString;
	}
	
	public void setLabelString(String labelString) {
		this.labelString = labelString;
	}
	
	/**
	 * Both fields start null, and nothing checks that the label matches the metric.
	 */
	private MetricDefinition metricDefinition;
	private String labelString;
}
