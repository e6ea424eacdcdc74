/*
 * Stores the key that attaches a hierarchical configuration to an entity, namely the entity's type
 * and id plus an agent type, and converts it to and from HierarchicalConfigKey. fromDTO copies
 * without checks. validateHierarchicalConfigKey rejects keys with a missing entity definition,
 * entity type, entity id or agent type.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * Embeddable holding the attached entity type, entity id and agent type
 * of a hierarchical config key.
 */
@Embeddable
public class HierarchicalConfigKeyEmbeddable {
	/**
	 * Both enums are stored by constant name, not ordinal, so renaming a constant stops existing
	 * rows from mapping back to it.
	 */
	@Column(name = "entity_type", nullable = false, updatable = true)
	@Enumerated(EnumType.STRING)
	private EntityType attachedEntityType;

	@Column(name = "entity_id", nullable = false, updatable = true)
	private long attachedEntityId;

	@Enumerated(EnumType.STRING)
	@Column( name = "agent_type", nullable = false)
	private AgentType agentType;

	/**
	 * @return the attachedEntityType
	 */
	public EntityType getAttachedEntityType() {
		return attachedEntityType;
	}

	/**
	 * @param attachedEntityType
	 *            the attachedEntityType to set
	 */
	protected void setAttachedEntityType(EntityType attachedEntityType) {
		this.attachedEntityType = attachedEntityType;
	}

	/**
	 * @return the attachedEntityId
	 */
	public long getAttachedEntityId() {
		return attachedEntityId;
	}

	/**
	 * @param attachedEntityId
	 *            the attachedEntityId to set
	 */
	protected void setAttachedEntityId(long attachedEntityId) {
		this.attachedEntityId = attachedEntityId;
	}

	/**
	 * @return the agentType
	 */
	public AgentType getAgentType() {
		return agentType;
	}

	/**
	 * @param agentType
	 *            the agentType to set
	 */
	protected void setAgentType(AgentType agentType) {
		this.agentType = agentType;
	}

	/**
	 * Builds a new DTO on each call from the three columns.
	 */
	public HierarchicalConfigKey toDTO()
	{
		return new HierarchicalConfigKey(new EntityDefinition(this.attachedEntityType, this.attachedEntityId),
                this.agentType);
	}
	
	/**
	 * Reads key.getAttachedEntity() without checks, so both the key and its attached entity must
	 * be non-null; validateHierarchicalConfigKey covers the attached entity.
	 */
	protected void fromDTO(HierarchicalConfigKey key)
	{
		this.setAgentType(key.getAgentType());
		this.setAttachedEntityId(key.getAttachedEntity().getEntityId());
		this.setAttachedEntityType(key.getAttachedEntity().getEntityType());
		
	}
	
	public static void validateHierarchicalConfigKey(HierarchicalConfigKey configKey){
		EntityDefinition attachedEntity = configKey.getAttachedEntity();
		if (attachedEntity == null){
			throw new IllegalArgumentException("Entity definition of the hierarchical config key is not specified");
		}
		if ( attachedEntity.getEntityType() == null){
			throw new IllegalArgumentException("Entity type of the hierarchical config key is not specified");
		}
		// An id of zero or below counts as unset; e.g. an entity id of 0 throws.
		if (  attachedEntity.getEntityId() <= 0){
			throw new IllegalArgumentException("Entity id of the hierarchical config key not specified");
		}
		if ( configKey.getAgentType() == null){
			throw new IllegalArgumentException("Agent Type of the hierarchical config key is not specified");
		}
	}

}
