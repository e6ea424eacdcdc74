/*
 * Value types that a FieldDefinition can declare through its fieldType.
 */
package com.appdynamics.analytics.controller.dto.mapping;

public enum FieldType {
    DOUBLE,
    FLOAT,
    LONG,
    DATE,
    STRING,
    INTEGER,
    OBJECT,
    BOOLEAN
}
