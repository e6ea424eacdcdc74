/*
 * Holds one point of a metric series: an ISO 8601 time string parsed to epoch milliseconds, and
 * the value at that time.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import org.joda.time.DateTime;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsCorrelatedMetricResultsMetricTimeSlice {
    private Long timestamp;
    private Integer value;

    public AnalyticsCorrelatedMetricResultsMetricTimeSlice(String dateTime, Integer value) {
        // Joda's DateTime.parse throws IllegalArgumentException when the string is not a valid ISO
        // 8601 date-time.
        this.timestamp = DateTime.parse(dateTime).getMillis();
        this.value = value;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Integer getValue() {
        return value;
    }

}
