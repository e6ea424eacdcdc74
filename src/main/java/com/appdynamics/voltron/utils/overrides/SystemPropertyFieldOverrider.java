package com.appdynamics.voltron.utils.overrides;

import java.lang.reflect.Field;

/**
 * Replaces a field's value with the system property named by the field's path, when that property
 * is set.
 */
public class SystemPropertyFieldOverrider implements FieldOverrider {

    @Override
    public Object override(String path, Field field, Object value) {
        String property = System.getProperty(path);
        if (property == null || !OverrideValues.isValueType(field.getType()) || field.getType().isArray()) {
            return value;
        }
        return OverrideValues.convert(path, field.getType(), property);
    }
}
