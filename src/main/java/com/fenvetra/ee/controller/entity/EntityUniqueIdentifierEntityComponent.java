package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EntityTypeHelper;
import com.fenvetra.ee.controller.api.dto.customdashboard.EntityUniqueIdentifier;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EntityManager;

/**
 * Embedded reference to an entity by name or by id, optionally within an application and a scoping
 * entity. Entity types are stored as enum name strings.
 */
@Embeddable
public class EntityUniqueIdentifierEntityComponent implements Serializable {

	/**
	 * Name of the Application to connect to (if there is one). This is used if the
	 * applicationId is null.
	 */
	@Column(name = "application_name")
	private String applicationName;
	/**
	 * ID of the Application to connect to. This is used if the
	 * applicationName is null.
	 */
	@Column(name = "application_id")
	private Long applicationId;
	/**
	 * Type of entity to scope the name to
	 */
	@Column(name = "scoped_entity_type")
	private String scopedEntityType;
	/**
	 * Name of the scoping entity (optional). This is used if scopedEntityId is null.
	 */
	@Column(name = "scoped_entity_name")
	private String scopedEntityName;
	/**
	 * ID of the scoping entity (optional). This is used if scopedEntityName is null.
	 */
	@Column(name = "scoped_entity_id")
	private Long scopedEntityId;
	/**
	 * Type of the entity
	 */
	@Column(name = "entity_type", nullable = false)
	private String entityType;
	/**
	 * Name of the entity (optional). This is used if entityId is null.
	 */
	@Column(name = "entity_name")
	private String entityName;
	/**
	 * ID of the entity (optional). This is used if entityName is null.
	 */
	@Column(name = "entity_id")
	private Long entityId;
	/**
	 * Subtype of the entity.
	 */
	@Column(name = "subtype")
	private String subtype;

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public Long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(Long applicationId) {
		this.applicationId = applicationId;
	}

	public String getScopedEntityType() {
		return scopedEntityType;
	}

	public void setScopedEntityType(String scopedEntityType) {
		this.scopedEntityType = scopedEntityType;
	}

	/**
	 * Stores the enum's name(), and null clears the column. doToDTO converts it back through
	 * EntityTypeHelper.
	 */
	public void setScopedEntityType(EntityType scopedEntityType) {
		if (scopedEntityType == null) {
			this.scopedEntityType = null;
		} else {
			this.scopedEntityType = scopedEntityType.name();
		}
	}

	public String getScopedEntityName() {
		return scopedEntityName;
	}

	public void setScopedEntityName(String scopedEntityName) {
		this.scopedEntityName = scopedEntityName;
	}

	public Long getScopedEntityId() {
		return scopedEntityId;
	}

	public void setScopedEntityId(Long scopedEntityId) {
		this.scopedEntityId = scopedEntityId;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	/**
	 * Same conversion as the scoped type, but entity_type is non-nullable, so null here fails on
	 * persist.
	 */
	public void setEntityType(EntityType entityType) {
		if (entityType == null) {
			this.entityType = null;
		} else {
			this.entityType = entityType.name();
		}
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	/**
	 * Expected shape: exactly one of applicationId and applicationName. The scope is either fully
	 * absent, or has a type plus exactly one of name and id. entityType is required, with exactly
	 * one of entityId and entityName.
	 */
	public void doFromDTO(EntityUniqueIdentifier dto, EntityManager entityManager) {
		setApplicationName(dto.getApplicationName());
		setApplicationId(dto.getApplicationId());
		// These checks are Java asserts, so they run only with assertions enabled. Otherwise any
		// combination is stored, and the fields are assigned before checking either way.
		if (this.applicationId != null) {
			assert this.applicationName == null;
		} else {
			assert this.applicationName != null;
		}
		setScopedEntityType(dto.getScopedEntityType());
		setScopedEntityName(dto.getScopedEntityName());
		setScopedEntityId(dto.getScopedEntityId());
		if (this.scopedEntityType == null) {
			assert this.scopedEntityName == null;
			assert this.scopedEntityId == null;
		} else {
			assert (this.scopedEntityName != null) || (this.scopedEntityId != null);
			assert (this.scopedEntityName == null) || (this.scopedEntityId == null);
		}
		setEntityType(dto.getEntityType());
		setSubtype(dto.getSubtype());
		setEntityName(dto.getEntityName());
		setEntityId(dto.getEntityId());
		assert this.entityType != null;
		if (this.entityId != null) {
			assert this.entityName == null;
		} else {
			assert this.entityName != null;
		}
	}

	public EntityUniqueIdentifier doToDTO() {
		EntityUniqueIdentifier result = new EntityUniqueIdentifier();
		result.setApplicationName(this.applicationName);
		result.setApplicationId(this.applicationId);
		// Stored strings are turned back into EntityType values, the inverse of the enum setters.
		result.setScopedEntityType(EntityTypeHelper.toEntityTypeEnum(this.scopedEntityType));
		result.setScopedEntityName(this.scopedEntityName);
		result.setScopedEntityId(this.scopedEntityId);
		result.setEntityType(EntityTypeHelper.toEntityTypeEnum(this.entityType));
		result.setSubtype(this.subtype);
		result.setEntityName(this.entityName);
		result.setEntityId(this.entityId);
		return result;
	}
}
