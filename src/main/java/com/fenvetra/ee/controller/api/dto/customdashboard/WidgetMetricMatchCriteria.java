package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AConfigObject;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;

/**
 * One or more of these will be associated with a widget and will retrieve data
 * for it For example, A pie chart will contain several WidgetMetricMatch
 * criteria that "select" data to be rendered in different slices of the pie
 */

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class WidgetMetricMatchCriteria extends AConfigObject {

	/**
	 * This is a fixed serial version. Change it only when earlier serialized instances should stop
	 * deserializing.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This guid ties the criteria to one widget. Per the class comment, several criteria may share
	 * a guid and each selects part of that widget's data.
	 */
	private String widgetGuid;

	private MetricMatchCriteria metricMatchCriteria;

	public String getWidgetGuid() {
		return widgetGuid;
	}

	public void setWidgetGuid(String widgetGuid) {
		this.widgetGuid = widgetGuid;
	}

	public MetricMatchCriteria getMetricMatchCriteria() {
		return metricMatchCriteria;
	}

	public void setMetricMatchCriteria(MetricMatchCriteria metricMatchCriteria) {
		this.metricMatchCriteria = metricMatchCriteria;
	}

}
