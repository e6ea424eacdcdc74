/*
 * Holds constants shared by query code. The static block fills an immutable map with one entry per
 * FieldType constant, each mapped to its lower-cased name; for example, a constant FOO maps to
 * "foo". The private constructor prevents instances.
 */
package com.appdynamics.analytics.framework;

import com.appdynamics.analytics.controller.dto.mapping.FieldType;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public final class QueryConstants {

    /**
     * Lower case name of each field type, as used in event schemas.
     */
    public static final Map<FieldType, String> FIELD_TYPE_NAMES;

    static {
        ImmutableMap.Builder<FieldType, String> builder = ImmutableMap.builder();
        for (FieldType fieldType : FieldType.values()) {
            builder.put(fieldType, fieldType.name().toLowerCase());
        }
        FIELD_TYPE_NAMES = builder.build();
    }

    private QueryConstants() {
    }
}
