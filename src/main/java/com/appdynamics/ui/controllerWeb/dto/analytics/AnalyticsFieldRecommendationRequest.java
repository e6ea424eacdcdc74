/*
 * Mutable holder for one recommendation request, filled through setters. The offsets are not
 * checked here against the log text or against each other.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Request for a field name recommendation for a part of a log line (start and end offsets).
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsFieldRecommendationRequest {

    private String log;
    /**
     * The offsets are longs, so a caller indexing into the log String must narrow them to int.
     * Whether end is inclusive is not fixed by this class.
     */
    private long start;
    private long end;
    private String[] existingFields;

    public AnalyticsFieldRecommendationRequest() {
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String[] getExistingFields() {
        return existingFields;
    }

    public void setExistingFields(String[] existingFields) {
        this.existingFields = existingFields;
    }
}
