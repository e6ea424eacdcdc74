/*
 * Mutable holder for the inputs of a highlight request, filled through the no-argument constructor
 * and setters. Each list is stored by reference and stays null until set, so readers must check
 * before iterating.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.analytics.log.LogField;
import java.util.List;

/**
 * Request to apply extraction patterns to sample log messages and highlight the extracted fields.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsExtractedFieldHighlightRequest {

    /**
     * Kind of log source the patterns apply to, kept as free text with no check.
     */
    private String sourceType;
    /**
     * Patterns and messages are separate lists, and nothing here ties one to the other or compares
     * their sizes.
     */
    private List<String> patterns;
    private List<LogField> fields;
    private List<String> messages;

    public AnalyticsExtractedFieldHighlightRequest() {
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public List<String> getPatterns() {
        return patterns;
    }

    public void setPatterns(List<String> patterns) {
        this.patterns = patterns;
    }

    public List<LogField> getFields() {
        return fields;
    }

    public void setFields(List<LogField> fields) {
        this.fields = fields;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }
}
