/*
 * Serializable holder for a log string, two long values named start and end, and a list of field
 * names already present. Values come only from the four-argument constructor and are read back
 * through getters; the no-argument constructor leaves the string and list null and both longs 0.
 */
package com.appdynamics.analytics.shared.rest.dto.log;

import java.io.Serializable;
import java.util.List;

public class LogFieldNameRecommendationEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String log;
    private long start;
    private long end;
    private List<String> existingFields;

    public LogFieldNameRecommendationEntity() {
    }

    public LogFieldNameRecommendationEntity(String log, long start, long end, List<String> existingFields) {
        this.log = log;
        this.start = start;
        this.end = end;
        this.existingFields = existingFields;
    }

    public String getLog() {
        return log;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /**
     * Returns the same list the constructor received, so later changes made through either
     * reference are seen by both.
     */
    public List<String> getExistingFields() {
        return existingFields;
    }
}
