/*
 * Copies the entity id onto a new message and adds the type as its enum name only when it is
 * present; a null type leaves the field unset.
 */
package com.appdynamics.dis.events.utils;

import com.appdynamics.dis.events.metadata.EntityDefinition;

/**
 * Converts a controller entity definition to its DIS message.
 */
public final class EntityDefinitionConverter {

    private EntityDefinitionConverter() {
    }

    public static EntityDefinition map(com.fenvetra.ee.controller.api.dto.EntityDefinition entityDefinition) {
        EntityDefinition.Builder builder = EntityDefinition.newBuilder().setEntityId(entityDefinition.getEntityId());
        if (entityDefinition.getEntityType() != null) {
            builder.setEntityType(entityDefinition.getEntityType().name());
        }
        return builder.build();
    }
}
