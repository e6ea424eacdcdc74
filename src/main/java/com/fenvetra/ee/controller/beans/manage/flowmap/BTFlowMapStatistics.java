package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.apm.flowmap.api.MetricWrapperForFlowMapQueries;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.fenvetra.ee.controller.api.dto.ExtraRequestStats;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAppBTFlowMapAppEntry;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;
import java.util.List;

/**
 * Statistics computations for the business transaction flow map.
 */
public interface BTFlowMapStatistics {
    /**
     * Computes extra request statistics from the given metric wrappers for one application
     * over the requested time range. Any failure reaches the caller as a
     * ServerException.
     */
    ExtraRequestStats getExtraRequestStats(List<MetricWrapperForFlowMapQueries> metricWrappers, long applicationId, TimeRangeSpecifier requestedTime) 
            throws ServerException;

    /**
     * Works out the derived flow map statistics for one business transaction from the performance
     * metrics supplied. It returns nothing, so the caller sees its results only through side
     * effects, such as changes to the performance details and the call graph stats passed in.
     * Baseline figures are involved only when returnBaselineData is true.
     */
    void computeDerivedBTFlowMapStatistics(ABusinessTransactionObject btObject,
                                                  BusinessTransactionObjectPerformanceDetails perfDetails,
                                                  BTComponentCallGraphStats btComponentCallGraphStats,
                                                  Collection<MetricProto.Metric> perfMetrics,
                                                  TimeRangeSpecifier requestedTime,
                                                  boolean returnBaselineData) throws ServerException;

    /**
     * Get the federated app entries from the given query scaffold
     * @param queryScaffold the query scaffold to search in for federated info
     * @return Collection of FederatedAppBTFlowMapAppEntry
     */
    Collection<FederatedAppBTFlowMapAppEntry> getFederatedAppBTFlowMapAppEntryDetails(BTFlowMapQueryScaffold queryScaffold);

    /**
     * Logging call graph metrics
     * @param btCallGraphStats BTComponentCallGraphStats entries
     * @param log StringBuilder
     * @param indent the identation
     * @param isFederated to know if federated app is involved in the call graph
     */
    void appendCallGraphToLog(BTComponentCallGraphStats btCallGraphStats, StringBuilder log, int indent, boolean isFederated);

    /**
     * The responsibility of this method is to go through the BTExitPointStats
         * data and reduce all the duplicate exit calls by combining them into a smaller
         * set of exit calls when they exit to the same technology, server or business transaction.
         *
         * @param exitPointStats The unoptimized BTExitPointStats that should be processed/refined
     * @return Reduced Collection of BTExitPointStats
     */
    Collection<BTExitPointStats> reduceBTExitPointStats(Collection<BTExitPointStats> exitPointStats);

  /**
   * Function to convert BTExitCallGraphStats to BTExitPointStats
   *
   * @param btExitToBTCallGraphStatList the call graph stats to convert
   * @return Collection<BTExitPointStats>
   */
  Collection<BTExitPointStats> convertBTExitCGSToBTExitPS(Collection<BTExitCallGraphStats> btExitToBTCallGraphStatList);
}
