/*
 * JPA entity for the master copy of a workflow, with activities typed as ActivityEntity. It gets
 * its id from a shared sequence table and records a modification time. It also exposes the actions
 * that reference it. Its DTO is flagged as the master copy and takes the application name live
 * from the linked application.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Workflow;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "workflow")
@MappedEntityType(EntityType.WORKFLOW)
public class WorkflowEntity
        extends AWorkflowEntity<ActivityEntity> {
    private static final long serialVersionUID = 1;

    @TableGenerator(name = "workflow", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "workflow", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "workflow")
    private Long id;

    /**
     * Inverse side with no cascade: the stored link is each action's workflow field, so changes
     * made only to this collection are not written.
     */
    @OneToMany(mappedBy = "workflow")
    private Collection<WorkflowActionEntity> workflowActions = new ArrayList<>();

    /**
     * Starts at the construction time and changes only through setModifiedOn.
     */
    @Column(name = "modified_on", nullable = false)
    private long modifiedOn = ClockUtils.getCurrentTime();

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public long getModifiedOn() {
        return this.modifiedOn;
    }

    public void setModifiedOn(long time) {
        this.modifiedOn = time;
    }

    public Collection<WorkflowActionEntity> getWorkflowActions() {
        return this.workflowActions;
    }

    public void setWorkflowActions(Collection<WorkflowActionEntity> workflowActions) {
        this.workflowActions = workflowActions;
    }

    @Override
    protected Workflow doToDTO() {
        // The application name is read through the application on each call, unlike snapshots,
        // which keep it in their own column.
        Workflow workflow = super.doToDTO();
        workflow.setMasterCopy(true);
        workflow.setApplicationName(getApplication().getName());
        return workflow;
    }
}
