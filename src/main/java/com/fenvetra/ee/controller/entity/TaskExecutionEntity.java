/*
 * Persists one run of a task on a machine instance: the task that was run, the status with its
 * start and finish times, the agent's output text, the standard and error output content rows, the
 * properties used and the output property binding values. The task is either a master task run
 * directly or a task snapshot run inside a workflow, and only one of those two associations is
 * meant to be filled. setTask picks the association by runtime type and seeds one empty binding
 * value per output binding of that task, and setStatus stamps the times from ClockUtils as the
 * status moves. doToDTO builds a TaskExecution DTO from this state, while building from a DTO is
 * refused, so instances are filled only through their setters.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.TaskExecutionStatus;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.PropertyBindingValue;
import com.fenvetra.ee.controller.api.dto.TaskExecution;
import com.fenvetra.ee.controller.api.util.NameValuePairConverter;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

/**
 * DB representation of TaskExecution.
 */
@Entity
@Table(name = "task_execution")
public class TaskExecutionEntity extends AEntity<TaskExecution> {

    private static final long serialVersionUID = 1L;

    /**
     * ID
     */
    @TableGenerator(name = "task_execution",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "task_execution",
            allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "task_execution")
    private Long id;

    /**
     * The task instance executed (if this was setup as an immediate execution).
     *
     * Either this or workflowExecutionTask is set
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "task_id", nullable = true)
    private TaskEntity directExecutionTask;

    /**
     * The task instance executed/associated with a WorkflowRun.
     *
     * Either this or directExecutionTask is set
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "task_snapshot_id", nullable = true)
    private TaskSnapshotEntity workflowExecutionTask;

    /**
     * The order that this task will be run within the workflow
     */
    @Column(name = "task_execution_order", nullable = false)
    private int taskExecutionOrder;

    /**
     * The status of this execution
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false)
    private TaskExecutionStatus status;

    /**
     * The machine instance the task was deployed on
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "machine_instance_id", nullable = false)
    private MachineInstanceEntity machine;

    /**
     * The start time of this task execution
     */
    @Column(name = "start_time", nullable = false)
    private Long startTime;

    /**
     * The finish time of this task execution
     */
    @Column(name = "finish_time", nullable = true)
    private Long finishTime;

    /**
     * The output of the task execution from the agent (success or failure reason)
     */
    @Column(name = "agent_output_text", nullable = true)
    private String agentOutputText;

    /**
     * The output of the task executed
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "output_content_id", nullable = false)
    private TaskExecutionContentEntity outputContent = new TaskExecutionContentEntity();

    /**
     * The error output of the task executed
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "error_content_id", nullable = false)
    private TaskExecutionContentEntity errorContent = new TaskExecutionContentEntity();

    /**
     * The properties used during the task execution (formatted as NameValuePair String)
     */
    private String properties;

    /**
     * The properties used during the task execution, parsed lazily from the properties string
     */
    @Transient
    private Map<String, String> propertyMap;

    /**
     * The output property binding values of this task execution
     */
    @OneToMany(cascade = { CascadeType.ALL }, orphanRemoval = true)
    @JoinTable(name = "task_execution_output_property_binding_value_mapping",
            joinColumns = @JoinColumn(name = "task_execution_id"),
            inverseJoinColumns = @JoinColumn(name = "property_binding_value_id"))
    private Collection<PropertyBindingValueEntity> outputPropertyBindingValues = new LinkedList<PropertyBindingValueEntity>();

    /**
     * Whether properties from agent can be used to override master properties
     */
    @Column(nullable = false, name="accept_agent_changes")
    private boolean acceptAgentChanges;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The snapshot association is checked first, so if both were filled the run counts as a
     * workflow execution; with neither filled this throws IllegalStateException instead of
     * returning false.
     */
    public boolean isWorkflowTaskExecution() {
        if (workflowExecutionTask != null) {
            return true;
        } else if (directExecutionTask != null) {
            return false;
        } else {
            throw new IllegalStateException("No task was assigned to this task execution");
        }
    }

    /**
     * Uses the same precedence as isWorkflowTaskExecution (snapshot before direct task), which is
     * what lets doToDTO cast the result to TaskSnapshotEntity or TaskEntity based on that flag.
     */
    public ATaskEntity getTask() {
        ATaskEntity task = workflowExecutionTask;
        if (task == null) {
            task = directExecutionTask;
        }
        if (task == null) {
            throw new IllegalStateException("No task was assigned to this task execution");
        }
        return task;
    }

    /**
     * Routes the task by runtime type, testing TaskSnapshotEntity before TaskEntity; any other
     * ATaskEntity subclass throws IllegalStateException before any binding value is created.
     */
    public void setTask(ATaskEntity task) {
        if (task instanceof TaskSnapshotEntity) {
            workflowExecutionTask = (TaskSnapshotEntity)task;
        } else if (task instanceof TaskEntity) {
            directExecutionTask = (TaskEntity)task;
        } else {
            throw new IllegalStateException("Task of type " + task.getClass().getName() + " is not supported");
        }


        // Each output binding of the task gets a new PropertyBindingValueEntity that points at the
        // binding but has no value yet; these are appended to the existing collection, so a task
        // with three bindings adds three entries on each call.
        for(PropertyBindingEntity binding:  task.getOutputPropertyBindings()) {
            PropertyBindingValueEntity value = new PropertyBindingValueEntity();
            value.setPropertyBinding(binding);
            this.outputPropertyBindingValues.add(value);
        }
    }

