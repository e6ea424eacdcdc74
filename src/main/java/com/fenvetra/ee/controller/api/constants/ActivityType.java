/*
 * Enumerates the five kinds of workflow activity: three act on component machines, one configures
 * a single machine, and one is manual.
 */
package com.fenvetra.ee.controller.api.constants;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The workflow activity type.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public enum ActivityType
{
    CREATE_COMPONENT_MACHINES,
    CONFIGURE_COMPONENT_MACHINES,
    TERMINATE_COMPONENT_MACHINES,
    CONFIGURE_MACHINE,
    MANUAL,
}
