package com.appdynamics.analytics.log.shared.dto;

public class KeyValueExtractionConfiguration extends FieldExtractionConfiguration {

    private static final long serialVersionUID = 1L;

    private String source;
    private Object separators;
    private Object splits;
    private Object trim;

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
}
