package com.appdynamics.eum.dis.core.metadata.convert;

import com.fenvetra.ee.controller.api.constants.EntityType;

/**
 * Converts between the controller entity types and the entity types of the DIS messages.
 */
public final class EntityTypeConvertHelper {

    private EntityTypeConvertHelper() {
    }

    /**
     * @throws IllegalArgumentException for an entity type DIS has no counterpart of
     */
    public static com.appdynamics.dis.metrics.EntityType convert(EntityType entityType) {
        switch (entityType) {
            case APPLICATION:
                return com.appdynamics.dis.metrics.EntityType.APP;
            case APPLICATION_COMPONENT:
                return com.appdynamics.dis.metrics.EntityType.TIER;
            case APPLICATION_COMPONENT_NODE:
                return com.appdynamics.dis.metrics.EntityType.NODE;
            case MACHINE_INSTANCE:
                return com.appdynamics.dis.metrics.EntityType.MACHINE;
            case MOBILE_APPLICATION:
                return com.appdynamics.dis.metrics.EntityType.MOBILE_APP;
            default:
                throw new IllegalArgumentException("No DIS entity type for " + entityType);
        }
    }

    /**
     * @throws IllegalArgumentException for an entity type the controller has no counterpart of
     */
    public static EntityType convert(com.appdynamics.dis.metrics.EntityType entityType) {
        switch (entityType) {
            case APP:
                return EntityType.APPLICATION;
            case TIER:
                return EntityType.APPLICATION_COMPONENT;
            case NODE:
                return EntityType.APPLICATION_COMPONENT_NODE;
            case MACHINE:
                return EntityType.MACHINE_INSTANCE;
            case MOBILE_APP:
                return EntityType.MOBILE_APPLICATION;
            default:
                throw new IllegalArgumentException("No controller entity type for " + entityType);
        }
    }
}
