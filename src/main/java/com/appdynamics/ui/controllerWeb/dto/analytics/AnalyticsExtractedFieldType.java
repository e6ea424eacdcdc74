/*
 * Maps each of three field types to a lowercase string; forValue looks a string up
 * case-insensitively, so "Number" yields NUMBER, and returns null for an unknown or null value,
 * while toValue gives the stored string back.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum AnalyticsExtractedFieldType {

    STRING("string"),
    NUMBER("number"),
    BOOLEAN("boolean");

    String type;

    AnalyticsExtractedFieldType(String type) {
        this.type = type;
    }

    public static AnalyticsExtractedFieldType forValue(String value) {
        for (AnalyticsExtractedFieldType dt : values()) {
            if (dt.type.equalsIgnoreCase(value)) {
                return dt;
            }
        }
        return null;
    }

    public String toValue() {
        return type;
    }
}
