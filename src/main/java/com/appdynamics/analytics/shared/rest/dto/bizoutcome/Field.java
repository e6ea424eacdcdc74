/*
 * Describes one field that a Milestone carries: the from and to names, whether it is the key, its
 * type as a free string, and a physical name. Setters pass every value through unchecked, so
 * fieldType is not limited to any fixed set.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import java.io.Serializable;

public class Field implements Serializable {

    private static final long serialVersionUID = 1L;

    private String from;
    private String to;
    private boolean key;
    private String fieldType;
    private String physicalName;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public boolean isKey() {
        return key;
    }

    public void setKey(boolean key) {
        this.key = key;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getPhysicalName() {
        return physicalName;
    }

    public void setPhysicalName(String physicalName) {
        this.physicalName = physicalName;
    }
}
