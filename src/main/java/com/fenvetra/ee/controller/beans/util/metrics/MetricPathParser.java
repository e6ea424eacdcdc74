package com.fenvetra.ee.controller.beans.util.metrics;

import com.appdynamics.entity.liveness.api.AnchorMetric;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads entity ids out of metric paths.
 */
public final class MetricPathParser {

    /**
     * Group 1 is the tier id, 2 the JMX path, 3 the instance name and 4 the attribute.
     */
    private static final Pattern JMX_METRIC_NAME_PATTERN =
            Pattern.compile("^Server\\|Component:([0-9]+)\\|JMX\\|(.+):(.+)\\|(.+)$");

    /**
     * Group 1 is the business transaction id.
     */
    private static final Pattern BT_ID_PATTERN =
            Pattern.compile("^" + Pattern.quote(BusinessTransactionEntity.BT_METRIC_CATEGORY_PREFIX) + "([0-9]+)\\|");

    private static final String AGENT_AVAILABILITY_METRIC = "Agent|App|Availability";

    /**
     * Calls per minute of a business transaction on a tier: group 1 is the BT id, 2 the tier id.
     */
    private static final Pattern BT_CPM_PATTERN =
            Pattern.compile("^BTM\\|BTs\\|BT:([0-9]+)\\|Component:([0-9]+)\\|Calls per Minute$");

    /**
     * Errors per minute of an error: group 1 is the error's diagnostic data id.
     */
    private static final Pattern ADD_ERROR_EPM_PATTERN =
            Pattern.compile("^BTM\\|Application Diagnostic Data\\|Error:([0-9]+)\\|Errors per Minute$");

    private MetricPathParser() {
    }

    /**
     * @return a matcher over the name; call find() to know whether it is a JMX metric name
     */
    public static Matcher matchJmxMetricNamePattern(String metricName) {
        return JMX_METRIC_NAME_PATTERN.matcher(metricName);
    }

    /**
     * @return the business transaction id in a BT metric name, or -1 when there is none
     */
    public static long getBTIdFromMetricName(String metricName) {
        if (metricName == null) {
            return -1;
        }
        Matcher matcher = BT_ID_PATTERN.matcher(metricName);
        if (!matcher.find()) {
            return -1;
        }
        try {
            return Long.parseLong(matcher.group(1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * @return the anchor metric that the metric is, for the liveness of its entity: the agent
     * availability of the application, the calls per minute of a business transaction or the errors
     * per minute of an error; null for any other metric
     */
    public static AnchorMetric getAnchorMetric(long appId, long metricId, String metricName) {
        if (metricName == null) {
            return null;
        }
        if (AGENT_AVAILABILITY_METRIC.equals(metricName)) {
            return newAnchorMetric(appId, metricId, true);
        }
        Matcher btMatcher = BT_CPM_PATTERN.matcher(metricName);
        if (btMatcher.matches()) {
            AnchorMetric anchorMetric = newAnchorMetric(appId, metricId, true);
            anchorMetric.setTierId(Long.parseLong(btMatcher.group(2)));
            anchorMetric.setAnchoredEntity(new MemoryEfficientEntityDefinition(EntityType.BUSINESS_TRANSACTION,
                    Long.parseLong(btMatcher.group(1))));
            return anchorMetric;
        }
        Matcher errorMatcher = ADD_ERROR_EPM_PATTERN.matcher(metricName);
        if (errorMatcher.matches()) {
            AnchorMetric anchorMetric = newAnchorMetric(appId, metricId, false);
            anchorMetric.setAnchoredEntity(new MemoryEfficientEntityDefinition(EntityType.APPLICATION_DIAGNOSTIC_DATA,
                    Long.parseLong(errorMatcher.group(1))));
            return anchorMetric;
        }
        return null;
    }

    private static AnchorMetric newAnchorMetric(long appId, long metricId, boolean livenessDataNeeded) {
        AnchorMetric anchorMetric = new AnchorMetric();
        anchorMetric.setAppId(appId);
        anchorMetric.setMetricId(metricId);
        anchorMetric.setLivenessDataNeeded(livenessDataNeeded);
        return anchorMetric;
    }
}
