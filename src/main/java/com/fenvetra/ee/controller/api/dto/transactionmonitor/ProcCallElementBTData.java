/*
 * Counts, for one business transaction id, how many times a process call element ran for it and
 * how many milliseconds it took. The count is an int while the time is a long, so only the time
 * field can hold values beyond the int range; no average is derived here.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Time a process call element spent for one business transaction.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ProcCallElementBTData implements Serializable {
    private static final long serialVersionUID = 1L;

    private long btId;
    private int count;
    private long timeSpentInMilliSec;

    public long getBtId() {
        return btId;
    }

    public void setBtId(long btId) {
        this.btId = btId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTimeSpentInMilliSec() {
        return timeSpentInMilliSec;
    }

    public void setTimeSpentInMilliSec(long timeSpentInMilliSec) {
        this.timeSpentInMilliSec = timeSpentInMilliSec;
    }

}
