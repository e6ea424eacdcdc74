/*
 * Holds one flattened call path: its ordered exit-call steps, its performance stats and the id of
 * the business transaction it belongs to. BTSegmentExitStat creates instances through the
 * package-private constructor. That constructor assigns the given array and stats by reference,
 * and the accessors read and replace the same fields.
 */
package com.appdynamics.ui.api.apm.bt;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;

@UiCodeGen
@TSCodeGen(exclude = true)
public class BTCallPathStats {
    public PerformanceStats stats;
    public BTCallPathExitCallInfo[] pathNames;
    public long btId;

    @VisibleForTesting
    BTCallPathStats() {}

    BTCallPathStats(final BTCallPathExitCallInfo[] pathNames, final PerformanceStats stats, final long btId) {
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
