/*
 * Three-value enum for horizontal text alignment: LEFT, CENTER or RIGHT.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
public enum TextAlign {
    LEFT, CENTER, RIGHT;
}
