package com.fenvetra.ee.controller.beans.events;

import java.util.Collections;
import java.util.Set;

/**
 * Names metrics of an application that live only for a short time, for the short lived metric
 * purger to collect.
 */
public class ShortLivedMetricEvent extends AEvent {

    private final Set<Long> metricIds;

    public ShortLivedMetricEvent(ApplicationMetricTreeEventType type, long accountId, long applicationId,
                                 Set<Long> metricIds) {
        super(type, accountId, applicationId);
        this.metricIds = metricIds == null ? Collections.<Long>emptySet() : metricIds;
    }

    public Set<Long> getMetricIds() {
        return metricIds;
    }

    @Override
    public String toString() {
        return super.toString() + ", metric ids: " + metricIds;
    }
}
