/*
 * Describes adding one field with a fixed textual value and a declared value type to log records.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.common.util.type.ValueType;
import java.util.Collections;
import java.util.List;

public class AddFieldConfiguration extends FieldConfiguration {

    private static final long serialVersionUID = 1L;

    private String field;
    private String value;
    private ValueType valueType;

    public AddFieldConfiguration() {
    }

    public AddFieldConfiguration(String field, String value, ValueType valueType) {
        this.field = field;
        this.value = value;
        this.valueType = valueType;
    }

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }

    public ValueType getValueType() {
        return valueType;
    }

    @Override
    public List<FieldInfo> getFieldInfos() {
        // Reports the one field it adds with its declared type, so the inherited getFieldNames
        // returns just this field name; the list is fixed-size.
        return Collections.singletonList(new FieldInfo(field, valueType));
    }
}
