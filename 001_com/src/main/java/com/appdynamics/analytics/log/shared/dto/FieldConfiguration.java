package com.appdynamics.analytics.log.shared.dto;

import java.io.Serializable;
import java.util.List;

public class FieldConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private FieldConfigType fieldConfigType;
    private List<String> fieldNames;
    private List<FieldInfo> fieldInfos;

    public FieldConfigType getFieldConfigType() {
        return fieldConfigType;
    }

    public void setFieldConfigType(FieldConfigType fieldConfigType) {
        this.fieldConfigType = fieldConfigType;
    }

    public List<String> getFieldNames() {
        return fieldNames;
    }

    public List<FieldInfo> getFieldInfos() {
        return fieldInfos;
    }
}
