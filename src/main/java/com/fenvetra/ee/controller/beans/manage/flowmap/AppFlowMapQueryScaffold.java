/*
 * Describes a per-application working area used while component-level metric nodes are walked. The
 * methods above the output marker take a flow item identifier and get or add stats for that item;
 * the output methods expose the queries, stats and ids gathered. The account flow map service
 * creates one per application, hands it to the flow map service to fill, and then reads only the
 * queries and the two exit-stats maps.
 */
package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.apm.flowmap.api.BaselineQueryStatus;
import com.appdynamics.apm.flowmap.api.MetricWrapperForFlowMapQueries;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentCrossAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentExitStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentFederatedAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CrossAppFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAppFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The account service uses one instance per application and drops it after reading its output, so
 * state is never shared across apps there.
 */
public interface AppFlowMapQueryScaffold
{
    ApplicationComponentStats[] extractApplicationComponentStatsForSingleBackendOrTier(TransactionFlowItemIdentifier flowItemId);
    
    ApplicationComponentStats[] extractInboundApplicationComponentStatsForSingleTier(TransactionFlowItemIdentifier flowItemId);
    
    ApplicationComponentStats createIfAbsentAndGetComponentStats(TransactionFlowItemIdentifier flowItemId);

    CrossAppFlowMapAppEntry createIfAbsentAndGetCrossAppStats(TransactionFlowItemIdentifier flowItemId);

    Collection<ApplicationComponentExitStats> getOutboundComponentExitStats(TransactionFlowItemIdentifier flowItemId);

    FederatedAppFlowMapAppEntry createIfAbsentAndGetFederatedAppStats(TransactionFlowItemIdentifier flowItemId);

    void purgePerfDetailsNotRelatedToComponent(TransactionFlowItemIdentifier flowItemId, boolean isAppScope);
    
    
    //---------- OUTPUT METHODS
    

    ApplicationComponentStats[] extractApplicationComponentStats();

    Map<Long, List<MetricWrapperForFlowMapQueries>> getCrossAppMetricsToQuery();

    Collection<FederatedAppFlowMapAppEntry> extractFederatedAppStats(boolean unresolvedOnly);

    Collection<CrossAppFlowMapAppEntry> extractCrossAppStats();

    /**
     * Thread-task exit stats are copied into the app's exit list for every identifier, without the
     * component check applied to the other map.
     */
    Map<TransactionFlowItemIdentifier, Collection<ApplicationComponentExitStats>> getFlowItemIdVsThreadTaskExitStats();

    /**
     * The account service keeps only the entries whose identifier is a component identifier.
     */
    Map<TransactionFlowItemIdentifier, Collection<ApplicationComponentExitStats>> getFlowItemIdVsExitStats();

    /**
     * These queries are appended to the app's query list and run later, together with the rest,
     * for the requested time range.
     */
    List<MetricWrapperForFlowMapQueries> getMetricsToQuery();

    List<ApplicationComponentCrossAppExitCallStats> getCrossAppExitCallStats();

    BaselineQueryStatus getBaselineQueryStatus();

    List<ApplicationComponentFederatedAppExitCallStats> getFederatedAppExitCallStats();

    List<MetricWrapperForFlowMapQueries> getInboundMetrics();

    List<MetricWrapperForFlowMapQueries> getOutboundMetrics();

    List<Long> getBackendIds();

    List<Long> getComponentIds();

    Map<TransactionFlowItemIdentifier, ApplicationComponentStats> getCompIdVsComponentStats();

    Map<TransactionFlowItemIdentifier, FederatedAppFlowMapAppEntry> getAppIdVsFederatedAppStats();
}
