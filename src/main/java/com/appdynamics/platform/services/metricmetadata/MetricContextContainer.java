/*
 * A mutable holder that gathers the settings for one metric context: segment name, exit-path flag
 * and type, the entity it is aggregated at, counter name, time and aggregation rollup settings,
 * gap handling, account and a list of categories. Callers fill it through setters and pass it
 * whole, as MetricMetadataResource.createMetricContextIfNotExists takes it as its argument.
 */
package com.appdynamics.platform.services.metricmetadata;

import com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata;

import java.util.ArrayList;
import java.util.List;

public class MetricContextContainer {
    private String metricSegmentName;
    private boolean isExitPath;
    private String exitType;
    private String aggregatedAtId;
    private String aggregatedAtType;
    private String metricCounter;
    private MetricMetadata.RollupInfo timeRollupInfo;
    private MetricMetadata.RollupInfo aggregationRollupInfo;
    private MetricMetadata.MetricDataGapHandling metricDataGapHandling;
    private String accountId;
    /**
     * Starts as an empty list with room for two entries, so addCategory works without first
     * calling setCategories.
     */
    private List<String> categories = new ArrayList<>(2);

    public String getMetricSegmentName() {
        return metricSegmentName;
    }

    public void setMetricSegmentName(String metricSegmentName) {
        this.metricSegmentName = metricSegmentName;
    }

    public boolean isExitPath() {
        return isExitPath;
    }

    public void setIsExitPath(boolean isExitPath) {
        this.isExitPath = isExitPath;
    }

    public String getExitType() {
        return exitType;
    }

    public void setExitType(String exitType) {
        this.exitType = exitType;
    }

    public String getAggregatedAtId() {
        return aggregatedAtId;
    }

    public void setAggregatedAtId(String aggregatedAtId) {
        this.aggregatedAtId = aggregatedAtId;
    }

    public String getAggregatedAtType() {
        return aggregatedAtType;
    }

    public void setAggregatedAtType(String aggregatedAtType) {
        this.aggregatedAtType = aggregatedAtType;
    }

    public String getMetricCounter() {
        return metricCounter;
    }

    public void setMetricCounter(String metricCounter) {
        this.metricCounter = metricCounter;
    }

    public MetricMetadata.RollupInfo getTimeRollupInfo() {
        return timeRollupInfo;
    }

    public void setTimeRollupInfo(MetricMetadata.RollupInfo timeRollupInfo) {
        this.timeRollupInfo = timeRollupInfo;
    }

    public MetricMetadata.RollupInfo getAggregationRollupInfo() {
        return aggregationRollupInfo;
    }

    public void setAggregationRollupInfo(MetricMetadata.RollupInfo aggregationRollupInfo) {
        this.aggregationRollupInfo = aggregationRollupInfo;
    }

    public MetricMetadata.MetricDataGapHandling getMetricDataGapHandling() {
        return metricDataGapHandling;
    }

    public void setMetricDataGapHandling(MetricMetadata.MetricDataGapHandling metricDataGapHandling) {
        this.metricDataGapHandling = metricDataGapHandling;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes show up in this
     * container.
     */
    public List<String> getCategories() {
        return categories;
    }

    /**
     * Replaces the list with the caller's own instance. Passing null makes later addCategory calls
     * throw NullPointerException, and an unmodifiable list makes them throw
     * UnsupportedOperationException.
     */
    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void addCategory(String category) {
        categories.add(category);
    }

    @Override
    public String toString() {
        // Shows only segment name, exit flag and exit type, for example "orders : true : HTTP". A
        // null segment name prints as "null".
        return "" + metricSegmentName + " : " + isExitPath + " : " + exitType;
    }
}
