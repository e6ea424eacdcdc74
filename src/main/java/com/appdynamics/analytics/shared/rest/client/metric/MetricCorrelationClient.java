/*
 * Declares a two-step metric correlation exchange and the data carried each way. Metric and
 * MetricValue form the request: a metric with its ids, name, path and frequency plus a list of
 * time slices. Each slice holds count, current, min, max, sum, standard deviation, occurrences, a
 * start time in milliseconds, a value and a useRange flag. CorrelatedMetricResults and its two
 * member types form the reply and are filled through setters after default construction. The
 * String returned by correlateMetricsAsync is what getCorrelatedMetrics takes, so a caller polls
 * with it until the result is not null.
 */
package com.appdynamics.analytics.shared.rest.client.metric;

import java.util.List;
import java.util.Map;

/**
 * Finds the metrics whose time series correlate with a selected metric. Correlation runs
 * asynchronously: {@link #correlateMetricsAsync} starts it and returns an id, and
 * {@link #getCorrelatedMetrics} returns the results once ready.
 */
public interface MetricCorrelationClient {

    /**
     * @return the id of the started correlation
     */
    String correlateMetricsAsync(Metric selectedMetric, List<Metric> metrics);

    /**
     * @return the results, or null while the correlation is still running
     */
    CorrelatedMetricResults getCorrelatedMetrics(String guid);

    /**
     * A metric time series sent for correlation.
     */
    class Metric {

        private String frequency;
        /**
         * id is a long here but an int in CorrelatedMetricResultsMetric, whose range stops at
         * 2147483647.
         */
        private long id;
        private long appId;
        private String name;
        private String path;
        /**
         * Stored as passed, so later changes to the caller's list show through getValues.
         */
        private List<MetricValue> values;

        /**
         * Leaves the strings and values null and the ids 0; Metric has no setters, so only the
         * six-argument constructor fills it in code.
         */
        public Metric() {
        }

        public Metric(String frequency, long id, long appId, String name, String path, List<MetricValue> values) {
            this.frequency = frequency;
            this.id = id;
            this.appId = appId;
            this.name = name;
            this.path = path;
            this.values = values;
        }

        public String getFrequency() {
            return frequency;
        }

        public long getId() {
            return id;
        }

        public long getAppId() {
            return appId;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public List<MetricValue> getValues() {
            return values;
        }
    }

    /**
     * One time slice of a metric.
     */
    class MetricValue {

        /**
         * Every measure is a whole long, so a fractional average or deviation cannot be carried;
         * occurrences is the only int.
         */
        private long count;
        private long current;
        private long max;
        private long min;
        private int occurrences;
        private long standardDeviation;
        private long startTimeInMillis;
        private long sum;
        private boolean useRange;
        private long value;

        public MetricValue() {
        }

        /**
         * Arguments run count, current, max, min, occurrences, standardDeviation,
         * startTimeInMillis, sum, useRange, value; max precedes min, so swapping neighbouring
         * longs still compiles.
         */
        public MetricValue(long count, long current, long max, long min, int occurrences, long standardDeviation,
                           long startTimeInMillis, long sum, boolean useRange, long value) {
            this.count = count;
            this.current = current;
            this.max = max;
            this.min = min;
            this.occurrences = occurrences;
            this.standardDeviation = standardDeviation;
            this.startTimeInMillis = startTimeInMillis;
            this.sum = sum;
            this.useRange = useRange;
            this.value = value;
        }

        public long getCount() {
            return count;
        }

        public long getCurrent() {
            return current;
        }

        public long getMax() {
            return max;
        }

        public long getMin() {
            return min;
        }

        public int getOccurrences() {
            return occurrences;
        }

        public long getStandardDeviation() {
            return standardDeviation;
        }

        public long getStartTimeInMillis() {
            return startTimeInMillis;
        }

        /**
         * The only setter of the class: a slice's start time can be shifted after construction
         * while its measures stay fixed.
         */
        public void setStartTimeInMillis(long startTimeInMillis) {
            this.startTimeInMillis = startTimeInMillis;
        }

        public long getSum() {
            return sum;
        }

        public boolean isUseRange() {
            return useRange;
        }

        public long getValue() {
            return value;
        }
    }

    /**
     * The selected metric, the metrics correlated with it by rank, and the keywords that set the
     * correlated time ranges apart.
     */
    class CorrelatedMetricResults {

        private CorrelatedMetricResultsMetric metric;
        /**
         * A Map by itself keeps no order, so reading ranks in order means sorting the Integer keys
         * unless the stored implementation keeps them sorted.
         */
        private Map<Integer, CorrelatedMetricResultsMetric> correlated;
        private List<CorrelatedMetricResultsKeywords> keywords;

        public CorrelatedMetricResultsMetric getMetric() {
            return metric;
        }

        public void setMetric(CorrelatedMetricResultsMetric metric) {
            this.metric = metric;
        }

        public Map<Integer, CorrelatedMetricResultsMetric> getCorrelated() {
            return correlated;
        }

        public void setCorrelated(Map<Integer, CorrelatedMetricResultsMetric> correlated) {
            this.correlated = correlated;
        }

        public List<CorrelatedMetricResultsKeywords> getKeywords() {
            return keywords;
        }

        public void setKeywords(List<CorrelatedMetricResultsKeywords> keywords) {
            this.keywords = keywords;
        }
    }

    /**
     * A metric of the results: ts maps a date-time string to the value at that time.
     */
    class CorrelatedMetricResultsMetric {

        private String path;
        private int id;
        private long appId;
        private String name;
        /**
         * The getter and setter keep the underscore, so bean-style tools see a property named
         * pearson_corr.
         */
        private float pearson_corr;
        /**
         * Values are Integer, so a lookup of a missing time gives null, and values outside the int
         * range cannot appear even though MetricValue values are long.
         */
        private Map<String, Integer> ts;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getAppId() {
            return appId;
        }

        public void setAppId(long appId) {
            this.appId = appId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public float getPearson_corr() {
            return pearson_corr;
        }

        public void setPearson_corr(float pearson_corr) {
            this.pearson_corr = pearson_corr;
        }

        public Map<String, Integer> getTs() {
            return ts;
        }

        public void setTs(Map<String, Integer> ts) {
            this.ts = ts;
        }
    }

    /**
     * One keyword entry of the results: a String key with a float value, an int count and a float
     * diff, all set after default construction.
     */
    class CorrelatedMetricResultsKeywords {

        private String key;
        private float value;
        private int count;
        private float diff;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public float getDiff() {
            return diff;
        }

        public void setDiff(float diff) {
            this.diff = diff;
        }
    }
}
