/*
 * Extraction settings with a source field, a regular expression and the single field it produces.
 */
package com.appdynamics.analytics.log.shared.dto;

public class ManualRegexFieldExtractionConfiguration extends FieldExtractionConfiguration {

    private static final long serialVersionUID = 1L;

    private String source;
    private String regex;
    /**
     * Only one FieldInfo is kept; the inherited getFieldInfos still goes through FieldExtractor.
     */
    private FieldInfo field;

    public void setSource(String source) {
        this.source = source;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public void setField(FieldInfo field) {
        this.field = field;
    }

    public String getSource() {
        return source;
    }

    public String getRegex() {
        return regex;
    }

    public FieldInfo getField() {
        return field;
    }
}
