package com.fenvetra.ee.controller.api.constants;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Each task acts on a single machine. CONFIGURE_MACHINE expects the machine to exist already.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public enum SystemTaskType {

    /**
     * Task that creates a new machine.
     */
    CREATE_MACHINE,
    /**
     * Task that terminates a machine.
     */
    TERMINATE_MACHINE,
    /**
     * Task that configures an already created machine.
     */
    CONFIGURE_MACHINE;
}
