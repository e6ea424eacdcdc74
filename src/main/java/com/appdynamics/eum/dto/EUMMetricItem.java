/*
 * Holds one metric record in two parts. The first is descriptive context strings plus an ordered
 * chain array, and the second is aggregated values: sum, count, max, min and a rollup type. Fields
 * are filled through chained with-methods and read or written by Jackson through the public
 * fields. Only withMetricChain copies its input; every other setter stores the value as given.
 */
package com.appdynamics.eum.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

/**
 * The JSON payload for a single metric item.
 * <ul>
 * <li>Media Type: application/vnd.appd.eum.metric.item</li>
 * </ul>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMMetricItem {

    /**
     * Media type identifiers used to label this payload when it is sent or received.
     */
    public static final String MEDIA_TYPE = "application/vnd.appd.eum.metric.item";
    public static final String MEDIA_TYPE_JSON = "application/vnd.appd.eum.metric.item+json";

    //version 2.0
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST = "application/vnd.appd.eum.metric.item+json;v=2.0";

    //metric type context
    public String metricType;

    public String metricSubType;

    public String metricApplicationName;

    public String metricPlatform;

    public String metricDisplayName;

    public String metricInformation;

    public String metricSubInformation;

    /**
     * withMetricChain stores a copy of the array, but because the field is public, direct
     * assignment keeps the caller's array instead.
     */
    public String[] metricChain;

    //metric value context
    public String metricName;

    /**
     * The value fields are primitive longs, so any of them missing from JSON becomes 0 and cannot
     * be told apart from a real zero.
     */
    public long sum;

    public long count;

    public long max;

    public long min;

    /**
     * The rollup type is a free-form string, and nothing here checks it against a fixed set of
     * values.
     */
    public String timeRollupType;

    //metric type context
    public EUMMetricItem withMetricType(String value) {
        this.metricType = value;
        return this;
    }

    public EUMMetricItem withMetricSubType(String value) {
        this.metricSubType = value;
        return this;
    }

    public EUMMetricItem withMetricApplicationName (String value) {
        this.metricApplicationName = value;
        return this;
    }

    public EUMMetricItem withMetricPlatform(String value) {
        this.metricPlatform = value;
        return this;
    }

    public EUMMetricItem withMetricDisplayName(String value) {
        this.metricDisplayName = value;
        return this;
    }

    public EUMMetricItem withMetricInformation(String value) {
        this.metricInformation = value;
        return this;
    }

    public EUMMetricItem withMetricSubInformation(String value) {
        this.metricSubInformation = value;
        return this;
    }

    public EUMMetricItem withMetricChain(String[] values) {
        // Copying keeps later edits to the caller's array out of this item. For example, setting
        // values[0] after the call leaves metricChain[0] unchanged.
        if(values != null) {
            this.metricChain = Arrays.copyOf(values, values.length);
        }
        else {
            // A null chain clears the field instead of throwing, unlike the array setters in
            // EUMApplicationConfiguration.
            this.metricChain = null;
        }

        return this;
    }

    //metric value context
    public EUMMetricItem withMetricName(String value) {
        this.metricName = value;
        return this;
    }

    /**
     * The value setters accept any long, and nothing checks that min is at most max or that count
     * fits sum.
     */
    public EUMMetricItem withSum(long sum) {
        this.sum = sum;
        return  this;
    }

    public EUMMetricItem withCount(long count) {
        this.count = count;
        return  this;
    }

    public EUMMetricItem withMax(long max) {
        this.max = max;
        return  this;
    }

    public EUMMetricItem withMin(long min) {
        this.min = min;
        return  this;
    }

    public EUMMetricItem withTimeRollupType(final String type) {
        this.timeRollupType = type;
        return this;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the chain's elements, because an array's own toString shows only
        // its type and identity hash.
        return "EUMMetricItem{" +
                "metricType='" + metricType + '\'' +
                ", metricSubType='" + metricSubType + '\'' +
                ", metricApplicationName='" + metricApplicationName + '\'' +
                ", metricPlatform='" + metricPlatform + '\'' +
                ", metricDisplayName='" + metricDisplayName + '\'' +
                ", metricInformation='" + metricInformation + '\'' +
                ", metricSubInformation='" + metricSubInformation + '\'' +
                ", metricChain=" + (metricChain == null ? "null" : Arrays.toString(metricChain)) +
                ", metricName='" + metricName + '\'' +
                ", sum=" + sum +
                ", count=" + count +
                ", max=" + max +
                ", min=" + min +
                ", timeRollupType='" + timeRollupType + '\'' +
                '}';
    }
}
