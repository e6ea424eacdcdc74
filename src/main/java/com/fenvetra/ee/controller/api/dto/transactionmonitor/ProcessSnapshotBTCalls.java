/*
 * Records, for one business transaction id, the number of calls, the total time and an average
 * response time, all as longs. The average is stored as set rather than computed from total time
 * and count, so nothing keeps the three in agreement.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Calls of one business transaction seen in a process snapshot.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ProcessSnapshotBTCalls implements Serializable {
    private static final long serialVersionUID = 1L;

    private long btID;
    private long count;
    private long totalTime;
    private long avgRespTime;

    public long getBtID() {
        return btID;
    }

    public void setBtID(long btID) {
        this.btID = btID;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public long getAvgRespTime() {
        return avgRespTime;
    }

    public void setAvgRespTime(long avgRespTime) {
        this.avgRespTime = avgRespTime;
    }

}
