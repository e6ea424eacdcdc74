/*
 * Holds constants shared across the UI API.
 */
package com.appdynamics.ui.common.api;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class GlobalConfig {

    /**
     * A static final int initialized with a literal is a compile-time constant, copied into each
     * class that reads it.
     */
    public static final int INVALID_INT = -1;

}
