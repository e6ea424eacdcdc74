/*
 * Action subtype that names a workflow and an array of runtime activity parameters. The
 * constructor fixes the inherited instance type, and deepCopy builds a new action for a given
 * application.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class WorkflowAction extends Action {

	private static final long serialVersionUID = 93168840807163867L;
    private Workflow workflow;
    private WorkflowActionRuntimeActivityParameters[] runtimeActivityParameters;

    public WorkflowAction() {
    	// Set here so every instance, including copies made by deepCopy, reports the workflow
    	// action type.
    	this.instanceType = ActionType.WORKFLOW_ACTION;
    }
    
    @Override
    public WorkflowAction deepCopy(Application app) {
        WorkflowAction newAction = new WorkflowAction();
        // First copy superclass attributes
        super.deepCopy(newAction, app);
        // Now copy this class'es additional attributes
        Workflow newWorkflow = new Workflow();
        // The copy points at a fresh Workflow that holds only this action's workflow id, not at
        // the same Workflow object; getWorkflow() must be non-null or this line throws
        // NullPointerException.
        newWorkflow.setId(this.getWorkflow().getId());
        newAction.setWorkflow(newWorkflow);
        return newAction;
    }

    /**
	 * @return the workflow
	 */
	public Workflow getWorkflow() {
		return workflow;
	}

	/**
	 * @param workflow the workflow to set
	 */
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

    public WorkflowActionRuntimeActivityParameters[] getRuntimeActivityParameters() {
        return runtimeActivityParameters;
    }

    /**
     * Varargs lets callers pass the elements one by one; the resulting array is stored as given.
     */
    public void setRuntimeActivityParameters(WorkflowActionRuntimeActivityParameters... runtimeActivityParameters) {
        this.runtimeActivityParameters = runtimeActivityParameters;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
