/*
 * Serializable one-flag copy of DashboardGraphData telling whether graph data exists; the
 * no-argument constructor leaves the flag false.
 */
package com.appdynamics.mobileapp.dto.v1;

import com.fenvetra.ee.controller.api.dto.DashboardGraphData;
import java.io.Serializable;

public class DashboardGraphDataV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean dataAvailable;

    public boolean isDataAvailable() {
        return dataAvailable;
    }

    public DashboardGraphDataV1() {
    }

    /**
     * Copies the matching values of the given DashboardGraphData.
     */
    public DashboardGraphDataV1(DashboardGraphData that) {
        // Throws NullPointerException when the source is null.
        this.dataAvailable = that.isDataAvailable();
    }
}
