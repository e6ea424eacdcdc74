/*
 * Names four HTTP request methods as enum constants; their ordinals follow declaration order.
 */
package com.appdynamics.ui.api.apm.config.shared;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public enum UiHttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
