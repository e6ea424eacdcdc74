package com.fenvetra.ee.controller.servlet.rest.dto;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * An entity reference (type and id). The name is not part of the DTO; callers look it up and set
 * it afterwards.
 */
@XStreamAlias("entity-definition")
public class EntityDefinitionRESTObject extends ARESTObject<EntityDefinition>
{
	private EntityType entityType;
	private long entityId;
	private String name;

	@Override
	public void fromDTO(EntityDefinition dto)
	{
		if (dto != null) {
			setEntityType(dto.getEntityType());
			setEntityId(dto.getEntityId());
		}
	}

	public EntityType getEntityType()
	{
		return entityType;
	}

	public void setEntityType(EntityType entityType)
	{
		this.entityType = entityType;
	}

	public long getEntityId()
	{
		return entityId;
	}

	public void setEntityId(long entityId)
	{
		this.entityId = entityId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Converts each definition in order. A null array gives null.
	 */
	public static EntityDefinitionRESTObject[] toRESTObjects(EntityDefinition[] definitions)
	{
		if (definitions == null) {
			return null;
		}
		EntityDefinitionRESTObject[] result = new EntityDefinitionRESTObject[definitions.length];
		for (int i = 0; i < definitions.length; i++) {
			if (definitions[i] != null) {
				result[i] = new EntityDefinitionRESTObject();
				result[i].fromDTO(definitions[i]);
			}
		}
		return result;
	}
}
