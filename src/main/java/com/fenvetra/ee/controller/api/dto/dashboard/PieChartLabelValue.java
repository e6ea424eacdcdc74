/*
 * What a pie label shows: NAME, VALUE, NAME_AND_VALUE or ALL; PieChartDashboardWidget's labelValue
 * is null until set.
 */
package com.fenvetra.ee.controller.api.dto.dashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
public enum PieChartLabelValue {
	NAME,
	VALUE,
	NAME_AND_VALUE,
	ALL
}
