/*
 * Builds a two-way lookup between an entity enum and a DTO enum by pairing constants whose names
 * match exactly. generateEnumMaps must run first; until then both maps are empty and every
 * conversion throws IllegalArgumentException.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers;

import java.util.HashMap;
import java.util.Map;

public class EnumMapperHelper<E extends Enum<?>, D extends Enum<?>> {
    private Map<D, E> dtoTypeMapping = new HashMap<>();
    private Map<E, D> entityTypeMapping = new HashMap<>();

    public void generateEnumMaps(E[] entityValues, D[] dtoValues) {
        for (E entityType : entityValues) {
            // Throws IllegalStateException when an entity constant has no DTO constant of the same
            // name; pairs already put stay in both maps.
            D dtoType = findDtoTypeWithString(entityType.name(), dtoValues);
            dtoTypeMapping.put(dtoType, entityType);
            entityTypeMapping.put(entityType, dtoType);
        }
    }

    private D findDtoTypeWithString(String name, D[] dtoValues) {
        for (D type : dtoValues) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        throw new IllegalStateException(name + "has no corresponding dto enum value");
    }

    /**
     * A null argument, or a value never registered, finds no entry and is rejected.
     */
    public E convertToEntity(D type) {
        E result = dtoTypeMapping.get(type);
        if (result == null) {
            throw new IllegalArgumentException("Unknown dto enum type: " + type);
        }
        return result;
    }

    public D convertFromEntity(E type) {
        D result = entityTypeMapping.get(type);
        if (result == null) {
            throw new IllegalArgumentException("Unknown entity enum type: " + type);
        }
        return result;
    }
}
