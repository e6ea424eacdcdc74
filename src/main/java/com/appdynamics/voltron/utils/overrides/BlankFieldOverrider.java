package com.appdynamics.voltron.utils.overrides;

import java.lang.reflect.Field;

/**
 * Treats a string field that holds only whitespace as not set: its value becomes null.
 */
public class BlankFieldOverrider implements FieldOverrider {

    @Override
    public Object override(String path, Field field, Object value) {
        if (value instanceof String && ((String) value).trim().isEmpty()) {
            return null;
        }
        return value;
    }
}
