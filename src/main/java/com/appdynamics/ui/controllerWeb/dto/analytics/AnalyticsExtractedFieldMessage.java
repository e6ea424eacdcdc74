/*
 * Holds one message text together with the pattern matches found in it; addPatternResult builds
 * each match record from its pattern, name and index range and appends it in call order.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsExtractedFieldMessage {
    private String message;
    private List<AnalyticsExtractedFieldPatternResult> patternResults;

    public AnalyticsExtractedFieldMessage(String message) {
        this.message = message;
        // Created here so addPatternResult can append without a null check; getPatternResults
        // returns this same list.
        this.patternResults = new ArrayList<>();
    }

    public void addPatternResult(String pattern, String name, int startIndex, int endIndex) {
        AnalyticsExtractedFieldPatternResult result = new AnalyticsExtractedFieldPatternResult(pattern, name, startIndex, endIndex);
        this.patternResults.add(result);
    }

    public String getMessage() {
        return message;
    }

    public List<AnalyticsExtractedFieldPatternResult> getPatternResults() {
        return patternResults;
    }
}
