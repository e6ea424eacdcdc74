/*
 * Records a named lock and the start and end of a wait for it as two longs. Nothing checks that
 * the end is at or after the start or fixes a unit, so a duration is endTime minus startTime in
 * whatever unit the caller used.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * A lock a call element waited for, with the time range of the wait.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ContentionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String lockName;
    private long startTime;
    private long endTime;

    public String getLockName() {
        return lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

}
