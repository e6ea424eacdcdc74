/*
 * Serializable one-flag copy of PerformanceRequestStats telling whether request statistics exist;
 * the flag stays false unless the copy constructor sets it.
 */
package com.appdynamics.mobileapp.dto.v1;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceRequestStats;
import java.io.Serializable;

public class PerformanceRequestStatsV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean statsAvailable;

    public boolean isStatsAvailable() {
        return statsAvailable;
    }

    public PerformanceRequestStatsV1() {
    }

    /**
     * Copies the matching values of the given PerformanceRequestStats.
     */
    public PerformanceRequestStatsV1(PerformanceRequestStats that) {
        // A null source throws NullPointerException.
        this.statsAvailable = that.isStatsAvailable();
    }
}
