/*
 * Builds a zeroed cross-app exit stats record for a given flow item, taking its exit point type
 * from the name of the exit call type metric node. The cross-app metric handlers then register the
 * record's stats and baseline objects in the flow map query list.
 */
package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.metricbrowser.api.MetricNode;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentCrossAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentExitStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;

class CrossAppUtils {
    static ApplicationComponentExitStats createEmptyCrossAppStats(FlowMapService flowMapService, TransactionFlowItemIdentifier flowItemIdentifier,
                                                                  MetricNode exitCallTypeNode) {
        ApplicationComponentExitStats crossAppExitStats = new ApplicationComponentCrossAppExitCallStats();
        crossAppExitStats.setIdentifier(flowItemIdentifier);
        // Callers only pass type nodes whose names already resolved to an exit point call, since
        // unresolved names are skipped before any handler runs.
        TransactionExitPointCall exitType = flowMapService.getTransactionExitPointCall(exitCallTypeNode.getName());
        crossAppExitStats.setExitPointCall(exitType);
        // Stats and baseline must be distinct objects, because both are passed as separate targets
        // to the metric query list.
        PerformanceStats exitPerfStats = new PerformanceStats(0, 0, 0, 0, 0);
        crossAppExitStats.setStats(exitPerfStats);
        // baseline stats are left empty
        PerformanceStats baselineStats = new PerformanceStats(0, 0, 0, 0, 0);
        crossAppExitStats.setBaselineStats(baselineStats);
        return crossAppExitStats;
    }
}
