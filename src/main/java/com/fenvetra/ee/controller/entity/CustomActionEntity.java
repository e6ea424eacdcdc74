/*
 * JPA entity for a custom action, stored in custom_action and joined by primary key to its
 * ActionEntity parent under discriminator custom_action. It adds a tag and a custom type to the
 * base action fields, copying both to and from the CustomAction DTO. Setters raise a property
 * change event before storing the value.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ActionType;
import com.fenvetra.ee.controller.api.dto.CustomAction;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@DiscriminatorValue("custom_action")
@Table(name = "custom_action")
@PrimaryKeyJoinColumn(name="id")
@MappedEntityType(EntityType.CUSTOM_ACTION)
public class CustomActionEntity extends ActionEntity<CustomAction> {
	private static final long serialVersionUID = -3967456115721397706L;
	private String  tag;

	@Column(name="custom_type")
	private String customType;

	@Override
	protected void doFromDTO(CustomAction dto, EntityManager entityManager, Optional batchInsert)
			throws IllegalObjectStateException {
		// Base fields are copied first, then the subclass fields.
		super.doFromDTO(dto, entityManager, batchInsert);
		setCustomType(dto.getCustomType());
		setTag(dto.getTag());
	}

	@Override
	protected CustomAction doToDTO() {
		CustomAction dto = new CustomAction();
		super.doToDTO(dto);

		dto.setTag(getTag());
		dto.setCustomType(getCustomType());
		return dto;
	}

	@Override
	public String getActionTag() {
		// Returns the same field as getTag.
		return this.tag;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		// The event carries old and new values and fires while the field still holds the old one.
		firePropertyChange("tag", this.tag, tag);
		this.tag = tag;
	}

	public String getCustomType() {
		return customType;
	}

	public void setCustomType(String customType) {
		firePropertyChange("customType", this.customType, customType);
		this.customType = customType;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.CUSTOM_ACTION;
	}

}
