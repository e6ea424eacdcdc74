/*
 * Maps a workflow activity between its Activity DTO and a persisted entity, generic over the task,
 * workflow and default-parameter entity types that subclasses bind. doFromDTO sets the name and
 * type, then the default parameters, then clears the tasks and rebuilds them; subclasses supply
 * the task list, the parameter entity and the task and parameter construction. Manual activities
 * store no parameter entity and take no tasks. doToDTO fills in an empty ManualActivityParameters
 * for a manual activity, so a manual DTO passes the check in setDefaultActivityParameters when it
 * is sent back.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.ActivityType;
import com.fenvetra.ee.controller.api.dto.Activity;
import com.fenvetra.ee.controller.api.dto.ManualActivityParameters;
import com.fenvetra.ee.controller.api.dto.Task;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import org.apache.commons.lang.StringUtils;

@MappedSuperclass
public abstract class AActivityEntity<T extends ATaskEntity, W extends AWorkflowEntity, D extends ADefaultActivityParametersEntity>
		extends AEntity<Activity> 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Setter rejects null; validateTaskApplication dereferences the workflow's application, so the
	 * workflow must be set before tasks are validated.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	protected W workflow;
	
	@Enumerated(EnumType.STRING)
	@Column(name = "activity_type", nullable = false)
	private ActivityType activityType;
	
	/**
	 * Not written by doFromDTO; only same-package code sets it, and it stays 0 until then.
	 */
	@Column(name = "activity_order", nullable = false)
	private int activityOrder;
	
	public W getWorkflow() {
		return workflow;
	}
	
	public void setWorkflow(W workflow) {
		if (workflow == null) {
			throw new IllegalArgumentException("workflow is not specified");
		}
		this.workflow = workflow;
	}

	int getActivityOrder() {
		return activityOrder;
	}

	void setActivityOrder(int activityOrder) {
		this.activityOrder = activityOrder;
	}

	
	/**
	 * Only doFromDTO writes this, through the private setter that rejects null, empty or
	 * whitespace-only names.
	 */
	private String name;
	
	public String getName() {
		return this.name;
	}
	
	private void setName(String name) {
		if (StringUtils.isBlank(name)) {
			throw new IllegalArgumentException("name is not specified");
		}
		this.name = name;
	}
	
	public ActivityType getActivityType() {
		return activityType;
	}

	public void setActivityType(ActivityType activityType) {
		if (activityType == null) {
			throw new IllegalArgumentException("activity type is not specified");
		}
		this.activityType = activityType;
		
	}

	// default activity parameters
	public boolean isDefaultParametersSet() {
		if (getDefaultActivityParameters() != null) {
			return getDefaultActivityParameters().isParametersSet();
		}
		else if (getActivityType() == ActivityType.MANUAL) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Same fallback as isDefaultParametersSet, but delegates to the stricter check that also
	 * forbids fields the type does not use.
	 */
	public boolean isDefaultParametersSetStrickly() {
		if (getDefaultActivityParameters() != null) {
			return getDefaultActivityParameters().isParametersSetStrickly();
		}
		else if (getActivityType() == ActivityType.MANUAL) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public abstract D getDefaultActivityParameters();
	
	protected abstract void createAndSetDefaultActivityParameters(Activity dto, EntityManager em) throws IllegalObjectStateException;
	
	/**
	 * Branches on the DTO's type, not the stored one. A null parameters object is accepted for
	 * either kind, and nothing here clears a parameter entity already held. For a manual type only
	 * the DTO class is checked and no entity is created.
	 */
	private void setDefaultActivityParameters(Activity dto, EntityManager em) throws IllegalObjectStateException {

		if (dto.getType() == ActivityType.MANUAL) {
			if (dto.getDefaultParameters() != null) {
                
                // throw an error only if there is an incorrect parameters object.
                // if it is null, we fill it in toDTO() with an empty ManualActivityParameters object. See doToDTO for details.
                if (!(dto.getDefaultParameters() instanceof ManualActivityParameters)) {
                    // there are activity parameters, but not of the ManualActivityParameters type. This is an error.
                    // we only allow to pass an empty ManualActivityParameters for the manual workflow acitivity, which means there are no parameters. 
                    throw new IllegalObjectStateException("Activity parameters not valid for " + dto.getType() + " activity type; expected activity parameters of type: " + ManualActivityParameters.class.getName());        
                }  
            }
		}
		else {  // activity type is not manual, check the activity parameters			
			if (dto.getDefaultParameters() != null) {
				// create and set the new default activity parameters
				createAndSetDefaultActivityParameters(dto, em);
			}				
		}
	}

	// tasks	
	
	public abstract List<T> getTasks();
	
    public abstract void addTask(T taskEntity);

    /**
     * A task with no application is rejected as well, since the check needs a non-null task
     * application equal to the workflow's application.
     */
    protected final void validateTaskApplication(T taskEntity) throws IllegalObjectStateException {
        ApplicationEntity application = getWorkflow().getApplication();
        if (taskEntity.getApplication() != null && taskEntity.getApplication().equals(application)) { 
            return;
        }
        else {
            throw new IllegalObjectStateException("Task [" + taskEntity.getName() + "] is not assigned to the same application as activity [" + getName() + "]");
        }
    }
	
	protected abstract void fromTaskDTOs(Task[] tasks, EntityManager em) throws IllegalObjectStateException;
	
	
	
	@Override
	protected void doFromDTO(Activity dto, EntityManager em, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {

		// Both setters throw IllegalArgumentException on a blank name or a null type before any
		// parameters or tasks are touched.
		setName(dto.getName());
		
		setActivityType(dto.getType());

		setDefaultActivityParameters(dto, em);
		
		// reset tasks
		this.getTasks().clear();
        
		// Tasks were cleared above, so a manual activity always ends with an empty task list even
		// when the DTO carries tasks.
		Task[] tasks = dto.getTasks();
		if (tasks != null && this.getActivityType() != ActivityType.MANUAL) {
			fromTaskDTOs(tasks, em);
		}
	}

	@Override
	protected Activity doToDTO() {
		
		Activity activity = new Activity();
		activity.setId(this.getId());
		activity.setName(getName());
		activity.setType(getActivityType());
		// Task DTOs are built from the current task list through AEntity.toDTOs, typed by
		// Task.class.
		activity.setTasks(AEntity.toDTOs(getTasks(), Task.class));
		if (this.getDefaultActivityParameters() != null) {
			activity.setDefaultParameters(getDefaultActivityParameters().toDTO());	
		} else if (getActivityType() == ActivityType.MANUAL) {
            // set empty manual activity parameters, if this is the manual workflow activity and its parameters were not specified/set.
            activity.setDefaultParameters(new ManualActivityParameters());            
        }
		
		return activity;
	}
}
