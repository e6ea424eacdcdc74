/*
 * Lists the four ways a super widget can draw; Jackson and Java serialization both store these
 * constants by name, so renaming one breaks stored data.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * How a super widget draws its series.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public enum VisualizationType {
    TIMESERIES_GRAPH,
    PIE,
    GAUGE,
    METRIC_LABEL;
}
