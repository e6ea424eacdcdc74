/*
 * Pairs a pattern with its failure text. It is built either empty, for filling through setters, or
 * in one step through the two-argument constructor, which stores both values unchecked.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * An extraction pattern that failed, with the reason.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsExtractedFieldPatternError {

    private String pattern;
    private String errorMessage;

    public AnalyticsExtractedFieldPatternError() {
    }

    /**
     * The pattern comes first and the message second; both may be null.
     */
    public AnalyticsExtractedFieldPatternError(String pattern, String errorMessage) {
        this.pattern = pattern;
        this.errorMessage = errorMessage;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
