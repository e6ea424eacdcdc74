/*
 * Holds one metric reading for the mobile API: id, value, sum, count and name, copied from the
 * controller's MetricViewData. Two static helpers apply the same copy to a whole map or array. A
 * null container stays null and a null entry stays null, so callers get the same shape as the
 * source.
 */
package com.appdynamics.mobileapp.dto.v5;

import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MetricViewDataV5 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long metricId;
    /**
     * Stored as float; above 16,777,216 a float can no longer step by one, so large values and
     * sums are approximate.
     */
    private float value;
    private float sum;
    private long count;
    private String name;

    public long getMetricId() {
        return metricId;
    }

    public float getValue() {
        return value;
    }

    public float getSum() {
        return sum;
    }

    public long getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public MetricViewDataV5() {
    }

    /**
     * Copies the matching values of the given MetricViewData.
     */
    public MetricViewDataV5(MetricViewData that) {
        this.metricId = that.getMetricId();
        this.value = that.getValue();
        this.sum = that.getSum();
        this.count = that.getCount();
        this.name = that.getName();
    }

    /**
     * @return a map with the same keys and each value copied, or null for null
     */
    public static Map<String, MetricViewDataV5> copyMetricsMap(Map<String, MetricViewData> metrics) {
        if (metrics == null) {
            return null;
        }
        // Presizing to the source size only avoids early resizing; the resulting HashMap does not
        // keep the source's key order, whatever map type was passed.
        Map<String, MetricViewDataV5> result = new HashMap<>(metrics.size());
        for (Map.Entry<String, MetricViewData> entry : metrics.entrySet()) {
            result.put(entry.getKey(), entry.getValue() == null ? null : new MetricViewDataV5(entry.getValue()));
        }
        return result;
    }

    /**
     * @return the values copied in the same order, or null for null
     */
    public static MetricViewDataV5[] convertArray(MetricViewData[] metrics) {
        if (metrics == null) {
            return null;
        }
        MetricViewDataV5[] result = new MetricViewDataV5[metrics.length];
        for (int i = 0; i < metrics.length; i++) {
            // Positions are kept: input [a, null, b] gives [copy of a, null, copy of b], never a
            // shorter array.
            result[i] = metrics[i] == null ? null : new MetricViewDataV5(metrics[i]);
        }
        return result;
    }
}
