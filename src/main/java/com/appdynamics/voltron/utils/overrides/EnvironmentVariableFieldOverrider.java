package com.appdynamics.voltron.utils.overrides;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Replaces a field's value with the environment variable named by the field's path in upper case
 * with dots turned into underscores ("server.port" reads SERVER_PORT), when that variable is set.
 */
public class EnvironmentVariableFieldOverrider implements FieldOverrider {

    @Override
    public Object override(String path, Field field, Object value) {
        String variable = getenv(toVariableName(path));
        if (variable == null || !OverrideValues.isValueType(field.getType()) || field.getType().isArray()) {
            return value;
        }
        return OverrideValues.convert(path, field.getType(), variable);
    }

    static String toVariableName(String path) {
        return path.replace('.', '_').toUpperCase(Locale.ROOT);
    }

    String getenv(String name) {
        return System.getenv(name);
    }
}
