package com.appdynamics.netviz.common.constants.metrics;

import com.appdynamics.netviz.api.dto.constants.metrics.NetVizMetricNames;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Helpers for the names of the network visibility metrics.
 */
public final class NetVizMetricsHelper {

    private static volatile Set<String> metricNames;

    private NetVizMetricsHelper() {
    }

    /**
     * Builds a metric path from a pattern, replacing {0} by the metric name. A pattern without a
     * placeholder is returned as it is.
     */
    public static String getMetricDisplayName(String pattern, String metricName) {
        return MessageFormat.format(pattern, metricName);
    }

    /**
     * Whether the metric (the last segment of a flows metric path) is one of the metrics reported
     * by the network agent, whose values can be cached; derived and unknown names are not.
     */
    public static boolean isCacheableMetric(String metricName) {
        return metricName != null && getMetricNames().contains(metricName);
    }

    private static Set<String> getMetricNames() {
        Set<String> names = metricNames;
        if (names == null) {
            names = new HashSet<>();
            for (Field field : NetVizMetricNames.class.getFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && field.getType() == String.class) {
                    try {
                        names.add((String) field.get(null));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("Cannot read metric name " + field.getName(), e);
                    }
                }
            }
            names = Collections.unmodifiableSet(names);
            metricNames = names;
        }
        return names;
    }
}
