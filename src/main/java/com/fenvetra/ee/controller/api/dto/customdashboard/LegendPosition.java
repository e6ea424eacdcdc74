package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Only bottom and right placements exist. Code that switches on this enum needs no top or left
 * case.
 */
@UiCodeGen
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
public enum LegendPosition {
    // identifies legend will be on bottom
    POSITION_BOTTOM,
    // identifies legend will be on right
    POSITION_RIGHT
}
