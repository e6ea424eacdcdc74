/*
 * Serializable pair of a field name and its value type.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.common.util.type.ValueType;
import java.io.Serializable;

/**
 * Declares no equals or hashCode, so two instances with equal contents count as different in sets
 * and maps.
 */
public class FieldInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private ValueType type;
    private String fieldName;

    public ValueType getType() {
        return type;
    }

    public String getFieldName() {
        return fieldName;
    }

    public FieldInfo() {
    }

    public FieldInfo(String fieldName, ValueType type) {
        this.fieldName = fieldName;
        this.type = type;
    }
}
