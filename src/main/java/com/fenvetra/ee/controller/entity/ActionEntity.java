/*
 * Abstract base for server actions, mapped with joined-table inheritance: the action table holds
 * the shared id, priority and description, and each subclass adds its own table. Subclasses supply
 * their ActionType and build DTOs by passing a new concrete DTO to doToDTO(T), which fills the
 * shared fields. The priority and description setters fire property-change events with the old and
 * new values before assigning.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.ActionType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * This is the superclass of all server action types.  Each server action
 * has one specific subclass.
 *
 * This entity uses joined-table inheritance.
 *
 */
@Entity
@Inheritance(strategy=InheritanceType.JOINED)
@Table(name = "action")
public abstract class ActionEntity<T extends Action> extends AAppConfigEntity<T> {

	private static final long serialVersionUID = -9035108698992169015L;
	
	/**
	 * Table-generated ids come from the "action" sequence row one at a time. The joined subclasses
	 * share this id.
	 */
	@TableGenerator(
            name = "action", table = "sequence",
            pkColumnName = "seq_name", valueColumnName = "seq_value",
            pkColumnValue = "action", allocationSize = 1
    )
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "action")
    private Long id;
	
	private int priority;
	
	@Column(name = "description")
	private String description;
	
	public abstract ActionType getActionType();
	
	/**
	 * The tag is simply the action's name.
	 */
	public String getActionTag() {
		return getName();
	}
	
	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}
	
	/**
	 * A helper, not an override of the no-arg doToDTO: a subclass creates its DTO and hands it
	 * here to fill. It reads getApplication().getId(), so the application must be set.
	 */
	protected T doToDTO(T action) {
		action.setId(getId());
		action.setPriority(getPriority());
		action.setName(getName());
		action.setApplicationId(getApplication().getId());
		action.setDescription(getDescription());
		action.setInstanceType(getActionType());
		return action;
	}
	
	@Override
	protected void
    doFromDTO(T dto, EntityManager em, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        super.doFromDTO(dto, em, appOrComponentEntityForBatchInsert);
        setPriority(dto.getPriority());
        setDescription(dto.getDescription());
   }

	
	/**
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * @param priority the priority to set
	 */
	public void setPriority(int priority) {
		// The old value is read from the field before it is overwritten. Swapping these two lines
		// would report the new value as the old one.
		this.firePropertyChange("priority", this.priority, priority);
		this.priority = priority;
	}


	public void setDescription(String description) {
		// Same ordering as setPriority: the event sees the previous description.
		this.firePropertyChange("description", this.description, description);
		this.description = description;
		
	}

	public String getDescription() {
		return description;
	}
}
