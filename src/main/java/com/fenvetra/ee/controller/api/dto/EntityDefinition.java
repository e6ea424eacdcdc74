package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.EntityType;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class EntityDefinition extends APersistentObject implements IEntityDefinition
{
    private static final long serialVersionUID = 1L;

    private long entityId;
    private EntityType entityType;
    private String prettyToString;

    public static final EntityDefinition[] EMPTY_ARRAY = new EntityDefinition[0];

    public EntityDefinition()
    {
    }

    public EntityDefinition(EntityType entityType)
    {
        setEntityType(entityType);
    }

    public EntityDefinition(EntityType entityType, long entityId)
    {
        setEntityType(entityType);
        setEntityId(entityId);
    }

    /**
     * The hash used by equal entity definitions: type and id only.
     */
    public static int calculateHashCode(EntityType entityType, long entityId)
    {
        return 31 * (entityType == null ? 0 : entityType.hashCode()) + (int) (entityId ^ (entityId >>> 32));
    }

    /**
     * Two definitions are equal when type and id match; the display text does not count.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof EntityDefinition)) return false;
        EntityDefinition that = (EntityDefinition) o;
        return getEntityType() == that.getEntityType() && getEntityId() == that.getEntityId();
    }

    @Override
    public int hashCode()
    {
        return calculateHashCode(getEntityType(), getEntityId());
    }

    /**
     * "TYPE:id", unique per type and id, so it can serve as a key.
     */
    @Override
    public String toString()
    {
        return getEntityType() + ":" + getEntityId();
    }

    /**
     * The ids of the given definitions grouped by entity type. Types keep first-seen order and
     * ids keep array order; a null array gives an empty map.
     */
    public static Map<EntityType, Set<Long>> convertEntityDefinitionsToMap(EntityDefinition[] definitions)
    {
        Map<EntityType, Set<Long>> map = new LinkedHashMap<EntityType, Set<Long>>();
        if (definitions != null)
        {
            for (EntityDefinition definition : definitions)
            {
                if (definition == null)
                {
                    continue;
                }
                Set<Long> ids = map.get(definition.getEntityType());
                if (ids == null)
                {
                    ids = new LinkedHashSet<Long>();
                    map.put(definition.getEntityType(), ids);
                }
                ids.add(definition.getEntityId());
            }
        }
        return map;
    }

    public long getEntityId()
    {
        return entityId;
    }

    public void setEntityId(long entityId)
    {
        this.entityId = entityId;
    }

    public EntityType getEntityType()
    {
        return entityType;
    }

    public void setEntityType(EntityType entityType)
    {
        this.entityType = entityType;
    }

    public String getPrettyToString()
    {
        return prettyToString;
    }

    public void setPrettyToString(String prettyToString)
    {
        this.prettyToString = prettyToString;
    }
}
