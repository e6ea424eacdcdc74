package com.appdynamics.common.util.type;

/**
 * The type of a field value.
 */
public enum ValueType {
    UNKNOWN,
    STRING,
    NUMBER,
    BOOLEAN,
    TIMESTAMP,
    COUNT
}
