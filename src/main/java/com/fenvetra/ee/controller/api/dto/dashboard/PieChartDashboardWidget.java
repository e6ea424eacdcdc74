/*
 * Extends the graph widget with a label position and a label value, and inherits its series,
 * colors, flags and time range.
 */
package com.fenvetra.ee.controller.api.dto.dashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
public class PieChartDashboardWidget extends GraphDashboardWidget {

	public PieChartLabelValue getLabelValue() {
		return labelValue;
	}

	public void setLabelValue(PieChartLabelValue labelValue) {
		this.labelValue = labelValue;
	}

	public PieChartLabelPosition getLabelPosition() {
		return labelPosition;
	}

	public void setLabelPosition(PieChartLabelPosition labelPosition) {
		this.labelPosition = labelPosition;
	}

	/**
	 * Both fields start null, unlike the defaulted axisType and lineType in GraphDashboardWidget.
	 */
	private PieChartLabelPosition labelPosition;
	private PieChartLabelValue labelValue;
}
