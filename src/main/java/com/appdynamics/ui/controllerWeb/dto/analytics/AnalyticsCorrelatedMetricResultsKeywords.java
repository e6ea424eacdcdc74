/*
 * Copies one keyword entry of a correlation result from the client type into a read-only form for
 * the UI.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics;

import com.appdynamics.analytics.shared.rest.client.metric.MetricCorrelationClient;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsCorrelatedMetricResultsKeywords {
    private int count;
    private float diff;
    private float value;
    private String key;

    /**
     * Reads the four values once, and with no setters they cannot change afterward; a null
     * argument throws NullPointerException.
     */
    public AnalyticsCorrelatedMetricResultsKeywords(MetricCorrelationClient.CorrelatedMetricResultsKeywords keywords) {
        this.count = keywords.getCount();
        this.diff = keywords.getDiff();
        this.value = keywords.getValue();
        this.key = keywords.getKey();
    }

    public int getCount() {
        return count;
    }

    public float getDiff() {
        return diff;
    }

    public float getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
