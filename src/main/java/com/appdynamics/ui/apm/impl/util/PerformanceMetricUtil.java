package com.appdynamics.ui.apm.impl.util;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;

/**
 * Values derived from the performance statistics of an entity.
 */
public final class PerformanceMetricUtil {

    private PerformanceMetricUtil() {
    }

    /**
     * Errors as a percentage of calls; 0 for missing statistics or when there are no calls.
     */
    public static float getErrorPercentage(PerformanceStats stats) {
        return stats == null ? 0f : stats.getErrorPercentage();
    }
}
