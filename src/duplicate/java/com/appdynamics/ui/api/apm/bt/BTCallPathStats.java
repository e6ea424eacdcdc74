/*
 * Holds one call path's PerformanceStats, the ordered BTCallPathExitCallInfo entries along that
 * path, and the id passed in from getBusinessTransactionObjectId; BTSegmentExitStat builds one for
 * each call path it finds. Fields are public and also exposed through accessor pairs, so both
 * forms read and write the same state.
 */
package com.appdynamics.ui.api.apm.bt;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;

@UiCodeGen
@TSCodeGen(exclude = true)
public class BTCallPathStats {

    public PerformanceStats stats;
    public BTCallPathExitCallInfo[] pathNames;
    public long btId;

    /**
     * Package-private, so only classes in this package can construct it; the array is stored by
     * reference, so later edits to it show through getPathNames.
     */
    BTCallPathStats(BTCallPathExitCallInfo[] pathNames, PerformanceStats stats, long btId) {
        this.pathNames = pathNames;
        this.stats = stats;
        this.btId = btId;
    }

    public PerformanceStats getStats() {
        return stats;
    }

    public void setStats(PerformanceStats stats) {
        this.stats = stats;
    }

    public BTCallPathExitCallInfo[] getPathNames() {
        return pathNames;
    }

    public void setPathNames(BTCallPathExitCallInfo[] pathNames) {
        this.pathNames = pathNames;
    }

    public long getBtId() {
        return btId;
    }

    public void setBtId(long btId) {
        this.btId = btId;
    }
}
