/*
 * Records one execution of a server action: which action ran, its incident and event ids,
 * execution time, response text and action type. doFromDTO resolves the action id through the
 * EntityManager and fails if it doesn't exist, then copies the scalar fields. doToDTO copies them
 * back, reporting the action by id. getActionId, getAction and getActionTag all dereference the
 * action, so the action must be set before they are called.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.ActionExecution;
import com.fenvetra.ee.controller.api.dto.ActionType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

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
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "action_execution")
public class ActionExecutionEntity extends AEntity<ActionExecution> {
	@TableGenerator(
            name = "action_execution",
            table = "sequence",
            pkColumnName = "seq_name", valueColumnName = "seq_value",
            pkColumnValue = "action_execution", allocationSize = 1
    )
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "action_execution")
    private Long id;
	
	/**
	 * Uses the raw ActionEntity type so an execution can point at any action subclass. The link is
	 * lazy and the column is not null.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "action_id", nullable = false)
    private ActionEntity action;
	
	@Column(name = "incident_id", nullable = false)
	private long incidentId;
	
	@Column(name = "event_id", nullable = false)
	private long eventId;
	
	@Column(name = "execution_time", nullable = false)
	private long executionTime;
	
	@Column(name = "execution_response", nullable = false)
	private String executionResponse;
	
	/**
	 * Stored as the enum constant's name, so renaming a constant stops existing rows from loading.
	 * The column is nullable, so rows without a type load as null.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "action_type", nullable = true)
	private ActionType actionType;
	
	@Override
	protected ActionExecution doToDTO() {
		ActionExecution actionExecution = new ActionExecution();
		actionExecution.setId(getId());
		actionExecution.setActionId(getActionId());
		actionExecution.setIncidentId(getIncidentId());
		actionExecution.setEventId(getEventId());
		actionExecution.setExecutionTime(getExecutionTime());
		actionExecution.setExecutionResponse(getExecutionResponse());
		actionExecution.setActionType(actionType);
		return actionExecution;
	}

	@Override
	protected void doFromDTO(ActionExecution dto, EntityManager em, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		// The action is resolved first, so a missing action throws before any other field is
		// assigned.
		setAction(dto.getActionId(), em);
		setExecutionTime(dto.getExecutionTime());
		setExecutionResponse(dto.getExecutionResponse());
		setIncidentId(dto.getIncidentId());
		setEventId(dto.getEventId());
		setActionType(dto.getActionType());
	}
	
	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}
	
	public void setIncidentId(long incidentId) {
		this.incidentId = incidentId;
	}

	public long getIncidentId() {
		return incidentId;
	}
	
	public void setExecutionTime(long executionTime) {
		this.executionTime = executionTime;
	}

	public long getExecutionTime() {
		return executionTime;
	}


	public void setExecutionResponse(String executionResponse) {
		this.executionResponse = executionResponse;
	}

	public String getExecutionResponse() {
		return this.executionResponse;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public long getEventId() {
		return eventId;
	}
	
	/**
	 * Looks up through the abstract base type. If nothing is found it throws rather than storing
	 * null.
	 */
	public void setAction(long actionId, EntityManager em) throws IllegalObjectStateException {
		ActionEntity action = em.find(ActionEntity.class, actionId);
		if(action == null) {
			throw new IllegalObjectStateException("Action with Id " + actionId + " is not found");
		}
		this.action = action;
	}
	
	/**
	 * Throws NullPointerException if no action was ever set.
	 */
	public long getActionId() {
		return this.action.getId();
	}

	public Action getAction() {
		// Converts the action to its DTO on every call. The cast is needed because the field uses
		// the raw ActionEntity type.
		return (Action) this.action.toDTO();
	}
	
	/**
	 * Returns the action's name, as ActionEntity.getActionTag does.
	 */
	public String getActionTag() {
		return this.action.getActionTag();
	}
	

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }
}
