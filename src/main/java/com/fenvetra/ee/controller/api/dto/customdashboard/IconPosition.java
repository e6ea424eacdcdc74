/*
 * Two-value enum naming the side an icon sits on, LEFT or RIGHT.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
public enum IconPosition {
    LEFT, RIGHT;
}
