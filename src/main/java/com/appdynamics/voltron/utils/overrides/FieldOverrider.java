package com.appdynamics.voltron.utils.overrides;

import java.lang.reflect.Field;

/**
 * One override rule applied to every field of a configuration object. The path names the field
 * from the root object, its parts joined by dots (e.g. "server.port").
 */
public interface FieldOverrider {

    /**
     * Returns the value the field should hold: the given value when the rule does not apply.
     * Throws IllegalArgumentException when the value is not allowed.
     */
    Object override(String path, Field field, Object value);
}
