/*
 * Enumerates the entity types for liveness: application, application component and component node.
 * Each constant carries a name string equal to its own constant name, returned by getName.
 */
package com.appdynamics.blitz.shared.op.dto.common;

/**
 * The entity types blitz keeps liveness for.
 */
public enum BlitzEntityType {
    APPLICATION("APPLICATION"),
    APPLICATION_COMPONENT("APPLICATION_COMPONENT"),
    APPLICATION_COMPONENT_NODE("APPLICATION_COMPONENT_NODE");

    private final String name;

    BlitzEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
