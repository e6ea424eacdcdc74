/*
 * Plain mutable data holder that describes one scheduled query and its run history: query text,
 * creator and creation time, whether runs are on, last outcome and duration, success and failure
 * totals, and linked metric ids.
 */
package com.appdynamics.analytics.controller.dto.scheduledquery;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class AnalyticsScheduledQueryReport {

    /**
     * The not-null rules here only take effect when a Bean Validation validator checks the object.
     */
    @NotNull
    private String queryName;
    private String queryDescription;
    private String rawQueryString;
    private String adqlQueryString;
    @NotNull
    private String eventType;
    private long queryCreationTime;
    private String createdBy;
    private boolean queryExecutionEnabled;
    private QueryExecutionStatus recentExecutionStatus;
    private long recentQueryExecutionDuration;
    private int totalSuccessCount;
    private int totalFailuresCount;
    private List<Long> metricIds;
}
