/*
 * Collects the outcome of highlighting extracted fields in two lists: errors tied to a pattern,
 * and messages that each carry their own pattern matches. Callers fill both lists through the add
 * methods. toString renders the whole object as JSON with Jackson.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsExtractedFieldHighlightResponse {
    /**
     * Both lists start empty rather than null, so the add methods work on a fresh instance; the
     * getters hand out these live lists.
     */
    private List<AnalyticsExtractedFieldPatternError> patternErrors = new ArrayList<>();
    private List<AnalyticsExtractedFieldMessage> messages = new ArrayList<>();

    public AnalyticsExtractedFieldHighlightResponse() {
    }

    public List<AnalyticsExtractedFieldPatternError> getPatternErrors() {
        return patternErrors;
    }

    public void addPatternError(String pattern, String errorMessage) {
        AnalyticsExtractedFieldPatternError error = new AnalyticsExtractedFieldPatternError(pattern, errorMessage);
        patternErrors.add(error);
    }

    public List<AnalyticsExtractedFieldMessage> getMessages() {
        return messages;
    }

    public void addMessage(AnalyticsExtractedFieldMessage message) {
        messages.add(message);
    }

    @Override
    public String toString() {
        // A new ObjectMapper serializes the object through its public getters on each call; if
        // serialization throws, the exception's text is returned instead of JSON, so toString
        // never propagates the error.
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(this);
        } catch (Exception e) {
            return e.toString();
        }
    }

}
