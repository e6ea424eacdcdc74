/*
 * Describes removing one named field from log records.
 */
package com.appdynamics.analytics.log.shared.dto;

public class RemoveFieldConfiguration extends FieldConfiguration {

    private static final long serialVersionUID = 1L;

    /**
     * The inherited getFieldInfos stays empty, so this field is not reported as a defined field.
     */
    private String field;

    public String getField() {
        return field;
    }

    public RemoveFieldConfiguration() {
    }

    public RemoveFieldConfiguration(String field) {
        this.field = field;
    }
}
