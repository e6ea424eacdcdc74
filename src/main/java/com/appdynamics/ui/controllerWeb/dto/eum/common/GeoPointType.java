/*
 * Names three load-circle levels for geographic points, normal, warning and critical, with
 * ordinals 0, 1 and 2 in declaration order.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum GeoPointType {
    LOAD_CIRCLE_NORMAL,
    LOAD_CIRCLE_WARNING,
    LOAD_CIRCLE_CRITICAL
}
