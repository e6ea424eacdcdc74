package com.fenvetra.ee.controller.api.constants;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;

/**
 * QUEUED comes before IN_PROGRESS. HALTED can be resumed, while ABORTED and COMPLETED are final
 * and allow no further steps.
 */
@TSCodeGen(exclude = true)
public enum WorkflowExecutionStatus
{
    /**
     * The workflow is queued to be started.
     */
     QUEUED,

    /**
     * The workflow execution has started
     */
    IN_PROGRESS,

    /**
     * This state is used if an external party has intervened with the workflow execution and has requested to halt the
     * execution.  This state does differ from the aborted state in that the workflow can be resumed after halted. 
     */
    HALTED,

    /**
     * The workflow execution has been aborted. The workflow cannot be resumed from this state
     */
    ABORTED,
    /**
     * This state is used when the workflow has completed the task graph that was handled to it with no further actions to perform.
     */
    COMPLETED
}
