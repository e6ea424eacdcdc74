package com.appdynamics.ui.eum.impl.web;

import com.appdynamics.ui.api.eum.web.WebPrimaryMetric;

/**
 * Converts between the primary metric choice of a browser application and the metric name stored
 * in its page configuration.
 */
public final class WebPrimaryMetricConverter {

    static final String END_USER_RESPONSE_TIME_NAME = "End User Response Time (ms)";
    static final String VISUALLY_COMPLETE_TIME_NAME = "Visually Complete Time (ms)";

    private WebPrimaryMetricConverter() {
    }

    /**
     * The stored metric name of the primary metric; null gives the end user response time name.
     */
    public static String toLongMetricName(WebPrimaryMetric primaryMetric) {
        return primaryMetric == WebPrimaryMetric.VISUALLY_COMPLETE_TIME ? VISUALLY_COMPLETE_TIME_NAME
                : END_USER_RESPONSE_TIME_NAME;
    }

    /**
     * The primary metric of a stored metric name; any name other than the visually complete time
     * name gives end user response time.
     */
    public static WebPrimaryMetric fromLongMetricName(String metricName) {
        return VISUALLY_COMPLETE_TIME_NAME.equals(metricName) ? WebPrimaryMetric.VISUALLY_COMPLETE_TIME
                : WebPrimaryMetric.END_USER_RESPONSE_TIME;
    }
}
