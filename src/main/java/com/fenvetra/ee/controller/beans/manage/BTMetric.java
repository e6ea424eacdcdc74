/*
 * Immutable value pairing a business transaction id with one metric id, the metric's short name
 * and the metric type derived from that name at construction.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.fenvetra.ee.controller.api.dto.IMetricType;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.controller.entity.MetricTypeFactory;

/**
 * Represents a business transactions metric.
 *
 *
 */
public final class BTMetric {

    private final long btId;

    private final long metricId;

    private final IMetricType type;

    private final String metricShortName;

    public BTMetric(long btId, long metricId, String metricName) {
        this.btId = btId;
        this.metricId = metricId;
        // The short name is computed first because the type lookup on the next line takes it
        // rather than the full metric name.
        this.metricShortName = MetricEntity.getShortName(metricName);
        this.type = MetricTypeFactory.getTypeByMetricName(metricShortName);
    }

    public long getBtId() {
        return btId;
    }

    public long getMetricId() {
        return metricId;
    }

    public IMetricType getType() {
        return type;
    }

    public String getMetricShortName() {
        return metricShortName;
    }

}
