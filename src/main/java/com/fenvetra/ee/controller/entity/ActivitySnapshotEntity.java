/*
 * Stores a snapshot of an activity in activity_snapshot, with its own sequence and a required link
 * to a workflow snapshot. Unlike the live activity, it owns private task copies. First, each
 * referenced live task must exist, match the DTO's version and have no file input still waiting
 * for upload. Then each DTO is copied, its properties are reset and its id is cleared. The copy is
 * persisted as a new TaskSnapshotEntity that records the source task's id and version. Removing
 * the snapshot cascades to its task snapshots.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.Activity;
import com.fenvetra.ee.controller.api.dto.Task;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.AssociationOverride;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.IndexColumn;

/**
 * The inherited workflow association is remapped to a non-null workflow_snapshot_id column.
 */
@Entity
@AssociationOverride(name="workflow", joinColumns=@JoinColumn(name = "workflow_snapshot_id", nullable = false))
@Table(name="activity_snapshot")
public class ActivitySnapshotEntity  extends AActivityEntity<TaskSnapshotEntity, WorkflowSnapshotEntity, DefaultActivitySnapshotParametersEntity>
{
    private static final long serialVersionUID = 1L;

    /************************************************************************************************************/
    //persistent class members
    @Id
    @GeneratedValue(strategy=GenerationType.TABLE, generator="activity_snapshot")
    @TableGenerator(name="activity_snapshot", table="sequence",
            pkColumnName="seq_name", valueColumnName="seq_value",
            pkColumnValue="activity_snapshot", allocationSize=1 )
    private Long id;
    
    @OneToOne(fetch=FetchType.LAZY, cascade={CascadeType.ALL})
    @JoinColumn(name="activity_parameters_id", nullable=true)
    private DefaultActivitySnapshotParametersEntity activityParameters;

    /**
     * Only REMOVE cascades, so each new task snapshot is persisted explicitly before it is added.
     * The list position is stored in task_order starting at 1.
     */
    @OneToMany(cascade={CascadeType.REMOVE})
    @IndexColumn(name = "task_order", base = 1, nullable = false)
    @JoinTable(name="activity_snapshot_task_snapshot_mapping", joinColumns={ @JoinColumn(name="activity_snapshot_id") }, inverseJoinColumns={ @JoinColumn(name="task_snapshot_id") })
    private List<TaskSnapshotEntity> tasks = new ArrayList<TaskSnapshotEntity>();
    
    /************************************************************************************************************/
    //methods
    @Override
    public Long getId()
    {
        return this.id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

    @Override
    public List<TaskSnapshotEntity> getTasks()
    {
        return this.tasks;
    }

    @Override
    public void addTask(TaskSnapshotEntity task)
    {
        this.tasks.add(task);
    }
    
    @Override
    public DefaultActivitySnapshotParametersEntity getDefaultActivityParameters()
    {
        return this.activityParameters;
    }
    
    @Override
    protected void createAndSetDefaultActivityParameters(Activity dto, EntityManager entityManager) throws IllegalObjectStateException
    {
        DefaultActivitySnapshotParametersEntity defaultActivityParams = new DefaultActivitySnapshotParametersEntity();
        defaultActivityParams.setActivity(this);
        defaultActivityParams.fromDTO(dto.getDefaultParameters(), entityManager);
        this.activityParameters = defaultActivityParams;
    }
    
    @Override
    protected void fromTaskDTOs(Task[] tasks, EntityManager entityManager) throws IllegalObjectStateException
    {
        this.getTasks().clear();
        // This first pass checks every DTO before any snapshot is created. No task snapshot is
        // persisted unless all of them pass.
        for (Task task : tasks)
        {
            TaskEntity taskEntity = entityManager.find(TaskEntity.class, task.getId());
            if (taskEntity == null)
            {
                throw new IllegalObjectStateException("Task [" + task.getName() + "] has not been created yet");
            }
            
            // The DTO must carry the live task's current version. A DTO built from an older state
            // of the task is rejected.
            if (task.getVersion() != taskEntity.getVersion())
            {
                throw new IllegalObjectStateException("Attempting to create task snapshot from old task state for task [" + task.getName() + "]");
            }
            
            for (PropertyEntity property : taskEntity.getInputProperties())
            {
                FileEntity file = property.getFile();
                // A file input property whose content has not yet been uploaded blocks the
                // snapshot. The exception reports the file's id.
                if (file != null && file.isUploadPending())
                {
                    throw new IllegalObjectStateException("Task [" + task.getName() + "] contains a file property without content; file id:" + file.getId());
                }
            }
            
        }
        
        
        // The resets and id changes below are applied to copies of the DTOs.
        Task[] taskCopies = new Task[tasks.length];
        for (int i=0; i<taskCopies.length; i++)
        {
            Task copy = tasks[i].copy();
            //reset input/output properties
            PropertyCopyUtil.resetProperties(copy.getInputProperties(), false);
            AEntity.setObjectsStateAsNew(copy.getOutputPropertyBindings());
            taskCopies[i] = copy;
        }
        
        Set<String> taskNames = new HashSet<String>();
        for (int i=0; i<taskCopies.length; i++)
        {
            Task taskCopy = taskCopies[i];
            TaskSnapshotEntity taskEntity = new TaskSnapshotEntity();
            // The first pass already confirmed that this task exists. It is looked up again to
            // record its version on the snapshot.
            TaskEntity masterTaskEntity = entityManager.find(TaskEntity.class, taskCopy.getId());
            taskEntity.setTaskVersion(masterTaskEntity.getVersion());
            // The source task id is stored separately because the copy's id is cleared on the next
            // line.
            taskEntity.setTaskId(taskCopy.getId());
            //Detach so that the id of the master task is not used in the created snapshot
            taskCopy.setId(0L);
            taskEntity.fromDTO(taskCopy, entityManager);
            // The inherited check runs on the new snapshot entity, after fromDTO has filled it.
            validateTaskApplication(taskEntity);
            // Duplicates are detected by snapshot name, with the same exact String comparison as
            // for live activities.
            if (!taskNames.add(taskEntity.getName()))
            {
                throw new IllegalObjectStateException("Task [" + taskEntity.getName() + "] already present");
            }
            // An explicit persist is needed because persist does not cascade from the tasks list.
            // Adding after persisting keeps the DTO order as task_order 1..n.
            entityManager.persist(taskEntity);
            this.addTask(taskEntity);
        }
    }
}
