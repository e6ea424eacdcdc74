/*
 * JPA entity for a snapshot of a workflow, with activities typed as ActivitySnapshotEntity. It
 * records the id of the master workflow as a plain column, along with its creation time and a copy
 * of the application name. Its DTO is flagged as a non-master copy that points back to the master.
 * copyTaskFilePropertyContent pairs snapshot tasks with master tasks by position and copies the
 * file content of their input properties.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.Workflow;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Iterator;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "workflow_snapshot")
public class WorkflowSnapshotEntity extends AWorkflowEntity<ActivitySnapshotEntity> {
    private static final long serialVersionUID = 1;

    @TableGenerator(name = "workflow_snapshot", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "workflow_snapshot", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "workflow_snapshot")
    private Long id;

    /**
     * A plain id column rather than a relationship, so it is resolved with an explicit find when
     * needed.
     */
    @Column(name = "workflow_id", nullable = false)
    private Long masterWorkflowId;

    @Column(name = "created_on", nullable = false)
    private long createdOn = ClockUtils.getCurrentTime();

    @Column(name = "application_name", nullable = false)
    private String applicationName;

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public Long getMasterWorkflowId() {
        return this.masterWorkflowId;
    }

    public void setMasterWorkflowId(Long workflowId) {
        this.masterWorkflowId = workflowId;
    }

    public long getCreatedOn() {
        return this.createdOn;
    }

    public void setCreatedOn(long time) {
        this.createdOn = time;
    }

    public String getApplicationName() {
        return this.applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    @Override
    protected void doFromDTO(Workflow dto,
                             EntityManager entityManager,
                             Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        // Runs after the base conversion so the name is taken from the application that conversion
        // set, and is then kept in this entity's own column.
        setApplicationName(getApplication().getName());
    }

    @Override
    protected Workflow doToDTO() {
        Workflow workflow = super.doToDTO();
        workflow.setMasterCopy(false);
        workflow.setMasterCopyId(getMasterWorkflowId());
        workflow.setApplicationName(getApplicationName());
        return workflow;
    }

    /**
     * An empty copyFilter copies every task. Otherwise only snapshot tasks found in the set, by
     * their equals and hashCode, are copied.
     */
    public void copyTaskFilePropertyContent(Set<TaskSnapshotEntity> copyFilter, EntityManager entityManager)
            throws IllegalObjectStateException {
        // Pending changes are written to the database before the master workflow is loaded and
        // copying starts.
        entityManager.flush();
        WorkflowEntity masterWorkflow =
                entityManager.find(WorkflowEntity.class, this.masterWorkflowId);

        // Snapshot activities and tasks are walked in step with those of the master workflow
        Iterator<ActivityEntity> masterWorkflowActivities = masterWorkflow.getActivities().iterator();
        for (ActivitySnapshotEntity activitySnapshot : getActivities()) {
            // Pairing is by position: the second snapshot activity matches the second master
            // activity. If the master has fewer activities, next throws NoSuchElementException.
            ActivityEntity masterActivity = masterWorkflowActivities.next();
            Iterator<TaskEntity> masterTasks = masterActivity.getTasks().iterator();

            for (TaskSnapshotEntity snapshotTaskEntity : activitySnapshot.getTasks()) {
                // The master iterator advances before the filter check, so skipped tasks still
                // keep the two sequences aligned.
                TaskEntity masterTask = masterTasks.next();

                if (!copyFilter.isEmpty() && !copyFilter.contains(snapshotTaskEntity)) {
                    continue;
                }
                try {
                    PropertyEntity.copyFileContentOfFileProperties(masterTask.getInputProperties(), snapshotTaskEntity.getInputProperties(), entityManager);
                } catch (InternalServerException e) {
                    // The checked failure is rethrown as IllegalObjectStateException, naming the
                    // snapshot task.
                    throw new IllegalObjectStateException("Failed to copy file property content for Task [" + snapshotTaskEntity.getName() + "]", e);
                }
            }
        }
    }
}
