package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.common.util.type.ValueType;

public class TypeConversionConfiguration extends FieldConfiguration {

    private static final long serialVersionUID = 1L;

    private String field;
    private ValueType valueType;
    private String format;

    public TypeConversionConfiguration() {
    }

    public TypeConversionConfiguration(String field, ValueType valueType, String format) {
        this.field = field;
        this.valueType = valueType;
        this.format = format;
    }

    public String getField() {
        return field;
    }

    public ValueType getValueType() {
        return valueType;
    }

    /**
     * @return the format a TIMESTAMP value is written in, or null
     */
    public String getFormat() {
        return format;
    }
}
