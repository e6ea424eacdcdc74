/*
 * Mutable holder for the outcome of one scheduled query run: its status, the time it was
 * scheduled, the times it actually started and ended, and an error text. Callers fill it through
 * setters.
 */
package com.appdynamics.analytics.scheduledquery;

import com.appdynamics.analytics.controller.dto.scheduledquery.QueryExecutionStatus;
import org.joda.time.DateTime;

public class QueryExecutionDetail {

    private QueryExecutionStatus status;
    /**
     * Joda DateTime values are stored as given; no ordering between start and end is checked.
     */
    private DateTime actualEndTime;
    private DateTime actualStartTime;
    private DateTime scheduledAt;
    private String error;

    public QueryExecutionStatus getStatus() {
        return status;
    }

    public void setStatus(QueryExecutionStatus status) {
        this.status = status;
    }

    public DateTime getActualEndTime() {
        return actualEndTime;
    }

    public void setActualEndTime(DateTime actualEndTime) {
        this.actualEndTime = actualEndTime;
    }

    public DateTime getActualStartTime() {
        return actualStartTime;
    }

    public void setActualStartTime(DateTime actualStartTime) {
        this.actualStartTime = actualStartTime;
    }

    public void setScheduledAt(DateTime scheduledAt) {
        this.scheduledAt = scheduledAt;
    }

    public void setError(String error) {
        this.error = error;
    }
}
