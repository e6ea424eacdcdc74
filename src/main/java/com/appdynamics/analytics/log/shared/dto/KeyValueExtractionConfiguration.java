/*
 * Settings for splitting a source field into key-value pairs and mapping keys to typed fields.
 */
package com.appdynamics.analytics.log.shared.dto;

import java.util.Map;

public class KeyValueExtractionConfiguration extends FieldExtractionConfiguration {

    private static final long serialVersionUID = 1L;

    private String source;
    /**
     * The separators, splits and trim settings are typed Object, so any shape is accepted and
     * readers must check the type themselves.
     */
    private Object separators;
    private Object splits;
    private Object trim;
    /**
     * Maps each key found in the source to the field name and type it becomes; it is null until
     * set.
     */
    private Map<String, FieldInfo> keyToField;

    public void setSource(String source) {
        this.source = source;
    }

    public void setSeparators(Object separators) {
        this.separators = separators;
    }

    public void setSplits(Object splits) {
        this.splits = splits;
    }

    public void setTrim(Object trim) {
        this.trim = trim;
    }

    public void setKeyToField(Map<String, FieldInfo> keyToField) {
        this.keyToField = keyToField;
    }

    public String getSource() {
        return source;
    }

    public Object getSeparators() {
        return separators;
    }

    public Object getSplits() {
        return splits;
    }

    public Object getTrim() {
        return trim;
    }

    public Map<String, FieldInfo> getKeyToField() {
        return keyToField;
    }
}
