package com.fenvetra.ee.controller.api.constants;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Status that tells what has happened to the workflow activity recently
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public enum ActivityExecutionStatus
{
    PENDING, // Activity is pending execution
    IN_PROGRESS, // Activity is being executed now
    WAITING_MANUAL_INPUT, // Activity is waiting for manual input before completion
    /**
     * HALTED and SUCCESSFUL describe finished activities; the three constants above describe
     * activities not yet finished.
     */
    HALTED, // Activity was halted and could not be completed
    SUCCESSFUL, // Activity has been executed successfully
}
