package com.appdynamics.sim.processes.common.rest;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Run state of a monitored process.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public enum SimProcessDtoState {
    ;
}
