package com.appdynamics.analytics.log.shared.dynamic;

public class DslConfigurationV2 extends DslBaseConfiguration {

    private static final long serialVersionUID = 1L;

    private Object source;
    private boolean enabled;
    private Object duplicateTimestampCorrection;
    private Object fieldMasking;
    private Object removeFields;
    private Object timestampFilter;

    public Object getSource() {
        return source;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Object getDuplicateTimestampCorrection() {
        return duplicateTimestampCorrection;
    }

    public Object getFieldMasking() {
        return fieldMasking;
    }

    public Object getRemoveFields() {
        return removeFields;
    }

    public Object getTimestampFilter() {
        return timestampFilter;
    }
}
