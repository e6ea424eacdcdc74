/*
 * Lists the orders a process listing can be sorted by: CPU usage, memory usage or class.
 */
package com.appdynamics.sim.processes.ui.rest;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum SimProcessDtoSortingType {
    CPU_USAGE,
    MEM_USAGE,
    CLASS
}
