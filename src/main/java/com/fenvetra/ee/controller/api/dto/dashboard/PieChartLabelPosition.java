/*
 * Where pie labels go: NO_LABELS, CALLOUTS, INSIDE_SLICES or OUTSIDE; PieChartDashboardWidget
 * gives it no default.
 */
package com.fenvetra.ee.controller.api.dto.dashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
public enum PieChartLabelPosition {
	NO_LABELS,
	CALLOUTS,
	INSIDE_SLICES,
	OUTSIDE
}
