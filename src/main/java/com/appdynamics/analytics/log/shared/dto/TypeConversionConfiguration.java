/*
 * Describes converting one field to a value type, with an optional format. It reports that field,
 * under its target type, as the only field it yields.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.common.util.type.ValueType;
import java.util.Collections;
import java.util.List;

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

    @Override
    public List<FieldInfo> getFieldInfos() {
        // Reports exactly one field, the converted field under its target type. A null valueType
        // is passed on unchanged here.
        return Collections.singletonList(new FieldInfo(field, valueType));
    }

    /**
     * @return the format a TIMESTAMP value is written in, or null
     */
    public String getFormat() {
        return format;
    }
}
