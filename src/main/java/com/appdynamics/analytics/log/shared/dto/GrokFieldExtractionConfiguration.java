/*
 * Extraction settings holding a source field name and a grok pattern, both plain strings.
 */
package com.appdynamics.analytics.log.shared.dto;

public class GrokFieldExtractionConfiguration extends FieldExtractionConfiguration {

    private static final long serialVersionUID = 1L;

    /**
     * Both values are set through setters only, with no checks.
     */
    private String source;
    private String pattern;

    public void setSource(String source) {
        this.source = source;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getSource() {
        return source;
    }

    public String getPattern() {
        return pattern;
    }
}
