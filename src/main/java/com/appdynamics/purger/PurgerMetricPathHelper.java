/*
 * Builds pipe-separated purger metric paths and reports values under them through the agent
 * reporting helper. The three enums supply, through toString, the display text each path segment
 * uses. For a step named Delete, a path reads Purger|JMX Instance|Delete|Average Response Time.
 * reportARTCPMAndEPMMetrics reports one step run as three metrics, and reportSingleCustomMetric
 * reports one value under a path the caller gives.
 */
package com.appdynamics.purger;

import com.appdynamics.platform.logging.AgentReportingHelper;

public class PurgerMetricPathHelper
{

    //JMX timestamp update cache data
    public static final String TIMESTAMP_UPDATE_CACHE_SIZE = "Purger|JMX Instance|Timestamp Update Queue|Queue Size";
    public static final String TIMESTAMP_UPDATE_CACHE_OVERFLOW_COUNT = "Purger|JMX Instance|Timestamp Update Queue|Queue Overflow";

    public enum PurgerType
    {
        JMX_METRIC("JMX Metric"),
        JMX_INSTANCE("JMX Instance"),
        NODE("Node");

        private String value;

        PurgerType(String value)
        {
            this.value = value;
        }

        @Override
        public String toString()
        {
            return value;
        }
    }

    public enum MetricType
    {
        ART("Average Response Time"),
        CPM("Calls per Minute"),
        EPM("Errors per Minute"),
        INSTANCE_DELETED("Instances Deleted"),
        INSTANCE_SELECTED("Instances Selected"),
        MAPPING_DELETED("Mappings Deleted"),
        MAPPING_SELECTED("Mappings Selected"),
        METRIC_DELETED("Metrics Deleted"),
        METRIC_SELECTED("Metrics Selected"),
        TIER_SELECTED("Tiers Selected");

        private String value;

        MetricType(String value)
        {
            this.value = value;
        }

        @Override
        public String toString()
        {
            return value;
        }
    }

    public enum ValueType
    {
        COUNT("Count"),
        AVG("Average"),
        OBSERVED("Observed");

        private String value;

        ValueType(String value)
        {
            this.value = value;
        }

        @Override
        public String toString()
        {
            return value;
        }
    }

    public static String buildMetricPath(PurgerType purgerType, String stepName, MetricType metricType)
    {
        // Uses the enum toString text, not the constant name, so JMX_METRIC with CPM and step X
        // gives Purger|JMX Metric|X|Calls per Minute.
        return String.format("Purger|%s|%s|%s", purgerType.toString(), stepName, metricType.toString());
    }

    /**
     * startTime must be a System.currentTimeMillis value. ART gets the elapsed milliseconds, CPM
     * counts one call, and EPM adds the given error count, which may be zero.
     */
    public static void reportARTCPMAndEPMMetrics(PurgerType purgerType, long startTime, String stepName, int errors)
    {
        AgentReportingHelper.reportAverageMetric(buildMetricPath(purgerType, stepName, MetricType.ART), System.currentTimeMillis() - startTime);
        AgentReportingHelper.reportCountMetric(buildMetricPath(purgerType, stepName, MetricType.CPM), 1);
        AgentReportingHelper.reportCountMetric(buildMetricPath(purgerType, stepName, MetricType.EPM), errors);

    }

    public static void reportSingleCustomMetric(ValueType valueType, String metricPath, long value)
    {
        // COUNT reports a count and AVG an average. OBSERVED matches no case, so it gets only the
        // observed metric below, which every value type also receives.
        switch (valueType)
        {
            case COUNT:
                AgentReportingHelper.reportCountMetric(metricPath, value);
                break;
            case AVG:
                AgentReportingHelper.reportAverageMetric(metricPath, value);
        }
        AgentReportingHelper.reportObservedMetric(metricPath, value);
    }
}
