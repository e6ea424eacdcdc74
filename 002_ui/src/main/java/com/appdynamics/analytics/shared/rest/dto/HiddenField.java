package com.appdynamics.analytics.shared.rest.dto;

import java.io.Serializable;

public class HiddenField implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldName;

    public String getFieldName() {
        return fieldName;
    }
}
