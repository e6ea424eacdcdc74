/*
 * Base type for per-field settings, tagged with a FieldConfigType.
 */
package com.appdynamics.analytics.log.shared.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FieldConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private FieldConfigType fieldConfigType;

    public FieldConfigType getFieldConfigType() {
        return fieldConfigType;
    }

    public void setFieldConfigType(FieldConfigType fieldConfigType) {
        this.fieldConfigType = fieldConfigType;
    }

    /**
     * Builds names from getFieldInfos in its order, so a subclass that overrides getFieldInfos
     * gets matching names here.
     */
    public List<String> getFieldNames() {
        List<String> fieldNames = new ArrayList<String>();
        for (FieldInfo fieldInfo : getFieldInfos()) {
            fieldNames.add(fieldInfo.getFieldName());
        }
        return fieldNames;
    }

    /**
     * @return the fields, with their types, that this configuration's own settings define
     */
    public List<FieldInfo> getFieldInfos() {
        // A fresh empty list each call, so field types that define no fields report none.
        return new ArrayList<FieldInfo>();
    }
}
