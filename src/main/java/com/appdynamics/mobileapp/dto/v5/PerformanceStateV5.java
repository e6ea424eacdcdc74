package com.appdynamics.mobileapp.dto.v5;

import com.fenvetra.ee.controller.api.constants.PerformanceState;

/**
 * Health state as the mobile app API shows it; the constants mirror {@link PerformanceState}.
 */
public enum PerformanceStateV5 {
    UNDEFINED,
    NORMAL,
    UNKNOWN,
    WARNING,
    CRITICAL;

    /**
     * @return the state of the same name, or null for null
     */
    public static PerformanceStateV5 convert(PerformanceState state) {
        return state == null ? null : valueOf(state.name());
    }
}
