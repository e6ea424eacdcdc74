/*
 * Maps an activity to the activity table, with an id drawn from a table-backed sequence, an
 * optional default-parameters record and an ordered list of tasks. The two protected overrides
 * rebuild state from an Activity DTO and an array of Task DTOs. The default parameters are built
 * as a new entity that points back at this activity. The task list is then replaced by references
 * to tasks that already exist, and duplicate task names are refused. Tasks are linked many-to-many
 * with no cascade, so one task row can belong to several activities and is not removed along with
 * an activity.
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
import javax.persistence.ManyToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.IndexColumn;

@Entity
@AssociationOverride(name="workflow", joinColumns=@JoinColumn(name = "workflow_id", nullable = false))
@Table(name="activity")
public class ActivityEntity extends AActivityEntity<TaskEntity, WorkflowEntity, DefaultActivityParametersEntity>
{
    private static final long serialVersionUID = 1L;

    /************************************************************************************************************/
    //persistent class members
    @Id
    @GeneratedValue(strategy=GenerationType.TABLE, generator="activity")
    @TableGenerator(name="activity", table="sequence",
            pkColumnName="seq_name", valueColumnName="seq_value",
            pkColumnValue="activity", allocationSize=1 )
    private Long id;
    
    /**
     * Cascade ALL makes the parameters entity follow this activity through persist, merge and
     * remove, and LAZY loads it only on first access. The nullable column lets an activity exist
     * without one.
     */
    @OneToOne(fetch=FetchType.LAZY, cascade={CascadeType.ALL})
    @JoinColumn(name="activity_parameters_id", nullable=true)
    private DefaultActivityParametersEntity activityParameters;

    /**
     * The list position is stored in task_order starting at 1, so the first task added gets 1, the
     * second 2, and so on.
     */
    @ManyToMany
    @IndexColumn(name = "task_order", base = 1, nullable = false)
    @JoinTable(name="activity_task_mapping", joinColumns={ @JoinColumn(name="activity_id") }, inverseJoinColumns={ @JoinColumn(name="task_id") })
    private List<TaskEntity> tasks = new ArrayList<TaskEntity>();
    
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
    public List<TaskEntity> getTasks()
    {
        return this.tasks;
    }

    @Override
    public void addTask(TaskEntity task)
    {
        this.tasks.add(task);
    }
    
    @Override
    public DefaultActivityParametersEntity getDefaultActivityParameters()
    {
        return this.activityParameters;
    }
    
    @Override
    protected void createAndSetDefaultActivityParameters(Activity dto, EntityManager entityManager) throws IllegalObjectStateException
    {
        // A new parameters entity is created on every call rather than updating the current one.
        DefaultActivityParametersEntity defaultActivityParams = new DefaultActivityParametersEntity();
        // The back-reference is set before fromDTO so the parameters entity is already tied to
        // this activity while it is filled.
        defaultActivityParams.setActivity(this);
        defaultActivityParams.fromDTO(dto.getDefaultParameters(), entityManager);
        this.activityParameters = defaultActivityParams;
    }
    
    @Override
    protected void fromTaskDTOs(Task[] tasks, EntityManager entityManager) throws IllegalObjectStateException
    {
        // Clearing first makes the result match exactly the given array. An empty array leaves the
        // activity with no tasks.
        this.getTasks().clear();
        Set<String> taskNames = new HashSet<String>();
    	for (Task task : tasks)
    	{
            // Tasks are only referenced here, never created, so each DTO's id must match a
            // persisted task. The error message uses the DTO's name because there is no entity to
            // read it from.
            TaskEntity taskEntity = entityManager.find(TaskEntity.class, task.getId());
            if (taskEntity == null)
            {
                throw new IllegalObjectStateException("Task [" + task.getName() + "] has not been created yet");
            }
            // The inherited check runs on each task before the duplicate-name test.
            validateTaskApplication(taskEntity);
            // HashSet.add returns false for a name already seen. For tasks named "a", "b", "a",
            // the third one throws. The comparison is exact String equality, so it is
            // case-sensitive.
            if (!taskNames.add(taskEntity.getName()))
            {
                throw new IllegalObjectStateException("Task [" + taskEntity.getName() + "] already present");
            }
            
            // The array order becomes the persisted task_order, from 1 to n.
            this.addTask(taskEntity);
    	}
    }


}
