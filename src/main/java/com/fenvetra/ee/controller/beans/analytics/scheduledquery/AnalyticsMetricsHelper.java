/*
 * Builds the registration parameters for the single metric that one analytics query produces.
 * buildMetric fills in a Metric with fixed cluster rollup, hole handling and agent type, plus a
 * time rollup parsed from a string. buildMetricRegistrationParams then copies its fields into five
 * parallel arrays, where index i in every array describes the same metric.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.Metric;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyticsMetricsHelper {
    private static final Logger log = LoggerFactory.getLogger(AnalyticsMetricsHelper.class);

    /**
     * The list always holds exactly one metric here, so every array has length 1. The loop still
     * copies by index, so slot 0 of each array refers to the metric built for queryName.
     */
    public static MetricRegistrationParameters buildMetricRegistrationParams(String queryName, String metricTimeRollupType) {

        List<Metric> requestMetrics = new ArrayList<Metric>(1);
        Metric metric = buildMetric(queryName, metricTimeRollupType);
        requestMetrics.add(metric);

        int metricsCount = requestMetrics.size();
        String[] metricNames = new String[metricsCount];
        MetricTimeRollupType[] metricTimeRollupTypes = new MetricTimeRollupType[metricsCount];
        MetricClusterRollupType[] metricClusterRollupTypes = new MetricClusterRollupType[metricsCount];
        MetricHoleHandlingType[] metricHoleHandlingTypes = new MetricHoleHandlingType[metricsCount];
        AgentType[] agentTypes = new AgentType[metricsCount];

        for (int index = 0; index < metricsCount; index++) {
            Metric requestMetric = requestMetrics.get(index);

            // The fully qualified name goes into the name array, not the short query name.
            metricNames[index] = requestMetric.getFullyQualifiedName();
            metricTimeRollupTypes[index] = requestMetric.getTimeRollupType();
            metricClusterRollupTypes[index] = requestMetric.getClusterRollupType();
            metricHoleHandlingTypes[index] = requestMetric.getHoleHandlingType();
            agentTypes[index] = requestMetric.getAgentType();
        }

        return new MetricRegistrationParameters(metricNames, metricTimeRollupTypes, metricClusterRollupTypes,
                metricHoleHandlingTypes, agentTypes);
    }

    private static Metric buildMetric(String queryName, String metricTimeRollupType) {
        Metric metric = new Metric();
        // Example: the query name "slowCalls" gives the metric path "Analytics|slowCalls".
        String fullyQualifiedMetricName = "Analytics|" + queryName;
        metric.setFullyQualifiedName(fullyQualifiedMetricName);
        metric.setName(queryName);
        metric.setClusterRollupType(MetricClusterRollupType.INDIVIDUAL);
        metric.setHoleHandlingType(MetricHoleHandlingType.REGULAR_COUNTER);
        // Enum valueOf needs the exact constant name. Any other string throws
        // IllegalArgumentException, and null throws NullPointerException.
        metric.setTimeRollupType(MetricTimeRollupType.valueOf(metricTimeRollupType));
        metric.setAgentType(AgentType.APP_AGENT);

        return metric;
    }
}
