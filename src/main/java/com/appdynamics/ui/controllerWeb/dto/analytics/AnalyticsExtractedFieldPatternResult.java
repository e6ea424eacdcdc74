/*
 * Holds one pattern match: the pattern, the name given to it, and the start and end indexes of the
 * match; all four are set once in the constructor, have no setters and are only read through
 * getters.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsExtractedFieldPatternResult {
    private String pattern;
    private String name;
    private int startIndex;
    private int endIndex;

    public AnalyticsExtractedFieldPatternResult(String pattern, String name, int startIndex, int endIndex) {
        this.pattern = pattern;
        this.name = name;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public String getPattern() {
        return pattern;
    }

    public String getName() {
        return name;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
