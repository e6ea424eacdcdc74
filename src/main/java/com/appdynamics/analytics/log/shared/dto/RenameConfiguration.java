/*
 * Describes renaming a field from its current name to a new one.
 */
package com.appdynamics.analytics.log.shared.dto;

public class RenameConfiguration extends FieldConfiguration {

    private static final long serialVersionUID = 1L;

    private String field;
    /**
     * Neither name is reported by getFieldInfos, which stays the empty base list.
     */
    private String newField;

    public String getField() {
        return field;
    }

    public String getNewField() {
        return newField;
    }

    public RenameConfiguration() {
    }

    public RenameConfiguration(String field, String newField) {
        this.field = field;
        this.newField = newField;
    }
}
