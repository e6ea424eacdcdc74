package com.fenvetra.ee.controller.api.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class EntityTypeHelper
{
    /**
     * All entity types, indexed by ordinal.
     */
    private static final List<EntityType> ENTITY_TYPES = Collections.unmodifiableList(Arrays.asList(EntityType.values()));

    private EntityTypeHelper()
    {
    }

    public static List<EntityType> getEntityTypes()
    {
        return ENTITY_TYPES;
    }

    /**
     * @throws IllegalArgumentException when no entity type has this ordinal
     */
    public static EntityType fromOrdinal(int ordinal)
    {
        if (ordinal < 0 || ordinal >= ENTITY_TYPES.size())
        {
            throw new IllegalArgumentException("Invalid entity type ordinal: " + ordinal);
        }
        return ENTITY_TYPES.get(ordinal);
    }

    /**
     * @return the entity type of this name, or null for a null or empty name
     */
    public static EntityType toEntityTypeEnum(String name)
    {
        if (name == null || name.isEmpty())
        {
            return null;
        }
        return EntityType.valueOf(name);
    }

    /**
     * "APPLICATION_COMPONENT_NODE" becomes "Application Component Node".
     */
    public static String getDisplayName(EntityType type)
    {
        if (type == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String word : type.name().split("_"))
        {
            if (word.isEmpty())
            {
                continue;
            }
            if (sb.length() > 0)
            {
                sb.append(' ');
            }
            sb.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ENGLISH));
        }
        return sb.toString();
    }
}
