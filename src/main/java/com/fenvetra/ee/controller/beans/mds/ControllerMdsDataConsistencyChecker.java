/*
 * Runs the account, topology, RBAC and infra-core consistency checkers as one check and reports
 * its duration, call count and error count as metrics. The constructor builds all four checkers
 * from the same upgrade configuration, the infra-core one through a factory. checkConsistency
 * calls them in a fixed order and returns true only if every one of them returns true.
 */
package com.fenvetra.ee.controller.beans.mds;

import com.appdynamics.controller.aip.infra.core.consistency.InfraCoreConsistencyCheckerFactory;
import com.appdynamics.controller.mds.auth.consistency.AccountConsistencyChecker;
import com.appdynamics.controller.mds.base.consistency.ConsistencyChecker;
import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;
import com.appdynamics.controller.mds.rbac.consistency.RbacConsistencyChecker;
import com.appdynamics.controller.mds.topology.consistency.TopologyConsistencyChecker;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.google.inject.Inject;

/**
 * <p>Composite controller-mds data consistency checker.</p>
 *
 */
public class ControllerMdsDataConsistencyChecker implements ConsistencyChecker
{
    /** the consistency checker for the accounts in the MDS database. */
    private AccountConsistencyChecker accountConsistencyChecker;
    /** the consistency checker for the topology in the MDS database. */
    private TopologyConsistencyChecker topologyConsistencyChecker;
    /** the consistency checker for the RBAC in the MDS database. */
    private RbacConsistencyChecker rbacConsistencyChecker;
    /** the consistency checker for the infra-core in the MDS database. */
    private ConsistencyChecker infraCoreConsistencyChecker;

    /**
     * Metric paths written through AgentReportingHelper: the response-time and calls-per-minute
     * paths only after all four checkers finish without a RuntimeException, and the
     * errors-per-minute path only when one is thrown.
     */
    private static final String MDS_CONSISTENCY_CHECKER_ART_METRIC_PATH = "MDS|Consistency Checker|Overall|Average Response Time";
    private static final String MDS_CONSISTENCY_CHECKER_CPM_METRIC_PATH = "MDS|Consistency Checker|Overall|Calls per Minute";
    private static final String MDS_CONSISTENCY_CHECKER_EPM_METRIC_PATH = "MDS|Consistency Checker|Overall|Errors per Minute";

    @Inject
    public ControllerMdsDataConsistencyChecker(BridgeUpgradeConfiguration bridgeUpgradeConfiguration,
                                               InfraCoreConsistencyCheckerFactory infraCoreConsistencyCheckerFactory)
    {
        this.accountConsistencyChecker = new AccountConsistencyChecker(bridgeUpgradeConfiguration);
        this.topologyConsistencyChecker = new TopologyConsistencyChecker(bridgeUpgradeConfiguration);
        this.rbacConsistencyChecker = new RbacConsistencyChecker(bridgeUpgradeConfiguration);
        this.infraCoreConsistencyChecker = infraCoreConsistencyCheckerFactory.create(bridgeUpgradeConfiguration);
    }

    @Override
    public boolean checkConsistency() {

        // Wall-clock start for the average response time, so the reported time covers all four
        // checks together.
        long startTime = System.currentTimeMillis();

        try {
            boolean consistencyResult = true;
            // Compound &= on booleans does not short-circuit, so every checker still runs after an
            // earlier one returns false; results false, true, true, true leave the result false
            // but all four checks run.
            consistencyResult &= this.accountConsistencyChecker.checkConsistency();
            consistencyResult &= this.topologyConsistencyChecker.checkConsistency();
            consistencyResult &= this.rbacConsistencyChecker.checkConsistency();
            consistencyResult &= this.infraCoreConsistencyChecker.checkConsistency();

            long timeSpent = System.currentTimeMillis() - startTime;
            AgentReportingHelper.reportAverageMetric(MDS_CONSISTENCY_CHECKER_ART_METRIC_PATH, timeSpent);
            AgentReportingHelper.reportCountMetric(MDS_CONSISTENCY_CHECKER_CPM_METRIC_PATH,1L);

            return consistencyResult;
        } catch (RuntimeException e){
            // A RuntimeException from any checker skips the remaining checkers and the timing
            // metrics; one error count is reported and the same exception is rethrown to the
            // caller.
            AgentReportingHelper.reportCountMetric(MDS_CONSISTENCY_CHECKER_EPM_METRIC_PATH,1L);
            throw e;
        }
    }
}
