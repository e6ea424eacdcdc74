package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.ActivityType;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * An entity representing the parameters for an activity in the context of a specific workflow.
 */
@Entity
@Table(name = "activity_parameters")
public class WorkflowActionActivityParametersEntity extends ADefaultActivityParametersEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Inverse side of the link; the foreign key lives on the runtime parameters entity, so setting
     * this field alone writes no column.
     */
    @OneToOne(mappedBy = "activityParameters", fetch = FetchType.LAZY)
    private WorkflowActionRuntimeActivityParametersEntity workflowActionRuntimeActivityParameters;

    /**
     * Sets the entity which has a reference to this entity, which is used for getting the activity and workflow
     * associated with these parameters.
     */
    public void setWorkflowActionRuntimeActivityParameters(WorkflowActionRuntimeActivityParametersEntity workflowActionRuntimeActivityParameters) {
        if (workflowActionRuntimeActivityParameters == null) {
            throw new IllegalStateException("workflow action runtime activity parameters is not specified");
        }
        if (workflowActionRuntimeActivityParameters.getWorkflowAction().getWorkflow() == null) {
            throw new IllegalStateException("workflow is not specified");
        }
        if (workflowActionRuntimeActivityParameters.getActivity().getActivityType() == null) {
            throw new IllegalStateException("activity type is not specified");
        }

        this.workflowActionRuntimeActivityParameters = workflowActionRuntimeActivityParameters;

    }

    /**
     * Assumes the link was set or loaded; fetching it is lazy and needs an open persistence
     * context.
     */
    @Override
    protected final ActivityType getActivityType() {
        return this.workflowActionRuntimeActivityParameters.getActivity().getActivityType();
    }

    @Override
    protected final AWorkflowEntity getWorkflow() {
        return this.workflowActionRuntimeActivityParameters.getWorkflowAction().getWorkflow();
    }

}
