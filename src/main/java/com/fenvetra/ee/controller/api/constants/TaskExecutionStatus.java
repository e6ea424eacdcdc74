package com.fenvetra.ee.controller.api.constants;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * IN_PROGRESS is the only state in which the task is still running. SUCCESSFUL, FAILED and
 * TIMEDOUT each end an execution.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public enum TaskExecutionStatus {
    
    /**
	 * The execution of the task has started
	 */
    IN_PROGRESS,   
    /**
     * The execution of task have been successfully completed
     */
    SUCCESSFUL,
    /**
     * The execution of the task has been failed
     */
    FAILED,
    /*
     * The execution of the task is timed out
     */
    TIMEDOUT,
  
    
}