    public MachineInstanceEntity getMachine() {
        return machine;
    }

    public void setMachine(MachineInstanceEntity machine) {
        this.machine = machine;
    }

    public TaskExecutionStatus getStatus() {
        return status;
    }

    /**
     * IN_PROGRESS sets the start time to now and clears the finish time, while SUCCESSFUL, FAILED
     * and TIMEDOUT set only the finish time, leaving the start time as it was. Any other status
     * throws before the field is assigned, so the entity keeps its old status and times.
     */
    public void setStatus(TaskExecutionStatus status) {
        // The clock is read once, before the switch, so every time written by this call holds the
        // same value.
        final long currentTime = ClockUtils.getCurrentTime();
        switch (status) {
            case IN_PROGRESS:
                setStartTime(currentTime);
                setFinishTime(null);
                break;
            case SUCCESSFUL:
            case FAILED:
            case TIMEDOUT:
                setFinishTime(currentTime);
                break;
            default:
                throw new IllegalStateException("task execution status " + status + " not recognized");
        }

        this.status = status;
    }

    public Long getStartTime() {
        return startTime;
    }

    /**
     * The time setters are private, so the start and finish times change only as a side effect of
     * setStatus.
     */
    private void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getFinishTime() {
        return finishTime;
    }

    private void setFinishTime(Long finishTime) {
        this.finishTime = finishTime;
    }

    /**
     * The parsed map is kept in a transient field, so it is never stored; after loading, the first
     * call parses the persisted properties string and later calls return that same map instance.
     */
    public Map<String, String> getProperties() {
        if (propertyMap != null) {
            return propertyMap;
        }

        propertyMap = NameValuePairConverter.DEFAULT_CONVERTER.parseNameValuePairsAsMap(properties);
        return propertyMap;
    }

    /**
     * Only the serialized string column is written here; the map form is produced later by
     * getProperties.
     */
    public void setProperties(NameValuePair[] properties) {
        this.properties = NameValuePairConverter.DEFAULT_CONVERTER.convertToStringFormat(properties);
    }

    public String getAgentOutputText() {
        return agentOutputText;
    }

    /**
     * Fails with IllegalStateException through isWorkflowTaskExecution when no task is assigned,
     * before any further DTO field is filled.
     */
    @Override
    protected TaskExecution doToDTO() {
        TaskExecution dto = new TaskExecution();
        dto.setId(getId());

        if (isWorkflowTaskExecution()) {
            dto.setWorkflowTaskExecution(true);
            // For a workflow run, the master task id comes from the snapshot's stored taskId, and
            // the snapshot's own id is also exposed.
            TaskSnapshotEntity taskSnapshot = (TaskSnapshotEntity)getTask();
            dto.setMasterTaskId(taskSnapshot.getTaskId());
            dto.setTaskSnapshotId(taskSnapshot.getId());
        }
        else {
            dto.setWorkflowTaskExecution(false);
            // For a direct run, the executed task is the master itself, so its id is the master
            // task id and no snapshot id is set.
            TaskEntity masterTask = (TaskEntity)getTask();
            dto.setMasterTaskId(masterTask.getId());
        }
        dto.setTaskName(getTask().getName());

        dto.setStatus(getStatus());
        dto.setMachineId(getMachine().getId());
        // The stored longs are passed to Date(long), which reads them as milliseconds since the
        // epoch; a null time leaves the DTO field unset, for example the finish time while
        // IN_PROGRESS.
        if (getStartTime() != null) {
            dto.setStartTime(new Date(getStartTime()));
        }
        if (getFinishTime() != null) {
            dto.setFinishTime(new Date(getFinishTime()));
        }
        dto.setAgentOutputText(getAgentOutputText());

        // A null or zero-length content array leaves the DTO text unset, so the DTO does not tell
        // empty output apart from missing output.
        final char[] taskOutputText = outputContent.getContent();
        if (taskOutputText != null && taskOutputText.length > 0) {
            dto.setTaskOutputText(new String(taskOutputText));
        }

        final char[] taskErrorText = errorContent.getContent();
        if (taskErrorText != null && taskErrorText.length > 0) {
            dto.setTaskErrorText(new String(taskErrorText));
        }

        // Binding values are converted one by one with AEntity.toDTOs into PropertyBindingValue
        // DTOs.
        dto.setOutputPropertyBindingValues(AEntity.toDTOs(outputPropertyBindingValues, PropertyBindingValue.class));
        return dto;
    }

    /**
     * Always throws, so a TaskExecutionEntity can never be built from a TaskExecution DTO through
     * this path.
     */
    @Override
    protected void doFromDTO(TaskExecution dto,
                             EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) {
        throw new UnsupportedOperationException("cannot create from dto");
    }

    /**
     * Returns the live content entity, not a copy; changes to it are saved with this execution
     * because the association cascades ALL.
     */
    public TaskExecutionContentEntity getOutputContent() {
        return outputContent;
    }
}
