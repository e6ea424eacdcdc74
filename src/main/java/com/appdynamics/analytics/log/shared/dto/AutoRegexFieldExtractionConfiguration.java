/*
 * Settings for extracting fields from a source field with a regular expression plus a list of the
 * fields it yields.
 */
package com.appdynamics.analytics.log.shared.dto;

import java.util.List;

public class AutoRegexFieldExtractionConfiguration extends FieldExtractionConfiguration {

    private static final long serialVersionUID = 1L;

    private String source;
    private String regex;
    /**
     * The inherited getFieldInfos asks FieldExtractor rather than reading this list directly.
     */
    private List<FieldInfo> fields;

    public void setSource(String source) {
        this.source = source;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public void setFields(List<FieldInfo> fields) {
        this.fields = fields;
    }

    public String getSource() {
        return source;
    }

    public String getRegex() {
        return regex;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }
}
