/*
 * Summarises a query's execution history by scanning the detail list on each call. Nothing is
 * cached, so every getter reflects the list as it is now.
 */
package com.appdynamics.analytics.scheduledquery;

import com.appdynamics.analytics.controller.dto.scheduledquery.QueryExecutionStatus;

import java.util.List;

import lombok.Data;

/**
 * Class representing query execution statistics.
 *
 */
@Data
public class QueryExecutionStatistics {
    List<QueryExecutionDetail> executionDetails;

    String accountName;

    String queryName;

    /**
     * Counts only FAILED entries. Statuses other than FAILED and SUCCESS fall into neither total.
     * A null detail list throws here.
     */
    public int getTotalFailures() {
        int count = 0;
        for (QueryExecutionDetail executionDetail : executionDetails) {
            if (executionDetail.getStatus() == QueryExecutionStatus.FAILED) {
                count++;
            }
        }
        return count;
    }

    public int getTotalSuccessfulExecutions() {
        int count = 0;
        for (QueryExecutionDetail executionDetail : executionDetails) {
            if (executionDetail.getStatus() == QueryExecutionStatus.SUCCESS) {
                count++;
            }
        }
        return count;
    }

    /**
     * Averages only runs with an end time, so unfinished runs do not skew it. For example,
     * finished runs of 100 ms and 300 ms give 200.0. With no finished runs the result is 0 rather
     * than NaN. Any run with an end time must also have a start time.
     */
    public double getAvgExecutionTimeInMillis() {
        int count = 0;
        double total = 0;
        for (QueryExecutionDetail executionDetail : executionDetails) {
            if (executionDetail.getActualEndTime() != null) {
                count++;
                total += executionDetail.getActualEndTime().getMillis() - executionDetail.getActualStartTime().getMillis();
            }
        }
        return count == 0 ? 0 : (total / ((double) count));
    }
}
