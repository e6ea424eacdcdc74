/*
 * JPA entity that ties one workflow action to one activity of that action's workflow, along with
 * the parameters to run that activity with. It is built through its owning action. The action is
 * set first, then fromDTO resolves the activity and then the parameters. The activity must exist
 * and belong to the action's workflow. Manual activities store no parameters entity, while every
 * other activity type requires one, which is saved through a cascading one-to-one link. Both
 * output methods return a fresh ManualActivityParameters for manual activities instead of reading
 * stored data.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.ActivityType;
import com.fenvetra.ee.controller.api.dto.ActivityParameters;
import com.fenvetra.ee.controller.api.dto.ManualActivityParameters;
import com.fenvetra.ee.controller.api.dto.RuntimeActivityParameters;
import com.fenvetra.ee.controller.api.dto.WorkflowActionRuntimeActivityParameters;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "workflow_action_runtime_activity_parameters")
public class WorkflowActionRuntimeActivityParametersEntity
        extends AEntity<WorkflowActionRuntimeActivityParameters> {
    private static final long serialVersionUID = 1;

    /**
     * Ids come from the row keyed by this table's name in the shared sequence table. With
     * allocationSize 1, every insert takes the next single value.
     */
    @TableGenerator(name = "workflow_action_runtime_activity_parameters", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "workflow_action_runtime_activity_parameters", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "workflow_action_runtime_activity_parameters")
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "activity_id", nullable = false)
    private ActivityEntity activity;

    /**
     * Persisting or removing this entity does the same to its parameters entity. The field stays
     * null for manual activities.
     */
    @OneToOne(cascade = {CascadeType.ALL}, fetch = FetchType.LAZY)
    @JoinColumn(name = "activity_parameters_id")
    private WorkflowActionActivityParametersEntity activityParameters;

    /**
     * The owning side of the action's mappedBy collection, and it must not be null when saved.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "workflow_action_id", nullable = false)
    private WorkflowActionEntity workflowAction;

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public ActivityEntity getActivity() {
        return this.activity;
    }

    public WorkflowActionEntity getWorkflowAction() {
        return this.workflowAction;
    }

    /**
     * Package-private, and must be called before doFromDTO, because setActivity dereferences this
     * field.
     */
    void setWorkflowAction(WorkflowActionEntity workflowAction) {
        if (workflowAction == null) {
            throw new IllegalArgumentException("Workflow action is not specified");
        }

        this.workflowAction = workflowAction;
    }

    /**
     * A lighter view than doToDTO: only the activity id and parameters, with no id or version.
     */
    public RuntimeActivityParameters toRuntimeActivityParameters() {
        RuntimeActivityParameters parameters = new RuntimeActivityParameters();
        parameters.setActivityId(this.activity.getId());
        if (this.activity.getActivityType() == ActivityType.MANUAL) {
            parameters.setParameters(new ManualActivityParameters());
        } else {
            parameters.setParameters(this.activityParameters.toDTO());
        }
        return parameters;
    }

    @Override
    protected void doFromDTO(WorkflowActionRuntimeActivityParameters dto,
                             EntityManager entityManager,
                             Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
        // The activity is resolved first because setActivityParameters branches on its type.
        setActivity(dto.getActivityId(), entityManager);
        setActivityParameters(dto.getParameters(), entityManager);
    }

    @Override
    protected WorkflowActionRuntimeActivityParameters doToDTO() {
        WorkflowActionRuntimeActivityParameters dto = new WorkflowActionRuntimeActivityParameters();
        dto.setId(this.id);
        dto.setVersion(getVersion());
        dto.setActivityId(this.activity.getId());

        if (this.activity.getActivityType() == ActivityType.MANUAL) {
            dto.setParameters(new ManualActivityParameters());
        } else {
            dto.setParameters(this.activityParameters.toDTO());
        }
        return dto;
    }

    /**
     * Both checks use the same message. An id that does not exist fails, and so does an existing
     * id such as 42 that belongs to a different workflow.
     */
    private void setActivity(long activityId, EntityManager entityManager) {
        ActivityEntity activity = entityManager.find(ActivityEntity.class, activityId);
        if (activity == null) {
            throw new IllegalArgumentException("Invalid activity id : " + activityId);
        }
        if (!this.workflowAction.getWorkflow().containsActivity(activityId)) {
            throw new IllegalArgumentException("Invalid activity id : " + activityId);
        }
        this.activity = activity;
    }

    private void setActivityParameters(ActivityParameters parameters, EntityManager entityManager)
            throws IllegalObjectStateException {
        if (this.activity.getActivityType() == ActivityType.MANUAL) {
            // For manual activities, null or a ManualActivityParameters instance is accepted and
            // nothing is stored. Any other type raises the checked IllegalObjectStateException.
            if ((parameters != null) && (!(parameters instanceof ManualActivityParameters))) {
                throw new IllegalObjectStateException("Activity parameters not valid for " +
                        this.activity.getActivityType() +
                        " activity type; expected activity parameters of type: " +
                        ManualActivityParameters.class.getName());
            }

            return;
        }
        // Non-manual activities must have parameters. A missing one fails with the unchecked
        // IllegalArgumentException.
        if (parameters == null) {
            throw new IllegalArgumentException("No activity parameters are specified for activity id : " +
                    this.activity.getId());
        }

        // A new parameters entity is created on each call and linked back to this entity before
        // conversion, replacing any earlier one.
        WorkflowActionActivityParametersEntity activityParameters = new WorkflowActionActivityParametersEntity();
        activityParameters.setWorkflowActionRuntimeActivityParameters(this);
        activityParameters.fromDTO(parameters, entityManager);
        this.activityParameters = activityParameters;
    }
}
