/*
 * Turns an aggregated call graph for one BT into flow-map statistics per component and per exit
 * call, plus a summary with capture-request stats and incident state.
 * computeDerivedBTFlowMapStatistics starts a depth-first walk: calculateBTComponentStats hands
 * each exit call to calculateBTExitPointStats and each thread task to calculateBTThreadTaskStats,
 * and those call back into calculateBTComponentStats for the called component. Every step of the
 * walk adds to two maps keyed by flow item identifier: component stats, and the exit stats owned
 * by each caller. A shared call-path list grows and shrinks with the recursion and is used only to
 * build error log messages. Other methods query extra request metrics, build federated app
 * entries, convert and filter exit stats, and print call graphs for logs.
 */
package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.appdynamics.apm.flowmap.api.MetricWrapperForFlowMapQueries;
import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.MetricQueryManagerTestBean;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.ExtraRequestStats;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ATransactionFlowNodePerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCrossAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCrossAppExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTFederatedAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTFederatedAppExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTThreadTaskCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CaptureRequestStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAppBTFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionStats;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.agent.bt.ExtraRequestMetricType;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.CaptureRequestMetricType;
import com.fenvetra.ee.controller.entity.MetricEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BTFlowMapStatisticsImpl implements BTFlowMapStatistics
{
    private static final Logger log = LoggerFactory.getLogger(BTFlowMapStatisticsImpl.class);
    /**
     * One indent level in the call-graph log text. appendTabs repeats it once per level.
     */
    private static final String TAB_SIZE = "    ";
    /**
     * Joins the elements of a call path in error logs, giving text such as "Component A => Exit
     * Call B => ".
     */
    private static final String CALL_PATH_SEPARATOR = " => ";
    private final IncidentQueryService incidentMgr;
    private final FlowMapService flowMapService;
    private final CrossAppFlowMapService crossAppFlowMapService;
    private final MetricQueryServiceAdapter metricQueryServiceAdapter;

    /**
     * All four collaborators are injected. The incident service is used only for the BT's
     * severity, and the metric adapter only for capture-request and extra-request metric queries.
     */
    @Inject
    BTFlowMapStatisticsImpl(FlowMapService flowMapService, CrossAppFlowMapService crossAppFlowMapService,
                                   MetricQueryServiceAdapter metricQueryServiceAdapter,
                                   IncidentQueryService incidentMgr) {
        this.flowMapService = flowMapService;
        this.crossAppFlowMapService = crossAppFlowMapService;
        this.metricQueryServiceAdapter = metricQueryServiceAdapter;
        this.incidentMgr = incidentMgr;
    }

    /**
     * This method computes and aggregates BT Flow map Statistics
     *
     * @param bt BusinessTransactionObject for which statistics are to be computed
     * @param details BusinessTransactionObjectPerformanceDetails, this object is populated with the stats details
     * @param cummulativeCallGraph BTComponentCallGraphStats object containing BT metrics details
     * @param captureRequestMetrics Collection of Capture Request Metrics
     * @param range TimeRangeSpecifier
     * @param snapshotFlow when set, entries without calls are kept and the BT is counted as a single call
     *
     * @throws ServerException
     */
    @Override
    public void computeDerivedBTFlowMapStatistics(ABusinessTransactionObject bt, BusinessTransactionObjectPerformanceDetails details,
                                                  BTComponentCallGraphStats cummulativeCallGraph, Collection<MetricProto.Metric> captureRequestMetrics,
                                                  TimeRangeSpecifier range, boolean snapshotFlow) throws ServerException
    {
        // The graph is printed before the null check; appendCallGraphToLog returns at once for a
        // null graph, so a null input just logs the header.
        if (log.isDebugEnabled())
        {
            StringBuilder logMessage = new StringBuilder("Call graph after reducing per transaction :\n");
            appendCallGraphToLog(cummulativeCallGraph, logMessage, 0, true);
            log.debug(logMessage.toString());
        }
        // With no call graph, nothing is written to details.
        if (cummulativeCallGraph == null)
        {
            return;
        }
        BusinessTransactionObjectPerformanceSummary summary = new BusinessTransactionObjectPerformanceSummary();
        summary.setBusinessTransactionObjectId(bt.getId());
        PerformanceStats summaryPerfstats = cummulativeCallGraph.getStats();
        summary.setStats(summaryPerfstats);
        // The summary's capture-request stats come from an application-level metric query over the
        // same time range, not from the call graph.
        summary.setCaptureRequestStats(getCaptureRequestStats(captureRequestMetrics, range, bt.getApplicationId()));
        Set<Long> btSet = new HashSet<Long>();
        btSet.add(bt.getId());
        // The incident query takes a set of BT ids; here it holds only this BT, and the returned
        // map is read back by that id.
        Map<Long, SeveritySummary> btVsSeveritySummary = incidentMgr.getSeverityLevelForAffectedEntities(range.getTimeRange(),
                EntityType.BUSINESS_TRANSACTION, btSet);
        // Falls back to NORMAL when the incident query returns no entry for this BT.
        setBTSummaryState(summary, btVsSeveritySummary);
        Map<TransactionFlowItemIdentifier, BTComponentStats> compIdVsStats = new HashMap<TransactionFlowItemIdentifier, BTComponentStats>();
        Map<TransactionFlowItemIdentifier, Collection<BTExitPointStats>> compIdVsExitStats = new HashMap<TransactionFlowItemIdentifier, Collection<BTExitPointStats>>();
        // Snapshot mode counts the BT as one call, so calls-per-transaction equals the raw call
        // count. Otherwise, for a graph with 200 calls, an exit made 50 times gets 50 / 200 =
        // 0.25.
        float noOfBTCalls = snapshotFlow ? 1 : cummulativeCallGraph.getStats().getNumberOfCalls().getValue();
        // The walk starts at the root as synchronous, with no undefined-ART exit in its path and
        // an empty call path.
        calculateBTComponentStats(cummulativeCallGraph, compIdVsStats, compIdVsExitStats, true, false,
                snapshotFlow, new LinkedList<ATransactionFlowNodePerformanceStats>());

        // Cross-app downstream metrics go into the same two maps before the loop below, so
        // downstream entries also get error percentages and calls per transaction. Snapshot flows
        // skip this step.
        if (crossAppFlowMapService.shouldResolveCrossAppCallsForCurrentAccount() && !snapshotFlow)
        {
            crossAppFlowMapService.fetchAsyncDownstreamAppBTMetrics(bt.getId(), bt.getApplicationId(),
                    false, compIdVsStats, compIdVsExitStats, range);
        }
        Collection<BTComponentStats> btCompStats = compIdVsStats.values();
        details.setComponentStats(btCompStats);
        // Derived values are computed only after the whole walk, because the counts keep growing
        // while shared components and exits are revisited.
        for (BTComponentStats btCompStat : btCompStats)
        {
            Collection<BTExitPointStats> exitStats = compIdVsExitStats.get(btCompStat.getIdentifier());
            // Relies on every key in the component map having an exit collection.
            // createIfAbsentAndGetComponentStats is given both maps, and it runs before any exit
            // lookup.
            for (BTExitPointStats exitStat : exitStats)
            {
                setErrorsPercentageAndCallsPerTransaction(exitStat.getSynchStats(), noOfBTCalls);
                setErrorsPercentageAndCallsPerTransaction(exitStat.getAsynchStats(), noOfBTCalls);
            }
            btCompStat.setExitPointStats(exitStats);
            setErrorsPercentageAndCallsPerTransaction(btCompStat.getSynchStats(), noOfBTCalls);
            setErrorsPercentageAndCallsPerTransaction(btCompStat.getAsynchStats(), noOfBTCalls);
        }

        // The root is missing from the map when it was skipped for having no calls while managed
        // and not in snapshot mode. In that case no start component is marked.
        BTComponentStats startComponentStats = compIdVsStats.get(cummulativeCallGraph.getIdentifier());
        if (startComponentStats != null)
        {
            startComponentStats.setStartComponent(true);
        }
        if (log.isDebugEnabled())
        {
            log.debug(details.toString());
        }
    }

    /**
     * Copies the BT's incident severity onto the summary. When there is none, it stores NORMAL and
     * an empty severity summary so the summary never holds a null one.
     */
    private static void setBTSummaryState(BusinessTransactionObjectPerformanceSummary summary, Map<Long, SeveritySummary> btVsSeveritySummary)
    {
        SeveritySummary severitySummary = btVsSeveritySummary.get(summary.getBusinessTransactionObjectId());
        if (severitySummary == null)
        {
            summary.setOverallPerformanceState(PerformanceState.NORMAL);
            summary.setIncidentSeveritySummary(new SeveritySummary());
        }
        else
        {
            summary.setOverallPerformanceState(severitySummary.getPerformanceState());
            summary.setIncidentSeveritySummary(severitySummary);
        }
    }

    /**
     * Queries a rollup of the given capture-request metric ids for one application and folds each
     * returned data point into one stats object.
     */
    private CaptureRequestStats getCaptureRequestStats(Collection<MetricProto.Metric> captureRequestMetrics, TimeRangeSpecifier range,
                                                       Long applicationId) throws ServerException
    {
        // The result map is keyed by application id, so only the array for this application is
        // read.
        MetricData[] metricsPerfStateData = metricQueryServiceAdapter.getMetricDataInternalRollup(EntityType.APPLICATION,
                    new long[] {applicationId}, AEntity.getProtoIds(captureRequestMetrics), range, true).get(applicationId);
        CaptureRequestStats stats = new CaptureRequestStats();
        for (MetricData data : metricsPerfStateData)
        {
            setCaptureRequestStatsValue(stats, data);
        }
        return stats;
    }

    /**
     * Returns whether the metric's short name matched a capture-request metric type. Unmatched
     * metrics leave the stats as they are.
     */
    private boolean setCaptureRequestStatsValue(CaptureRequestStats stats, MetricData metricData)
    {
        CaptureRequestMetricType type = CaptureRequestMetricType.getTypeByMetricName(MetricEntity.getShortName(metricData.getMetricName()));
        if (type != null)
        {
            type.setValueOnCaptureRequestStatsForType(metricData, stats, true);
            return true;
        }
        return false;
    }

    /**
     * Adds one component's call-graph stats to its entry in the synchronous or asynchronous
     * bucket, then walks its exits and thread tasks. Time spent in exits is then taken out of the
     * component's own time consumed per transaction. isUndefinedARTExitCallInPath is inherited
     * from the caller and, once true, stays true for the whole subtree below.
     */
    private void calculateBTComponentStats(BTComponentCallGraphStats compCallGraph,
                                           Map<TransactionFlowItemIdentifier, BTComponentStats> compIdVsStats,
                                           Map<TransactionFlowItemIdentifier, Collection<BTExitPointStats>> compIdVsExitStats,
                                           boolean isSynch, boolean isUndefinedARTExitCallInPath,
                                           boolean snapshotFlow, LinkedList<ATransactionFlowNodePerformanceStats> callPath)
    {
        if (compCallGraph == null)
        {
            return;
        }
        TransactionFlowItemIdentifier componentId = compCallGraph.getIdentifier();
        boolean isManaged = compCallGraph.isManaged();
        PerformanceStats compCallGraphPerfStats = compCallGraph.getStats();
        // Outside snapshot mode, a managed component with no calls is dropped with its whole
        // subtree. Unmanaged components are kept even with zero calls.
        if (!snapshotFlow)
        {
            if ((compCallGraphPerfStats.getNumberOfCalls().getValue() <= 0) && isManaged)
            {
                return;
            }
        }
        // Pushed only after the early returns, so the removeLast at the end always matches this
        // push.
        callPath.addLast(compCallGraph);

        // Creates the component entry and its empty exit collection if needed. getBTExitStats
        // depends on that collection existing before any exit of this component is recorded.
        BTComponentStats componentStats = flowMapService.createIfAbsentAndGetComponentStats(componentId, compIdVsStats, compIdVsExitStats);
        // The same component can be reached both synchronously and asynchronously, so the caller's
        // mode picks which bucket these stats go into.
        TransactionStats compTransactionStats;
        if (isSynch)
        {
            compTransactionStats = componentStats.getSynchStats();
        }
        else
        {
            compTransactionStats = componentStats.getAsynchStats();
        }
        flowMapService.addToTransactionStats(compTransactionStats, compCallGraphPerfStats, isUndefinedARTExitCallInPath);

        /**
         *  exitCallsTotalART is the sum of the positive average response times of the counted exit calls;
         *  it is subtracted from the time consumed by the component itself.
         */
        float exitCallsTotalART = 0;
        // Under an undefined-ART path the zero-call filter and the ART sum are both bypassed, so
        // every exit is recursed into but none adds to the total.
        for (BTExitCallGraphStats exitStats : compCallGraph.getExitCallStats())
        {
            if (!isUndefinedARTExitCallInPath)
            {
                PerformanceStats exitPerfStats = exitStats.getStats();
                // Zero-call exits of a managed component are skipped entirely, both from the total
                // and from the recursion.
                if (!snapshotFlow && exitPerfStats.getNumberOfCalls().getValue() <= 0 && (isManaged))
                {
                    continue;
                }
                // Negative or zero ARTs are left out of the sum. For example, exits with ARTs 30,
                // -1 and 50 give a total of 80.
                float exitCallART = exitPerfStats.getAverageResponseTime().getValue();
                if (exitCallART > 0)
                {
                    exitCallsTotalART += exitCallART;
                }
            }
            calculateBTExitPointStats(exitStats, componentId, compIdVsStats, compIdVsExitStats, false, isManaged,
                    isUndefinedARTExitCallInPath, snapshotFlow, callPath);
        }
        // Thread tasks are attributed to this component's asynchronous stats. The same zero-call
        // filter applies, but it does not depend on the undefined-ART flag.
        for (BTThreadTaskCallGraphStats threadTaskStats : compCallGraph.getThreadTaskStats())
        {
            PerformanceStats threadTaskPerfStats = threadTaskStats.getStats();
            if (!snapshotFlow && ((threadTaskPerfStats.getNumberOfCalls().getValue() <= 0) && (isManaged)))
            {
                continue;
            }
            calculateBTThreadTaskStats(threadTaskStats, compCallGraph, compIdVsStats, compIdVsExitStats,
                    isUndefinedARTExitCallInPath, snapshotFlow, callPath);
        }
        // If the exits appear to take longer than the component, the subtraction is capped at the
        // component's own ART. For example, a component ART of 120 with exits totalling 80
        // subtracts 80, while exits totalling 150 subtract only 120 and log an error.
        if (compCallGraphPerfStats.getAverageResponseTime().getValue() < exitCallsTotalART)
        {
            logCompCallGraphComputationProblem(compCallGraph, callPath);
            // Under an undefined-ART path the total is 0, so neither branch changes the time
            // consumed.
            if (!isUndefinedARTExitCallInPath)
            {
                compTransactionStats.subtractFromTimeConsumedPerTransaction(compCallGraphPerfStats.getAverageResponseTime().getValue());
            }
        }
        else
        {
            compTransactionStats.subtractFromTimeConsumedPerTransaction(exitCallsTotalART);
        }
        // Restores the call path for the caller; every return after the push passes through this
        // line.
        callPath.removeLast();
    }

    /**
     * Records one exit call on the caller's exit entry, then follows it to the called component if
     * the graph has one. Exits reached through a thread task are always stored as asynchronous.
     * The undefined-ART flag can only turn on here, and it is passed down to the called
     * component's subtree.
     */
    private void calculateBTExitPointStats(BTExitCallGraphStats exitCallGraph,
                                           TransactionFlowItemIdentifier callerComponentId,
                                           Map<TransactionFlowItemIdentifier, BTComponentStats> compIdVsStats,
                                           Map<TransactionFlowItemIdentifier, Collection<BTExitPointStats>> compIdVsExitStats,
                                           boolean isThreadTask, boolean isCallerComponentManaged, boolean isUndefinedARTExitCallInPath,
                                           boolean snapshotFlow, LinkedList<ATransactionFlowNodePerformanceStats> callPath)
    {
        BTComponentCallGraphStats toComponentCallGraph = exitCallGraph.getComponentStats();
        // Finds or creates the caller's exit entry, so repeated visits to the same exit call from
        // one component add up in a single entry.
        BTExitPointStats exitStats = getBTExitStats(callerComponentId, exitCallGraph, compIdVsExitStats);
        callPath.addLast(exitCallGraph);
        // A synchronous exit made from a thread task still counts as asynchronous.
        boolean isSync = !isThreadTask && exitCallGraph.getExitPointCall().isSynchronous();
        TransactionStats exitTransactionStats;
        if (isSync)
        {
            exitTransactionStats = exitStats.getSynchStats();
        }
        else
        {
            exitTransactionStats = exitStats.getAsynchStats();
        }
        PerformanceStats exitCallGraphPerfStats = exitCallGraph.getStats();
        // The flag turns on when a managed caller's exit has no defined ART or a negative one, and
        // stays on once any ancestor has set it.
        isUndefinedARTExitCallInPath = isUndefinedARTExitCallInPath || ((!exitCallGraphPerfStats.isArtDefined() ||
                (exitCallGraphPerfStats.getAverageResponseTime().getValue() < 0)) && isCallerComponentManaged);
        // With no called component in the graph, the exit is a leaf. An entry for the called item
        // is still created so the flow map has a node to point at, and the exit is marked
        // cumulative.
        if (toComponentCallGraph == null)
        {
            flowMapService.createIfAbsentAndGetComponentStats(exitStats.getCalledItemIdentifier(), compIdVsStats, compIdVsExitStats);
            exitStats.setCummulative(true);
            flowMapService.addToTransactionStats(exitTransactionStats, exitCallGraphPerfStats, isUndefinedARTExitCallInPath);
        }
        else
        {
            // Uses the exit's own synchronous flag rather than isSync, so an exit from a thread
            // task can still take part in the time subtraction below.
            boolean isExitCallSynch = exitCallGraph.getExitPointCall().isSynchronous();
            flowMapService.addToTransactionStats(exitTransactionStats, exitCallGraphPerfStats, isUndefinedARTExitCallInPath);
            PerformanceStats calledCompPerfStats = toComponentCallGraph.getStats();
            boolean isCalledComponentManaged = toComponentCallGraph.isManaged();
            // The exit's stats are already added before this check, so an exit to a managed
            // component with no calls is still counted, but the component's subtree is not walked.
            if (!snapshotFlow)
            {
                if ((calledCompPerfStats.getNumberOfCalls().getValue() <= 0) && isCalledComponentManaged)
                {
                    // Pops the exit before the early return so the shared call path stays
                    // balanced.
                    callPath.removeLast();
                    return;
                }
            }
            // Only a synchronous call between two managed components with defined ARTs has the
            // called component's time taken out of the exit. What is left approximates the time
            // spent on the call itself.
            if (isExitCallSynch && isCallerComponentManaged &&
                    isCalledComponentManaged && !isUndefinedARTExitCallInPath)
            {
                // For example, an exit ART of 100 and a called-component ART of 70 subtract 70,
                // leaving 30. If the component reported 130, only 100 is subtracted and an error
                // is logged.
                if (exitCallGraphPerfStats.getAverageResponseTime().getValue() < calledCompPerfStats.getAverageResponseTime().getValue())
                {
                    logExitCallGraphComputationProblem(exitCallGraph, callPath, toComponentCallGraph);
                    exitTransactionStats.subtractFromTimeConsumedPerTransaction(exitCallGraphPerfStats.getAverageResponseTime().getValue());
                }
                else
                {
                    exitTransactionStats.subtractFromTimeConsumedPerTransaction(calledCompPerfStats.getAverageResponseTime().getValue());
                }
            }
            // The called component is always recorded under its synchronous stats, whatever kind
            // the exit itself is.
            calculateBTComponentStats(toComponentCallGraph, compIdVsStats, compIdVsExitStats, true, isUndefinedARTExitCallInPath, snapshotFlow,
                    callPath);
        }
        callPath.removeLast();
    }

    /**
     * Looks up an existing exit entry of the caller by called item and exit point call. If there
     * is none, it creates one whose class matches the exit graph's kind: cross-app, federated or
     * plain.
     */
    private BTExitPointStats getBTExitStats(TransactionFlowItemIdentifier callerComponentId, BTExitCallGraphStats exitCallGraph,
                                             Map<TransactionFlowItemIdentifier, Collection<BTExitPointStats>> compIdVsExitStats)
    {
        // The caller's collection must already exist; the calculate methods create it through
        // createIfAbsentAndGetComponentStats before any exit of that caller is reached.
        Collection<BTExitPointStats> compExitsStats = compIdVsExitStats.get(callerComponentId);
        TransactionFlowItemIdentifier calledComponent = exitCallGraph.getIdentifier();
        TransactionExitPointCall exitPointCall = exitCallGraph.getExitPointCall();
        BTExitPointStats exitStats = BTExitPointStats.getStats(calledComponent, exitPointCall, compExitsStats);
        if (exitStats == null)
        {
            // Cross-app and federated entries also keep the target app name and view permission;
            // federated ones also keep the external controller host and port.
            if (exitCallGraph instanceof BTCrossAppExitCallStats)
            {
                BTCrossAppExitPointStats tmpStats = new BTCrossAppExitPointStats();
                tmpStats.setAppName(((BTCrossAppExitCallStats) exitCallGraph).getAppName());
                tmpStats.setCurrentUserCanViewAppDetails(((BTCrossAppExitCallStats) exitCallGraph).isCurrentUserCanViewAppDetails());
                exitStats =  tmpStats;
            }
            else if (exitCallGraph instanceof BTFederatedAppExitCallStats)
            {
                BTFederatedAppExitCallStats exitCallStats =  (BTFederatedAppExitCallStats)exitCallGraph;
                BTFederatedAppExitPointStats tmpExitPointStats = new BTFederatedAppExitPointStats();
                tmpExitPointStats.setAppName(exitCallStats.getAppName());
                tmpExitPointStats.setCurrentUserCanViewAppDetails(exitCallStats.isCurrentUserCanViewAppDetails());
                tmpExitPointStats.setExternalControllerHostname(exitCallStats.getExternalControllerHostname());
                tmpExitPointStats.setExternalControllerPort(exitCallStats.getExternalControllerPort());
                exitStats = tmpExitPointStats;
            }
            else
            {
                exitStats = new BTExitPointStats();
            }
            exitStats.setIncomingExitCall(exitCallGraph.isIncomingExitCall());
            exitStats.setCalledItemIdentifier(exitCallGraph.getIdentifier());
            exitStats.setExitPointCall(exitPointCall);
            // Asynchronous exit points are marked cumulative; synchronous ones start out
            // non-cumulative, and a leaf exit sets the flag again later.
            exitStats.setCummulative(!exitPointCall.isSynchronous());
            // Both buckets are created because the same exit entry may be reached both
            // synchronously and through thread tasks.
            exitStats.setSynchStats(new TransactionStats());
            exitStats.setAsynchStats(new TransactionStats());
            // New entries are added to the caller's collection here, so later lookups for the same
            // call find them.
            compExitsStats.add(exitStats);
        }
        return exitStats;
    }

    /**
     * Adds a thread task's stats to the calling component's asynchronous bucket and walks the
     * task's exits and nested thread tasks under that same component. No element is pushed onto
     * the call path for the thread task itself.
     */
    private void calculateBTThreadTaskStats(BTThreadTaskCallGraphStats threadTaskCallGraph,
                                            BTComponentCallGraphStats callerComponentGraph,
                                            Map<TransactionFlowItemIdentifier, BTComponentStats> compIdVsStats,
                                            Map<TransactionFlowItemIdentifier, Collection<BTExitPointStats>> compIdVsExitStats,
                                            boolean isUndefinedARTExitCallInPath, boolean snapshotFlow,
                                            LinkedList<ATransactionFlowNodePerformanceStats> callPath)
    {
        if (threadTaskCallGraph == null)
        {
            return;
        }
        TransactionFlowItemIdentifier callerComponentId = callerComponentGraph.getIdentifier();
        // Ensures the caller's entry and exit collection exist before getBTExitStats looks them
        // up, even when the thread task is reached first.
        BTComponentStats componentStats = flowMapService.createIfAbsentAndGetComponentStats(callerComponentId, compIdVsStats, compIdVsExitStats);
        TransactionFlowItemIdentifier componentId = callerComponentGraph.getIdentifier();
        boolean isManaged = callerComponentGraph.isManaged();
        TransactionStats compTransactionStats = componentStats.getAsynchStats();
        PerformanceStats threadTaskCallGraphPerfStats = threadTaskCallGraph.getStats();
        flowMapService.addToTransactionStats(compTransactionStats, threadTaskCallGraphPerfStats, isUndefinedARTExitCallInPath);
        float exitCallsTotalART = 0;
        // Uses the same exit filtering and positive-ART summing as component processing, but the
        // zero-call check uses the caller component's managed flag.
        for (BTExitCallGraphStats exitStats : threadTaskCallGraph.getExitCallStats())
        {
            if (!isUndefinedARTExitCallInPath)
            {
                PerformanceStats exitPerfStats = exitStats.getStats();
                if (!snapshotFlow && ((exitPerfStats.getNumberOfCalls().getValue() <= 0) && (isManaged)))
                {
                    continue;
                }
                float exitCallART = exitPerfStats.getAverageResponseTime().getValue();
                if (exitCallART > 0)
                {
                    exitCallsTotalART += exitCallART;
                }
            }
            // The thread-task flag makes every exit recorded here asynchronous on the caller's
            // exit entry.
            calculateBTExitPointStats(exitStats, componentId, compIdVsStats, compIdVsExitStats, true,
                    isManaged, isUndefinedARTExitCallInPath, snapshotFlow, callPath);
        }
        PerformanceStats compCallGraphPerfStats = callerComponentGraph.getStats();
        // Nested thread tasks are attributed to the same caller component, not to this thread
        // task.
        for (BTThreadTaskCallGraphStats threadTaskStats : threadTaskCallGraph.getThreadTaskStats())
        {
            calculateBTThreadTaskStats(threadTaskStats, callerComponentGraph, compIdVsStats, compIdVsExitStats,
                    isUndefinedARTExitCallInPath, snapshotFlow, callPath);
        }
        // The cap is the caller component's ART, not the thread task's own ART. The subtraction
        // uses the two-argument form with true, unlike component processing.
        if (compCallGraphPerfStats.getAverageResponseTime().getValue() < exitCallsTotalART)
        {
            logCompCallGraphComputationProblem(callerComponentGraph, callPath);
            if (!isUndefinedARTExitCallInPath)
            {
                compTransactionStats.subtractFromTimeConsumedPerTransaction(compCallGraphPerfStats.getAverageResponseTime().getValue(), true);
            }
        }
        else
        {
            compTransactionStats.subtractFromTimeConsumedPerTransaction(exitCallsTotalART, true);
        }
    }

    /**
     * Queries a rollup of the listed metrics for one application (or the test bean when test data
     * mode is on) and folds each result into one ExtraRequestStats.
     */
    @Override
    public ExtraRequestStats getExtraRequestStats(List<MetricWrapperForFlowMapQueries> infos, long applicationId,
            TimeRangeSpecifier range) throws ServerException
    {
        MetricData[] metricsPerfStateData;
        // Test data mode reads from a test bean instead of the metric service. The arguments are
        // the same apart from one extra true flag.
        if (MetricQueryManagerTestBean.isTestDataModeEnabled())
        {
            metricsPerfStateData = new MetricQueryManagerTestBean().getMetricDataInternal(EntityType.APPLICATION,
                        new long[] {applicationId}, MetricWrapperForFlowMapQueries.getMetricIds(infos), range, true, true).get(applicationId);
        }
        else
        {
            metricsPerfStateData = metricQueryServiceAdapter.getMetricDataInternalRollup(EntityType.APPLICATION,
                new long[] {applicationId}, MetricWrapperForFlowMapQueries.getMetricIds(infos), range, true).get(applicationId);
        }
        ExtraRequestStats stats = new ExtraRequestStats();
        // Each returned data point is paired with the entry of infos at the same index, so the
        // query must return results in the order of the ids it was given. Each entry's type must
        // be an ExtraRequestMetricType.
        int i = 0;
        for (MetricData data : metricsPerfStateData)
        {
            ((ExtraRequestMetricType) infos.get(i).type).setStats(data, stats, true);
            i++;
        }
        return stats;
    }

    /**
     * This API returns a collection of FederatedAppBTFlowMapAppEntry DTOs which are required to represent the
     * details of the external exit calls stats made to the Federated Apps from the given ATransactionFlowNodePerformanceStats
     * @param queryScaffold
     * @return Collection<FederatedAppBTFlowMapAppEntry>
     */
    @Override
    public Collection<FederatedAppBTFlowMapAppEntry> getFederatedAppBTFlowMapAppEntryDetails(BTFlowMapQueryScaffold queryScaffold)
    {
        // Calls per transaction for federated exits are divided by the call count of the
        // scaffold's component stats.
        float noOfBTCalls = queryScaffold.componentStats.getStats().getNumberOfCalls().getValue();
        Collection<FederatedAppBTFlowMapAppEntry> upstreamApps = new ArrayList<FederatedAppBTFlowMapAppEntry>();
        // Loops over each account/app key, then over each of its sub-entities, filling the
        // prepared app entry for that key.
        for(Map.Entry<Long,Map<EntityDefinition,Collection<BTExitCallGraphStats>>> accountAppVsExitStatEntry: queryScaffold.accountAppIdVsExitCallStats.entrySet())
        {
            // The app entry must already be in the scaffold under the same key used for the
            // exit-call map.
            FederatedAppBTFlowMapAppEntry appEntry = queryScaffold.accountAppIdPairVsFederatedAppStats.get(accountAppVsExitStatEntry.getKey());
            for(Map.Entry<EntityDefinition,Collection<BTExitCallGraphStats>> subEntryVsExitStats : accountAppVsExitStatEntry.getValue().entrySet()) {
                appEntry.addEntityLevelStatsPerExitType(subEntryVsExitStats.getValue(),subEntryVsExitStats.getKey());
                // Converts the raw exit call graphs to exit point stats, then drops the ones with
                // no calls.
                Collection<BTExitPointStats> exitPointStats = reduceBTExitPointStats(convertBTExitCGSToBTExitPS(subEntryVsExitStats.getValue()));
                if (!exitPointStats.isEmpty()) {
                    for (BTExitPointStats btExitPointStats : exitPointStats) {
                        // Each converted entry has exactly one bucket, synchronous or
                        // asynchronous, chosen by its exit call kind, so only one branch applies.
                        if (btExitPointStats.getSynchStats() != null) {
                            setErrorsPercentageAndCallsPerTransaction(btExitPointStats.getSynchStats(), noOfBTCalls);
                        } else if (btExitPointStats.getAsynchStats() != null) {
                            setErrorsPercentageAndCallsPerTransaction(btExitPointStats.getAsynchStats(), noOfBTCalls);
                        }
                    }
                    appEntry.addExitStatsForSubEntry(exitPointStats,subEntryVsExitStats.getKey());
                }
            }
            // Apps whose sub-entities all ended up with no exit stats are left out of the result.
            if(appEntry.hasExitPointStats()) {
                upstreamApps.add(appEntry);
            }
        }
        return upstreamApps;
    }

    /**
     * The error percentage is always recomputed. Calls per transaction is the stats' call count
     * divided by the BT call count, and is left unchanged when that count is zero or negative,
     * which avoids a division by zero.
     */
    private void setErrorsPercentageAndCallsPerTransaction(TransactionStats stats, float noOfBTCalls)
    {
        stats.calculateErrorsPercentage();
        if (noOfBTCalls > 0)
        {
            stats.setCallsPerTransaction(stats.getNumberOfCalls() / noOfBTCalls);
        }
    }

    /**
     * Logs at error level the call path that led to a component, then that component with its
     * direct exits, one indent level deep and without recursion.
     */
    private void logCompCallGraphComputationProblem(BTComponentCallGraphStats compCallGraph, List callPath)
    {
        StringBuilder logMessage = new StringBuilder("Problem processing the exit calls of comp call graph :");
        appendCallChainToLog(callPath, logMessage);
        logMessage.append('\n');
        appendCallGraphToLog(compCallGraph, logMessage, 1, false);
        log.error(logMessage.toString());
    }

    /**
     * Logs at error level the call path, then the exit call and the called component, each on its
     * own line using their own text form.
     */
    private void logExitCallGraphComputationProblem(BTExitCallGraphStats exitCallGraph, List callChain, ATransactionFlowNodePerformanceStats toComponentCallGraph)
    {
        StringBuilder logMessage = new StringBuilder("Problem calculating exit call graph of path: ");
        appendCallChainToLog(callChain, logMessage);
        logMessage.append('\n').append(exitCallGraph).append('\n').append(toComponentCallGraph);
        log.error(logMessage.toString());
    }

    /**
     * The call path holds only component graphs and exit call graphs, pushed by the calculate
     * methods, so anything that is not a component is cast as an exit call.
     */
    private void appendCallChainToLog(List callChain, StringBuilder log)
    {
        for (Object callEle : callChain)
        {
            if (callEle instanceof BTComponentCallGraphStats)
            {
                log.append("Component").append(' ')
                        .append(((ATransactionFlowNodePerformanceStats) callEle).getIdentifier())
                    .append(CALL_PATH_SEPARATOR);
            }
            else
            {
                log.append("Exit Call").append(' ')
                        .append(((BTExitCallGraphStats) callEle).getIdentifier())
                        .append(CALL_PATH_SEPARATOR);
            }
        }
    }

    /**
     * Prints a component, then each of its exits one level deeper, and, when recursive, each
     * exit's called component two levels deeper than the parent. Thread tasks are not printed, and
     * a null graph prints nothing.
     */
    @Override
    public void appendCallGraphToLog(BTComponentCallGraphStats callGraph, StringBuilder log, int noOfTabs, boolean recursive)
    {
        if (callGraph == null)
        {
            return;
        }
        appendTabs(noOfTabs, log).append("Component").append(' ').append(callGraph).append('\n');
        for (BTExitCallGraphStats exitCallGraph : callGraph.getExitCallStats())
        {
            appendTabs(noOfTabs + 1, log).append("Exit Call").append(' ').append(exitCallGraph).append('\n');
            // A non-recursive call prints just the component and its direct exits, which is what
            // the error log uses.
            if (recursive)
            {
                appendCallGraphToLog(exitCallGraph.getComponentStats(), log, noOfTabs + 2, recursive);
            }
        }
    }

    /**
     * Appends TAB_SIZE once per level and returns the same buffer, so the calls can be chained;
     * zero or negative levels add nothing.
     */
    private StringBuilder appendTabs(int noOfTabs, StringBuilder buffer)
    {
        for (int i = 0; i < noOfTabs; i++)
        {
            buffer.append(TAB_SIZE);
        }
        return buffer;
    }

    /**
     * Builds a fresh exit point stats entry for each exit call graph, with only the bucket that
     * matches the call's kind. These entries are never treated as lying on an undefined-ART path.
     */
    @Override
    public Collection<BTExitPointStats> convertBTExitCGSToBTExitPS(Collection<BTExitCallGraphStats> exitCallGraphStats)
    {
        Collection<BTExitPointStats> exitPointStats = new ArrayList<BTExitPointStats>(exitCallGraphStats.size());
        for (BTExitCallGraphStats exitCallGraphStat : exitCallGraphStats)
        {
            TransactionExitPointCall exitPointCall = exitCallGraphStat.getExitPointCall();
            BTExitPointStats exitStats = new BTExitPointStats();
            exitStats.setCalledItemIdentifier(exitCallGraphStat.getIdentifier());
            exitStats.setExitPointCall(exitPointCall);
            exitStats.setCummulative(!exitPointCall.isSynchronous());
            // Asynchronous entries keep a null synchronous bucket, and synchronous entries keep a
            // null asynchronous bucket; callers null-check before use.
            if (exitPointCall.isSynchronous())
            {
                exitStats.setSynchStats(new TransactionStats());
                flowMapService.addToTransactionStats(exitStats.getSynchStats(), exitCallGraphStat.getStats(), false);
            }
            else
            {
                exitStats.setAsynchStats(new TransactionStats());
                flowMapService.addToTransactionStats(exitStats.getAsynchStats(), exitCallGraphStat.getStats(), false);
            }
            exitPointStats.add(exitStats);
        }
        return exitPointStats;
    }

    /**
     * Keeps, in their original order, the entries that have at least one call in either bucket. A
     * null input gives an empty list.
     */
    @Override
    public Collection<BTExitPointStats> reduceBTExitPointStats(Collection<BTExitPointStats> exitsStats)
    {
        if (exitsStats == null)
        {
            return Collections.emptyList();
        }
        Collection<BTExitPointStats> validExitStats = new ArrayList<BTExitPointStats>(exitsStats.size());
        for (BTExitPointStats exitStats : exitsStats)
        {
            TransactionStats syncStats = exitStats.getSynchStats();
            TransactionStats asyncStats = exitStats.getAsynchStats();
            // An entry is kept once, even if both buckets have calls, because the asynchronous
            // check is an else branch.
            if (syncStats != null && syncStats.getNumberOfCalls() > 0)
            {
                validExitStats.add(exitStats);
            }
            else if (asyncStats != null && asyncStats.getNumberOfCalls() > 0)
            {
                validExitStats.add(exitStats);
            }
        }
        return validExitStats;
    }
}
