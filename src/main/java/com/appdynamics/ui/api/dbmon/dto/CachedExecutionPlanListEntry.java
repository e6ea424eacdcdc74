/*
 * Plain holder for one cached plan row: a string plan id, a last-used time, an execution count and
 * an average elapsed time. Each stays null or zero until its setter is called, since only the
 * default constructor exists.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class CachedExecutionPlanListEntry {
    private String planId;
    private long lastUsedTimeInMilliSec;
    private long numExecutions;
    /**
     * A double, unlike the other numeric fields, so it can hold fractional values.
     */
    private double avgTimeElapsedInSec;

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public long getLastUsedTimeInMilliSec() {
        return lastUsedTimeInMilliSec;
    }

    public void setLastUsedTimeInMilliSec(long lastUsedTimeInMilliSec) {
        this.lastUsedTimeInMilliSec = lastUsedTimeInMilliSec;
    }

    public long getNumExecutions() {
        return numExecutions;
    }

    public void setNumExecutions(long numExecutions) {
        this.numExecutions = numExecutions;
    }

    public double getAvgTimeElapsedInSec() {
        return avgTimeElapsedInSec;
    }

    public void setAvgTimeElapsedInSec(double avgTimeElapsedInSec) {
        this.avgTimeElapsedInSec = avgTimeElapsedInSec;
    }
}
