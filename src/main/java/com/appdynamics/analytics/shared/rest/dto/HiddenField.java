package com.appdynamics.analytics.shared.rest.dto;

import java.io.Serializable;

public class HiddenField implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldName;
    private String hiddenBy;

    public HiddenField() {
    }

    /**
     * @param hiddenBy who hid the field, or null to leave it to the event service
     */
    public HiddenField(String fieldName, String hiddenBy) {
        this.fieldName = fieldName;
        this.hiddenBy = hiddenBy;
    }

    public String getHiddenBy() {
        return hiddenBy;
    }

    public String getFieldName() {
        return fieldName;
    }
}
