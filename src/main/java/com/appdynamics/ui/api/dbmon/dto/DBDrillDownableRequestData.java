/*
 * Carries the backend ids and time range of a drill-down status request as a mutable bean filled
 * through setters.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Request for the drill-down status of backends.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBDrillDownableRequestData {

    /**
     * The setter stores the array reference without copying, so later changes to the caller's
     * array show through. Null is accepted.
     */
    private long[] backendIds;
    /**
     * timeRange is kept as an unparsed string.
     */
    private String timeRange;

    public DBDrillDownableRequestData() {
    }

    public long[] getBackendIds() {
        return backendIds;
    }

    public void setBackendIds(long[] backendIds) {
        this.backendIds = backendIds;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }
}
