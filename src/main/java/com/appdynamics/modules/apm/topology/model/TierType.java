package com.appdynamics.modules.apm.topology.model;

/**
 * Type of a tier; the constants have the names of the tier types of the topology model.
 */
public enum TierType {
    UNKNOWN,
    APPLICATION_SERVER,
    DOT_NET_APPLICATION_SERVER,
    PHP_APPLICATION_SERVER,
    NODE_JS_SERVER,
    PYTHON_SERVER,
    RUBY_SERVER,
    NATIVE_APP_AGENT,
    C_PLUS_PLUS_SDK,
    C_PLUS_PLUS_DYNAMIC,
    NATIVE_WEB_SERVER,
    GOLANG_SDK,
    WMB_AGENT,
    DATABASE_SERVER;

    /**
     * The type stored under the given name: null for null, UNKNOWN for a name no constant has.
     */
    public static TierType fromString(String name) {
        if (name == null) {
            return null;
        }
        for (TierType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
