/*
 * JPA entity for a workflow action, stored in its own table joined to the base action row by id.
 * It points at one workflow and owns a collection of per-activity runtime parameter entities.
 * doFromDTO runs the base conversion, loads the workflow through the EntityManager and sets it,
 * then rebuilds the parameter collection. The workflow must be set before the parameters, because
 * each child checks its activity against this action's workflow. doToDTO reverses the process and
 * nests the workflow's DTO and the parameter DTOs.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ActionType;
import com.fenvetra.ee.controller.api.dto.RuntimeActivityParameters;
import com.fenvetra.ee.controller.api.dto.WorkflowAction;
import com.fenvetra.ee.controller.api.dto.WorkflowActionRuntimeActivityParameters;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@DiscriminatorValue("workflow_action")
@Table(name = "workflow_action")
@PrimaryKeyJoinColumn(name = "id")
@MappedEntityType(EntityType.WORKFLOW_ACTION)
public class WorkflowActionEntity
        extends ActionEntity<WorkflowAction> {
    private static final long serialVersionUID = 1;

    /**
     * Loaded lazily, and assigned only through setWorkflow, which rejects null.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "workflow_id")
    private WorkflowEntity workflow;

    /**
     * mappedBy makes the child's workflowAction field the owner of the foreign key, so each child
     * must point back here. With orphanRemoval, children dropped from this collection are deleted
     * when changes are flushed.
     */
    @OneToMany(cascade = {CascadeType.ALL},
               mappedBy = "workflowAction",
               orphanRemoval = true)
    private Collection<WorkflowActionRuntimeActivityParametersEntity> runtimeActivityParameters = new ArrayList<>();

    public WorkflowEntity getWorkflow() {
        return this.workflow;
    }

    public void setWorkflow(WorkflowEntity workflow) {
        if (workflow == null) {
            throw new IllegalArgumentException("workflow is not specified");
        }

        // The event carries workflow ids rather than entities, and the old id is null on first
        // assignment. It fires before the field changes.
        Long oldMasterId = (this.workflow == null) ? null :
                           this.workflow.getId();
        firePropertyChange("workflow", oldMasterId, workflow.getId());
        this.workflow = workflow;
    }

    /**
     * Returns null, not an empty array, when there are no parameters. With two children it returns
     * two entries in the collection's iteration order.
     */
    public RuntimeActivityParameters[] getRuntimeActivityParameters() {
        if (this.runtimeActivityParameters.isEmpty()) {
            return null;
        }

        RuntimeActivityParameters[] params = new RuntimeActivityParameters[this.runtimeActivityParameters.size()];
        int i = 0;
        for (WorkflowActionRuntimeActivityParametersEntity entity : this.runtimeActivityParameters) {
            params[(i++)] = entity.toRuntimeActivityParameters();
        }
        return params;
    }

    private void setRuntimeActivityParameters(WorkflowActionRuntimeActivityParameters[] runtimeActivityParameters,
                                              EntityManager entityManager) throws IllegalObjectStateException {
        // Copied before the clear so the change event can still report the previous contents.
        List<WorkflowActionRuntimeActivityParametersEntity> oldRuntimeActivityParameters = ImmutableList.copyOf(this.runtimeActivityParameters);

        // A null array leaves the existing parameters untouched, while an empty array clears them
        // all.
        if (runtimeActivityParameters == null) {
            return;
        }
        this.runtimeActivityParameters.clear();

        Set<Long> uniqueActivityIds = new HashSet<>();

        for (WorkflowActionRuntimeActivityParameters dto : runtimeActivityParameters) {
            WorkflowActionRuntimeActivityParametersEntity entity = new WorkflowActionRuntimeActivityParametersEntity();
            // The back-reference is set before fromDTO because the child's activity check reads
            // this action's workflow.
            entity.setWorkflowAction(this);
            entity.fromDTO(dto, entityManager);
            // Each activity may appear once. For DTO activity ids 5, 7, 5, the third entry fails
            // because add returns false for the repeated 5.
            if (!uniqueActivityIds.add(entity.getActivity().getId())) {
                throw new IllegalArgumentException("Runtime activity parameters for activity id : " +
                        entity.getActivity().getId() + " is already specified");
            }

            this.runtimeActivityParameters.add(entity);
        }
        // The new value passed to the event is the live collection, not a copy.
        firePropertyChange("runtimeActivityParameters", oldRuntimeActivityParameters, this.runtimeActivityParameters);
    }

    @Override
    protected void doFromDTO(WorkflowAction dto, EntityManager entityManager,
                             Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        WorkflowAction realDto = dto;
        if (realDto.getWorkflow() == null) {
            throw new IllegalArgumentException("Workflow Action does not have a workflow: " + realDto.getId());
        }

        // find returns null for an unknown id, and setWorkflow then rejects it with
        // IllegalArgumentException.
        WorkflowEntity wfe = entityManager.find(WorkflowEntity.class, realDto.getWorkflow().getId());
        setWorkflow(wfe);
        // Must run after setWorkflow, because the children validate their activities against that
        // workflow.
        setRuntimeActivityParameters(dto.getRuntimeActivityParameters(), entityManager);
    }

    @Override
    protected WorkflowAction doToDTO() {
        WorkflowAction dto = new WorkflowAction();
        super.doToDTO(dto);

        dto.setWorkflow(getWorkflow().toDTO());
        dto.setRuntimeActivityParameters(AEntity.toDTOs(this.runtimeActivityParameters, WorkflowActionRuntimeActivityParameters.class));
        return dto;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.WORKFLOW_ACTION;
    }
}
