package com.appdynamics.modules.apm.topology.model;

/**
 * Type of a node; the constants have the names of the node types of the topology model.
 */
public enum NodeType {
    UNKNOWN,
    GLASSFISH_3X,
    ACTIVEMQ_5X;

    /**
     * The type stored under the given name: null for null, UNKNOWN for a name no constant has.
     */
    public static NodeType fromString(String name) {
        if (name == null) {
            return null;
        }
        for (NodeType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
