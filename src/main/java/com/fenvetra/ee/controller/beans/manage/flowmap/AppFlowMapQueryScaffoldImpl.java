/*
 * Builds and prunes the statistics behind an application flow map. Components, cross-app entries
 * and federated-app entries are each kept in a map keyed by flow item identifier and created
 * lazily with empty stats. Each identifier also gets one list of exit calls made from its main
 * thread and one made from its thread tasks. Callers fill these structures through the returned
 * maps and lists. purgePerfDetailsNotRelatedToComponent then narrows the component map to one
 * focused item and its callers and builds the metric lists to query, inbound first. The extract
 * methods drop exit calls and thread tasks without calls and return the entries worth showing,
 * changing the stored objects in place.
 */
package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.apm.flowmap.api.BaselineQueryStatus;
import com.appdynamics.apm.flowmap.api.MetricWrapperForFlowMapQueries;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ATransactionFlowNodePerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentCrossAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentExitStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentFederatedAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentThreadStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CrossAppFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAppFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.util.MetricUtils;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.entity.BTMetricType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.Marker;

public class AppFlowMapQueryScaffoldImpl implements AppFlowMapQueryScaffold {
    /**
     * Shared by all instances. Its only use in this class is the error logged when a component
     * entry has a null identifier during single backend or tier extraction.
     */
    private static final Logger repetitiveMessageLogger =
            RepetitiveMessageLogManager.getLogger("com.appdynamics.APP_FLOWMAP_QUERY_SCAFFOLD",
                    2,
                    TimeUnit.MINUTES.toMillis(1),
                    new Marker[]{Markers.APPLICATION_FLOW_MAP});


    /**
     * Rebuilt by each purge call: cleared, then filled with every inbound wrapper followed by
     * every outbound wrapper.
     */
    private final List<MetricWrapperForFlowMapQueries> metricsToQuery = new ArrayList<>();
    /**
     * This class never writes to this map. It only exposes it through getCrossAppMetricsToQuery,
     * so its contents come from callers.
     */
    private final Map<Long, List<MetricWrapperForFlowMapQueries>> crossAppMetricsToQuery = new HashMap<>();
    /**
     * One entry per component identifier. After a purge it holds only the focused component and
     * the components that call into it.
     */
    private final Map<TransactionFlowItemIdentifier, ApplicationComponentStats> compIdVsComponentStats = new HashMap<>();
    private final Map<TransactionFlowItemIdentifier, CrossAppFlowMapAppEntry> appIdVsCrossAppStats = new HashMap<>();
    private final Map<TransactionFlowItemIdentifier, FederatedAppFlowMapAppEntry> appIdVsFederatedAppStats = new HashMap<>();
    /**
     * Shared by all three kinds of entries. Each createIfAbsent method stores a new empty list for
     * an identifier it creates, so registering the same identifier through a second kind replaces
     * this list with an empty one.
     */
    private final Map<TransactionFlowItemIdentifier, Collection<ApplicationComponentExitStats>> flowItemIdVsExitStats = new HashMap<>();
    /**
     * Read only when outbound calls are requested together with thread-task calls. It is kept
     * separate so plain outbound lookups see main-thread calls only.
     */
    private final Map<TransactionFlowItemIdentifier, Collection<ApplicationComponentExitStats>> flowItemIdVsThreadTaskExitStats = new HashMap<>();
    /**
     * Exposed live through its getter. No method in this class reads or changes it.
     */
    private final List<ApplicationComponentCrossAppExitCallStats> crossAppExitCallStats = new ArrayList<>();
    private final List<ApplicationComponentFederatedAppExitCallStats> federatedAppExitCallStats = new ArrayList<>();
    /**
     * Filled by the purge step. Inbound holds calls into the focused item, and outbound holds the
     * item's own stats and its calls out.
     */
    private final List<MetricWrapperForFlowMapQueries> inboundMetrics = new ArrayList<>();
    private final List<MetricWrapperForFlowMapQueries> outboundMetrics = new ArrayList<>();
    /**
     * Starts as a new status object and is replaced only through the private setter.
     */
    private BaselineQueryStatus baselineQueryStatus = new BaselineQueryStatus();

    @Override
    public ApplicationComponentStats createIfAbsentAndGetComponentStats(TransactionFlowItemIdentifier identifier) {
        // The stored entry is returned as is, so repeated calls share one object and never reset
        // stats that a caller has already filled.
        ApplicationComponentStats compStats = compIdVsComponentStats.get(identifier);
        if (compStats != null) {
            return compStats;
        }

        compStats = new ApplicationComponentStats();
        compStats.setIdentifier(identifier);
        // Actual and baseline stats start as separate empty objects, so metric wrappers built
        // later always find non-null stats on the entry.
        compStats.setStats(PerformanceStats.createEmptyStats());
        compStats.setBaselineStats(PerformanceStats.createEmptyStats());
        // Registering both exit lists here gives every component created this way a non-null list.
        // getInboundComponentStats depends on that, because it passes the list to the collection
        // overload of getExitCallsTo, which calls toArray without a null check.
        flowItemIdVsExitStats.put(identifier, new LinkedList<>());
        flowItemIdVsThreadTaskExitStats.put(identifier, new LinkedList<>());
        compIdVsComponentStats.put(identifier, compStats);
        return compStats;
    }

    @Override
    public CrossAppFlowMapAppEntry createIfAbsentAndGetCrossAppStats(TransactionFlowItemIdentifier identifier) {
        // Same lazy create-or-return rule as for components, but keyed in the cross-app map. The
        // exit lists are still registered in the shared per-identifier maps.
        CrossAppFlowMapAppEntry appStats = appIdVsCrossAppStats.get(identifier);
        if (appStats != null) {
            return appStats;
        }

        appStats = new CrossAppFlowMapAppEntry();
        appStats.setIdentifier(identifier);
        appStats.setStats(PerformanceStats.createEmptyStats());
        appStats.setBaselineStats(PerformanceStats.createEmptyStats());
        flowItemIdVsExitStats.put(identifier, new LinkedList<>());
        flowItemIdVsThreadTaskExitStats.put(identifier, new LinkedList<>());
        appIdVsCrossAppStats.put(identifier, appStats);
        return appStats;
    }

    @Override
    public FederatedAppFlowMapAppEntry createIfAbsentAndGetFederatedAppStats(TransactionFlowItemIdentifier identifier) {
        // Same lazy create-or-return rule, stored in the federated-app map with its own pair of
        // empty exit lists.
        FederatedAppFlowMapAppEntry appStats = appIdVsFederatedAppStats.get(identifier);
        if (appStats != null) {
            return appStats;
        }

        appStats = new FederatedAppFlowMapAppEntry();
        appStats.setIdentifier(identifier);
        appStats.setStats(PerformanceStats.createEmptyStats());
        appStats.setBaselineStats(PerformanceStats.createEmptyStats());
        flowItemIdVsExitStats.put(identifier, new LinkedList<>());
        flowItemIdVsThreadTaskExitStats.put(identifier, new LinkedList<>());
        appIdVsFederatedAppStats.put(identifier, appStats);
        return appStats;
    }

    @Override
    public void purgePerfDetailsNotRelatedToComponent(TransactionFlowItemIdentifier identifier, boolean includeInboundCalls) {
        // Fails before any state is touched, so a null identifier leaves the previous metric lists
        // and component map intact.
        if (identifier == null) {
            throw new NullPointerException("identifier cannot be null");
        }

        // All three lists are cleared, so a second purge replaces the earlier metrics rather than
        // adding to them.
        metricsToQuery.clear();
        inboundMetrics.clear();
        outboundMetrics.clear();

        // Collects every identifier whose component entry must survive the retainAll at the end.
        // It always contains the focused item.
        Set<TransactionFlowItemIdentifier> componentsToSave = new HashSet<>();
        componentsToSave.add(identifier);

        //add outbound calls from the given flow item
        ApplicationComponentStats component = createIfAbsentAndGetComponentStats(identifier);
        // Creates an empty component if the identifier was never seen, so an unknown identifier
        // still ends up as the only retained entry. Its stats yield wrappers only for metric ids
        // above zero.
        createMetricPerfInfoForStats(component.getStats(), component.getBaselineStats(), outboundMetrics);
        // Reads the exit and thread arrays already set on the component, for example by an earlier
        // extract call, and does not read the per-identifier lists.
        createMetricPerfInfoForComponent(component, outboundMetrics);

        if (includeInboundCalls) {
            //add inbound calls to the given flow item
            Collection<ApplicationComponentStats> inboundComponents = getInboundComponentStats(identifier);
            // The inbound components are filtered copies that hold only the calls aimed at the
            // identifier. Their metrics therefore cover just the edges into the focused item.
            createMetricPerfInfoForComponents(inboundComponents, inboundMetrics);
            for (ApplicationComponentStats inboundComponent : inboundComponents) {
                componentsToSave.add(inboundComponent.getIdentifier());
            }

            // Unlike the component path, this step trims the stored cross-app entries in place.
            // Their sub-entry lists keep only calls into the identifier, and later extract calls
            // see the trimmed lists.
            Collection<CrossAppFlowMapAppEntry> inboundApps = getInboundApplicationStats(identifier);
            for (CrossAppFlowMapAppEntry appStat : inboundApps) {
                createMetricPerfInfoForApplication(appStat, inboundMetrics);
            }

            // Only exit calls of federated entries are checked and trimmed. Their thread
            // sub-entries are left untouched.
            Collection<FederatedAppFlowMapAppEntry> inboundFederatedApps = getInboundFederatedApplicationStats(identifier);
            for (FederatedAppFlowMapAppEntry federatedAppStat : inboundFederatedApps) {
                createMetricPerfInfoForFederatedApplication(federatedAppStat, inboundMetrics);
            }
        }

        //add outbound calls from the given flow item including those made from its thread tasks
        Collection<ApplicationComponentExitStats> outboundExitStats = getOutboundComponentExitStats(identifier, true);
        for (ApplicationComponentExitStats exitStats : outboundExitStats) {
            createMetricPerfInfoForStats(exitStats.getStats(), exitStats.getBaselineStats(), outboundMetrics);
        }

        // Inbound wrappers are added first and outbound second, so the query list keeps that
        // order.
        metricsToQuery.addAll(inboundMetrics);
        metricsToQuery.addAll(outboundMetrics);

        //purge all unrelated components
        compIdVsComponentStats.keySet().retainAll(componentsToSave);

    }

    /**
     * Applies the single-component walk to each component in turn, appending in iteration order.
     */
    private void createMetricPerfInfoForComponents(Collection<ApplicationComponentStats> components, List<MetricWrapperForFlowMapQueries> metricsList) {
        for (ApplicationComponentStats component : components) {
            createMetricPerfInfoForComponent(component, metricsList);
        }
    }

    /**
     * Null arrays are skipped rather than treated as errors, so a component whose arrays were
     * never set adds nothing.
     */
    private void createMetricPerfInfoForComponent(ApplicationComponentStats component, List<MetricWrapperForFlowMapQueries> metricsList) {
        ApplicationComponentExitStats[] exitStats = component.getExitStats();
        if (exitStats != null) {
            for (ApplicationComponentExitStats exitStat : exitStats) {
                createMetricPerfInfoForStats(exitStat.getStats(), exitStat.getBaselineStats(), metricsList);
            }
        }
        ApplicationComponentThreadStats[] threadStats = component.getThreadStats();
        if (threadStats != null) {
            for (ApplicationComponentThreadStats threadStat : threadStats) {
                createMetricPerfInfoForThread(threadStat, metricsList);
            }
        }
    }

    /**
     * Only exit calls count here. Federated entries contribute no thread-task metrics to the
     * inbound list.
     */
    private void createMetricPerfInfoForFederatedApplication(FederatedAppFlowMapAppEntry federatedAppStat, List<MetricWrapperForFlowMapQueries> metricsList) {
        for (Map.Entry<EntityDefinition, Collection<ApplicationComponentExitStats>> entry : federatedAppStat.getSubEntryVsExitStats().entrySet()) {
            for (ApplicationComponentExitStats exitStat : entry.getValue()) {
                createMetricPerfInfoForStats(exitStat.getStats(), exitStat.getBaselineStats(), metricsList);
            }
        }
    }

    /**
     * Walks every sub-entry's exit calls first, then every sub-entry's thread tasks, including
     * their nested descendants.
     */
    private void createMetricPerfInfoForApplication(CrossAppFlowMapAppEntry appStat, List<MetricWrapperForFlowMapQueries> metricsList) {
        for (Map.Entry<EntityDefinition, Collection<ApplicationComponentExitStats>> entry : appStat.getSubEntryVsExitStats().entrySet()) {
            for (ApplicationComponentExitStats exitStat : entry.getValue()) {
                createMetricPerfInfoForStats(exitStat.getStats(), exitStat.getBaselineStats(), metricsList);
            }
        }
        for (Map.Entry<EntityDefinition, Collection<ApplicationComponentThreadStats>> entry : appStat.getSubEntryVsThreadStats().entrySet()) {
            for (ApplicationComponentThreadStats threadStat : entry.getValue()) {
                createMetricPerfInfoForThread(threadStat, metricsList);
            }
        }
    }

    /**
     * Depth-first over the thread tree: the thread's own stats, then its exit calls, then each
     * child in the same way. For thread T with exit E and child U whose exit is F, wrappers are
     * added for T, E, U, F in that order.
     */
    private void createMetricPerfInfoForThread(ApplicationComponentThreadStats threadStats, List<MetricWrapperForFlowMapQueries> metricsList) {

        createMetricPerfInfoForStats(threadStats.getStats(), threadStats.getBaselineStats(), metricsList);

        ApplicationComponentExitStats[] exitStats = threadStats.getExitStats();
        if (exitStats != null) {
            for (ApplicationComponentExitStats exitStat : exitStats) {
                createMetricPerfInfoForStats(exitStat.getStats(), exitStat.getBaselineStats(), metricsList);
            }
        }

        ApplicationComponentThreadStats[] childThreadStats = threadStats.getThreadStats();
        if (childThreadStats != null) {
            for (ApplicationComponentThreadStats childThreadStat : childThreadStats) {
                createMetricPerfInfoForThread(childThreadStat, metricsList);
            }
        }

    }


    /**
     * A metric id above zero means the stat has a metric to query. With an average response time
     * id, it adds that metric plus calls and errors per minute where their ids are positive.
     * Without one, it adds number of calls and number of errors, named by string, then calls and
     * errors per minute. For example, ids ART 0, NOC 7, NOE 0, CPM 9, EPM 0 yield wrappers for NOC
     * and CPM only.
     */
    private void createMetricPerfInfoForStats(PerformanceStats perfStats, PerformanceStats baselineStats, List<MetricWrapperForFlowMapQueries> metricsList) {

        // In this branch the number-of-calls and number-of-errors metrics are never queried, even
        // if their ids are positive.
        if (perfStats.getAverageResponseTime().getMetricId() > 0) {
            // Each wrapper keeps references to both the actual and the baseline stats objects
            // along with its metric id and type.
            MetricWrapperForFlowMapQueries artMetricWrapper = new MetricWrapperForFlowMapQueries(perfStats.getAverageResponseTime().getMetricId(),
                                                                                                 BTMetricType.AVERAGE_RESPONSE_TIME,
                                                                                                 perfStats, baselineStats);
            metricsList.add(artMetricWrapper);

            if (perfStats.getCallsPerMinute().getMetricId() > 0) {
                MetricWrapperForFlowMapQueries cpmMetricWrapper = new MetricWrapperForFlowMapQueries(perfStats.getCallsPerMinute().getMetricId(),
                                                                                                     BTMetricType.CALLS_PER_MINUTE,
                                                                                                     perfStats, baselineStats);
                metricsList.add(cpmMetricWrapper);
            }

            if (perfStats.getErrorsPerMinute().getMetricId() > 0) {
                MetricWrapperForFlowMapQueries epmMetricWrapper = new MetricWrapperForFlowMapQueries(perfStats.getErrorsPerMinute().getMetricId(),
                                                                                                     BTMetricType.ERRORS_PER_MINUTE,
                                                                                                     perfStats, baselineStats);
                metricsList.add(epmMetricWrapper);
            }
        } else {
            // These two counts have no BTMetricType constant used here, so the wrapper is built
            // with a plain name string instead.
            if (perfStats.getNumberOfCalls().getMetricId() > 0) {

                MetricWrapperForFlowMapQueries nocMetricWrapper = new MetricWrapperForFlowMapQueries(
                        perfStats.getNumberOfCalls().getMetricId(), "Number of Calls",
                        perfStats, baselineStats);
                metricsList.add(nocMetricWrapper);
            }
            if (perfStats.getNumberOfErrors().getMetricId() > 0) {
                MetricWrapperForFlowMapQueries noeMetricWrapper =
                        new MetricWrapperForFlowMapQueries(perfStats.getNumberOfErrors().getMetricId(),
                                                           "Number of Errors",
                                                           perfStats, baselineStats);
                metricsList.add(noeMetricWrapper);
            }

            if (perfStats.getCallsPerMinute().getMetricId() > 0) {
                MetricWrapperForFlowMapQueries cpmMetricWapper = new MetricWrapperForFlowMapQueries(
                        perfStats.getCallsPerMinute().getMetricId(),
                        BTMetricType.CALLS_PER_MINUTE,
                        perfStats, baselineStats);
                metricsList.add(cpmMetricWapper);
            }

            if (perfStats.getErrorsPerMinute().getMetricId() > 0) {
                MetricWrapperForFlowMapQueries epmMetricsWrapper = new MetricWrapperForFlowMapQueries(
                        perfStats.getErrorsPerMinute().getMetricId(),
                        BTMetricType.ERRORS_PER_MINUTE,
                        perfStats, baselineStats);
                metricsList.add(epmMetricsWrapper);
            }
        }
    }

    //retrieve all inbound calls to the given component from all parts of the call graph
    private Collection<ApplicationComponentStats> getInboundComponentStats(TransactionFlowItemIdentifier identifier) {

        // Builds new component objects rather than changing the stored ones, so the component map
        // keeps its full exit and thread data.
        List<ApplicationComponentStats> inboundStats = new LinkedList<>();


        //find all possible candidates from whom the given component might have inbound call from
        for (TransactionFlowItemIdentifier componentId : compIdVsComponentStats.keySet()) {
            // A component's calls to itself are not counted as inbound.
            if (componentId.equals(identifier)) {
                continue;
            }
            // The key comes from the map, so this only returns the existing entry. The map is
            // never changed during the key-set iteration, which would otherwise throw
            // ConcurrentModificationException.
            ApplicationComponentStats componentStats = createIfAbsentAndGetComponentStats(componentId);

            //the given component may or may not exist in exit call or associated thread tasks
            Collection<ApplicationComponentExitStats> exitStats = getExitCallsTo(flowItemIdVsExitStats.get(componentId), identifier);
            Collection<ApplicationComponentThreadStats> threadStats = getThreadsThatCallTo(componentStats.getThreadStats(), identifier);

            if (exitStats.isEmpty() && threadStats.isEmpty()) {
                continue;
            }

            //add this component to possible candidates
            ApplicationComponentStats inboundComp = new ApplicationComponentStats();
            inboundComp.setIdentifier(componentId);
            inboundComp.setExitStats(exitStats.toArray(new ApplicationComponentExitStats[exitStats.size()]));
            inboundComp.setThreadStats(threadStats.toArray(new ApplicationComponentThreadStats[threadStats.size()]));
            inboundStats.add(inboundComp);
        }
        return inboundStats;
    }

    //retrieve all inbound calls to the given component from all applications
    private Collection<CrossAppFlowMapAppEntry> getInboundApplicationStats(TransactionFlowItemIdentifier identifier) {

        // Returns the stored entries themselves, each trimmed in place to the calls aimed at the
        // identifier.
        List<CrossAppFlowMapAppEntry> inboundStats = new LinkedList<>();
        //find all possible candidates from whom the given component might have inbound call from


        for (TransactionFlowItemIdentifier flowItemAppId : appIdVsCrossAppStats.keySet()) {
            // Only returns the existing entry, so the cross-app map is not changed while its keys
            // are being iterated.
            CrossAppFlowMapAppEntry appStats = createIfAbsentAndGetCrossAppStats(flowItemAppId);


            //only filter those exit calls that exit to given component
            Collection<ApplicationComponentExitStats> exitStats = new ArrayList<>();
            for (Map.Entry<EntityDefinition, Collection<ApplicationComponentExitStats>> entry : appStats.getSubEntryVsExitStats().entrySet()) {
                Collection<ApplicationComponentExitStats> relevantExitStats = getExitCallsTo(entry.getValue(), identifier);
                // setValue on a map entry is not a structural change, so it is allowed during
                // iteration. It replaces the stored list with the filtered one, and the dropped
                // calls are lost for later calls.
                entry.setValue(relevantExitStats);
                exitStats.addAll(relevantExitStats);
            }


            //only filter those async calls that exit to given component
            Collection<ApplicationComponentThreadStats> threadStats = new ArrayList<>();
            for (Map.Entry<EntityDefinition, Collection<ApplicationComponentThreadStats>> entry : appStats.getSubEntryVsThreadStats().entrySet()) {
                Collection<ApplicationComponentThreadStats> relevantThreadStats =
                        getThreadsThatCallTo(entry.getValue().toArray(new ApplicationComponentThreadStats[entry.getValue().size()]), identifier);
                entry.setValue(relevantThreadStats);
                threadStats.addAll(relevantThreadStats);
            }

            // An entry with no calls into the identifier is left out of the result. Its sub-entry
            // lists still stay trimmed, possibly to empty.
            if (exitStats.isEmpty() && threadStats.isEmpty()) {
                continue;
            }
            inboundStats.add(appStats);

        }

        return inboundStats;
    }

    //retrieve all inbound calls to the given component from all federated messaging applications
    private Collection<FederatedAppFlowMapAppEntry> getInboundFederatedApplicationStats(TransactionFlowItemIdentifier identifier) {
        // Same in-place trimming as the cross-app variant, but only exit calls decide whether an
        // entry is inbound.
        List<FederatedAppFlowMapAppEntry> inboundStats = new LinkedList<>();

        //find all possible candidates from which the given component might have inbound call from
        for (TransactionFlowItemIdentifier flowItemAppId : appIdVsFederatedAppStats.keySet()) {
            FederatedAppFlowMapAppEntry appStats = createIfAbsentAndGetFederatedAppStats(flowItemAppId);

            //only filter those exit calls that exit to given component
            Collection<ApplicationComponentExitStats> exitStats = new ArrayList<>();
            for (Map.Entry<EntityDefinition, Collection<ApplicationComponentExitStats>> entry : appStats.getSubEntryVsExitStats().entrySet()) {
                Collection<ApplicationComponentExitStats> relevantExitStats = getExitCallsTo(entry.getValue(), identifier);
                entry.setValue(relevantExitStats);
                exitStats.addAll(relevantExitStats);
            }


            if (!exitStats.isEmpty()) {
                //add this component to possible candidates
                inboundStats.add(appStats);
            }
        }

        return inboundStats;


    }

    //gets all async thread tasks that call into given component
    private Collection<ApplicationComponentThreadStats> getThreadsThatCallTo(ApplicationComponentThreadStats[] allThreadStats, TransactionFlowItemIdentifier identifier) {
        // Recursive filter over the thread tree. A thread is kept if it, or any descendant, exits
        // to the identifier. The kept thread is a new object that reuses the original stats and
        // identifier but holds only the filtered exits and children. For example, if T has no
        // matching exit but its child U exits to X, T comes back with no exits and a single child
        // that is a copy of U.
        if (allThreadStats == null) {
            return Collections.emptyList();
        }

        Collection<ApplicationComponentThreadStats> validThreadStats = new LinkedList<>();

        for (ApplicationComponentThreadStats threadStat : allThreadStats) {
            Collection<ApplicationComponentExitStats> exitStats = getExitCallsTo(threadStat.getExitStats(), identifier);
            Collection<ApplicationComponentThreadStats> threadStats = getThreadsThatCallTo(threadStat.getThreadStats(), identifier);
            // The original thread objects are never changed, so the stored component data stays
            // complete.
            if (exitStats.isEmpty() && threadStats.isEmpty()) {
                continue;
            }

            ApplicationComponentThreadStats validThreadStat = new ApplicationComponentThreadStats();
            validThreadStat.setStats(threadStat.getStats());
            validThreadStat.setBaselineStats(threadStat.getBaselineStats());
            validThreadStat.setIdentifier(threadStat.getIdentifier());
            validThreadStat.setExitStats(exitStats.toArray(new ApplicationComponentExitStats[exitStats.size()]));
            validThreadStat.setThreadStats(threadStats.toArray(new ApplicationComponentThreadStats[threadStats.size()]));
            validThreadStats.add(validThreadStat);
        }


        return validThreadStats;
    }

    //finds out which of all the given exit calls goes to the given component
    private Collection<ApplicationComponentExitStats> getExitCallsTo(Collection<ApplicationComponentExitStats> allExitStats, TransactionFlowItemIdentifier identifier) {
        // Unlike the array overload, a null collection is not checked and toArray throws
        // NullPointerException.
        return getExitCallsTo(allExitStats.toArray(new ApplicationComponentExitStats[allExitStats.size()]), identifier);
    }

    //finds out which of all the given exit calls goes to the given component
    private Collection<ApplicationComponentExitStats> getExitCallsTo(ApplicationComponentExitStats[] allExitStats, TransactionFlowItemIdentifier identifier) {
        // A null array, such as an exit array that was never set, counts as having no calls.
        if (allExitStats == null) {
            return Collections.emptyList();
        }

        Collection<ApplicationComponentExitStats> validExitStats = new LinkedList<>();
        for (ApplicationComponentExitStats exitStat : allExitStats) {
            // Matching uses the identifier's equals. Each exit call must have a non-null
            // identifier, or this throws NullPointerException.
            if (exitStat.getIdentifier().equals(identifier)) {
                validExitStats.add(exitStat);
            }
        }
        return validExitStats;
    }


    @Override
    public Collection<ApplicationComponentExitStats> getOutboundComponentExitStats(TransactionFlowItemIdentifier identifier) {
        // Main-thread calls only; thread-task calls are excluded.
        return getOutboundComponentExitStats(identifier, false);
    }

    //return all outbound exit calls from given component, also include outbound exit calls from thread tasks if asked for
    Collection<ApplicationComponentExitStats> getOutboundComponentExitStats(TransactionFlowItemIdentifier identifier, boolean includeCallsFromThreadTasks) {
        // An identifier never registered through a createIfAbsent method has no list, and an empty
        // immutable list is returned.
        Collection<ApplicationComponentExitStats> componentOutboundStats = flowItemIdVsExitStats.get(identifier);
        if (componentOutboundStats == null) {
            return Collections.emptyList();
        }

        //first add all outbound calls from main thread
        Collection<ApplicationComponentExitStats> outboundStats = new LinkedList<>();
        outboundStats.addAll(componentOutboundStats);
        if (includeCallsFromThreadTasks) {
            //then add the outbound calls made from all thread tasks
            outboundStats.addAll(flowItemIdVsThreadTaskExitStats.get(identifier));
        }
        return outboundStats;
    }


    /**
     * Fills the ApplicationComponentStats objects with their outbound exit calls and threads.
     * Inbound calls are not considered here.
     * <p/>
     * Exit calls and threads without calls are removed.
     */
    @Override
    public ApplicationComponentStats[] extractApplicationComponentStats() {
        // Every component stays in the result, even when both its arrays end up empty. Pruning
        // only drops exit calls and thread tasks.
        Collection<ApplicationComponentStats> allCompsStats = compIdVsComponentStats.values();
        Collection<ApplicationComponentStats> validCompStats = new ArrayList<>(allCompsStats.size());
        for (ApplicationComponentStats compStats : allCompsStats) {
            TransactionFlowItemIdentifier compIdentifier = compStats.getIdentifier();
            // The exit array is rebuilt from the stored main-thread list, so anything previously
            // set on the array is overwritten.
            Collection<ApplicationComponentExitStats> validExitStats = reduceExitStats(getOutboundComponentExitStats(compIdentifier));
            compStats.setExitStats(validExitStats.toArray(new ApplicationComponentExitStats[validExitStats.size()]));
            // reduceThreadStats changes the kept thread objects in place, replacing their nested
            // arrays with pruned ones.
            Collection<ApplicationComponentThreadStats> validThreadStats = reduceThreadStats(compStats.getThreadStats());
            compStats.setThreadStats(validThreadStats.toArray(new ApplicationComponentThreadStats[validThreadStats.size()]));
            validCompStats.add(compStats);
        }
        return validCompStats.toArray(new ApplicationComponentStats[validCompStats.size()]);
    }

    @Override
    public ApplicationComponentStats[] extractInboundApplicationComponentStatsForSingleTier(TransactionFlowItemIdentifier identifier) {
        // Runs the single backend or tier extraction first, so the arrays on the stored components
        // are already pruned when they are filtered here.
        ApplicationComponentStats[] allStats = extractApplicationComponentStatsForSingleBackendOrTier(identifier);
        Collection<ApplicationComponentStats> inboundStats = new ArrayList<>();
        for (ApplicationComponentStats componentStats : allStats) {
            TransactionFlowItemIdentifier compIdentifier = componentStats.getIdentifier();

            //if it is same as focused tier, do not include it
            if (compIdentifier.equals(identifier)) {
                continue;
            }
            // The filtered calls are used only as a test. The original component object goes into
            // the result with all its pruned outbound calls, not only those into the identifier.
            Collection<ApplicationComponentExitStats> exitStats = getExitCallsTo(componentStats.getExitStats(), identifier);
            Collection<ApplicationComponentThreadStats> threadStats = getThreadsThatCallTo(componentStats.getThreadStats(), identifier);
            if (exitStats.isEmpty() && threadStats.isEmpty()) {
                //we are not interested in this particular component
                continue;
            }
            inboundStats.add(componentStats);
        }
        return inboundStats.toArray(new ApplicationComponentStats[inboundStats.size()]);
    }

    //extract outbound stats for the given component and for other components that have busy outbound calls
    @Override
    public ApplicationComponentStats[] extractApplicationComponentStatsForSingleBackendOrTier(TransactionFlowItemIdentifier identifier) {
        // Keeps the focused item plus every other component that has at least one call with calls
        // on its main thread or in any thread task. Example: C has main-thread exits with zero
        // calls and a thread-task exit with 3 calls. The combined check finds one call, so C is
        // kept, with an empty exit array and its pruned threads.
        Collection<ApplicationComponentStats> allCompsStats = compIdVsComponentStats.values();
        Collection<ApplicationComponentStats> validCompStats = new ArrayList<>(allCompsStats.size());
        for (ApplicationComponentStats compStats : allCompsStats) {
            TransactionFlowItemIdentifier compIdentifier = compStats.getIdentifier();
            // Entries with a null identifier are logged and left out, not thrown on, so one bad
            // entry does not stop the extraction.
            if (compIdentifier == null) {
                repetitiveMessageLogger.error(Markers.APPLICATION_FLOW_MAP, "Component identifier is null in application component stats.");
                continue;
            }

            //if this component is the given one, then extract reduced list of exit calls and thread stats
            if (compIdentifier.equals(identifier)) {
                // The focused item is kept even if pruning leaves it with no calls.
                Collection<ApplicationComponentExitStats> validExitStats = reduceExitStats(getOutboundComponentExitStats(compIdentifier));
                compStats.setExitStats(validExitStats.toArray(new ApplicationComponentExitStats[validExitStats.size()]));
                Collection<ApplicationComponentThreadStats> validThreadStats = reduceThreadStats(compStats.getThreadStats());
                compStats.setThreadStats(validThreadStats.toArray(new ApplicationComponentThreadStats[validThreadStats.size()]));
                validCompStats.add(compStats);
                continue;
            }

            //other components are kept only if they or their thread tasks have busy outbound calls
            Collection<ApplicationComponentExitStats> descendantExitStats = reduceExitStats(getOutboundComponentExitStats(compIdentifier, true));
            if (!descendantExitStats.isEmpty()) {
                //retrieve only those call directly coming from this component
                Collection<ApplicationComponentExitStats> childExitStats = reduceExitStats(getOutboundComponentExitStats(compIdentifier));
                compStats.setExitStats(childExitStats.toArray(new ApplicationComponentExitStats[childExitStats.size()]));
                Collection<ApplicationComponentThreadStats> childThreadStats = reduceThreadStats(compStats.getThreadStats());
                compStats.setThreadStats(childThreadStats.toArray(new ApplicationComponentThreadStats[childThreadStats.size()]));
                validCompStats.add(compStats);
            }


        }
        return validCompStats.toArray(new ApplicationComponentStats[validCompStats.size()]);
    }


    @Override
    public Collection<CrossAppFlowMapAppEntry> extractCrossAppStats() {
        // Each sub-entry list is replaced with its pruned version on the stored entry. Entries
        // left without calls are only left out of the result and stay in the map.
        Collection<CrossAppFlowMapAppEntry> applicationStats = new ArrayList<>();
        for (CrossAppFlowMapAppEntry appEntry : appIdVsCrossAppStats.values()) {
            //apart from aggregated metrics from all instances that call from this application, this application has exit calls, i.e outbound calls , from ALL its component & thread task instances, whether or not the components belong to tiers that are part of original app.
            //Say Requests executed in Instance A in Application A1, there are instance a in tier t and tier t is part of application A, c is component in tier t, then get outbound traffic from component c and thread task C under c (note that they execute in instance a
            Collection<ApplicationComponentExitStats> allExitStatsForApp = new ArrayList<>();
            Collection<ApplicationComponentThreadStats> allThreadStatsForApp = new ArrayList<>();
            for (Map.Entry<EntityDefinition, Collection<ApplicationComponentExitStats>> subEntry : appEntry.getSubEntryVsExitStats().entrySet()) {
                Collection<ApplicationComponentExitStats> validExitStats = reduceExitStats(subEntry.getValue());
                subEntry.setValue(validExitStats);
                allExitStatsForApp.addAll(validExitStats);
            }

            for (Map.Entry<EntityDefinition, Collection<ApplicationComponentThreadStats>> subEntry : appEntry.getSubEntryVsThreadStats().entrySet()) {
                Collection<ApplicationComponentThreadStats> validThreadStats = reduceThreadStats(subEntry.getValue());
                subEntry.setValue(validThreadStats);
                allThreadStatsForApp.addAll(validThreadStats);
            }

            // An entry counts if any sub-entry still has a call or a thread task with calls after
            // pruning.
            if (allExitStatsForApp.isEmpty() && allThreadStatsForApp.isEmpty()) {
                //this application is not xapping to other applications anyway
                continue;
            }
            applicationStats.add(appEntry);
        }
        return applicationStats;

    }

    @Override
    public Collection<FederatedAppFlowMapAppEntry> extractFederatedAppStats(boolean aggregateExitStats) {
        Collection<FederatedAppFlowMapAppEntry> applicationStats = new ArrayList<>();
        for (FederatedAppFlowMapAppEntry appEntry : appIdVsFederatedAppStats.values()) {
            // apart from aggregated metrics from all instances that call from this application, this application has
            // exit calls, i.e outbound calls , from ALL its component & thread task instances, whether or not the
            // components belong to tiers that are part of original app. Say Requests executed in Instance A in
            // Application A; there are instance a in tier t and tier t is part of application A, c is component in
            // tier t, then get outbound traffic from component c and thread task C under c (note that they execute in
            // instance a.

            Collection<ApplicationComponentExitStats> allExitStatsForApp = new ArrayList<>();
            Collection<ApplicationComponentExitStats> allIncomingExitStatsForApp = new ArrayList<>();
            Collection<ApplicationComponentThreadStats> allThreadStatsForApp = new ArrayList<>();

            for (Map.Entry<EntityDefinition, Collection<ApplicationComponentExitStats>> subEntry : appEntry.getSubEntryVsExitStats().entrySet()) {
                Collection<ApplicationComponentExitStats> validExitStats = reduceExitStats(subEntry.getValue());
                subEntry.setValue(validExitStats);
                allExitStatsForApp.addAll(validExitStats);
            }

            for (Map.Entry<EntityDefinition, Collection<ApplicationComponentThreadStats>> subEntry : appEntry.getSubEntryVsThreadStats().entrySet()) {
                Collection<ApplicationComponentThreadStats> validThreadStats = reduceThreadStats(subEntry.getValue());
                subEntry.setValue(validThreadStats);
                allThreadStatsForApp.addAll(validThreadStats);
            }

            // Pruning returns an empty list for null, so an entry without incoming calls simply
            // adds nothing here.
            allIncomingExitStatsForApp.addAll(reduceExitStats(appEntry.getIncomingExitCalls()));

            if (!allIncomingExitStatsForApp.isEmpty() && aggregateExitStats) {
                // The existing stats are replaced by a new empty object before aggregation, so
                // earlier values are discarded rather than added to.
                appEntry.setStats(PerformanceStats.createEmptyStats());
                aggregateAppLevelStats(allIncomingExitStatsForApp, appEntry.getStats());
            }

            // An entry with no outgoing, incoming or thread calls is still kept when its own
            // number of calls is above zero, for example from the aggregation just above.
            if (allIncomingExitStatsForApp.isEmpty() && allExitStatsForApp.isEmpty() && allThreadStatsForApp.isEmpty() && !(appEntry.getStats().getNumberOfCalls().getValue() > 0)) {
                // this application is not xapping to other applications for queued messages anyway
                continue;
            }
            applicationStats.add(appEntry);
        }
        return applicationStats;

    }


    @VisibleForTesting
    static void aggregateAppLevelStats(Collection<ApplicationComponentExitStats> allExitStatsForApp, PerformanceStats appStats) {
        // Empty or null input, or a null target, returns with the target unchanged.
        if (CollectionUtils.isEmpty(allExitStatsForApp) || appStats == null) {
            return;
        }

        // Uses only the actual stats of each exit call; baseline stats are not aggregated.
        List<PerformanceStats> performanceStatsList = allExitStatsForApp.stream()
                .map(ATransactionFlowNodePerformanceStats::getStats)
                .collect(Collectors.toList());

        MetricUtils.aggregatePerformanceStats(performanceStatsList, appStats);

    }

    @Override
    public List<Long> getComponentIds() {
        // Only identifiers marked as component identifiers are returned; other kinds of keys in
        // the map are skipped.
        List<Long> compIds = new ArrayList<>();
        for (TransactionFlowItemIdentifier flowId : compIdVsComponentStats.keySet()) {
            if (flowId.isComponentIdentifier()) {
                compIds.add(flowId.getComponentId());
            }
        }
        return compIds;
    }

    @Override
    public List<Long> getBackendIds() {
        // Walks the main-thread exit lists of every identifier, including cross-app and federated
        // ones, but not the thread-task lists. Identical backend ids are not merged, so an id
        // called from two items appears twice.
        List<Long> backendIds = new ArrayList<>();
        for (Collection<ApplicationComponentExitStats> exitStats : flowItemIdVsExitStats.values()) {
            for (ApplicationComponentExitStats exitStat : exitStats) {
                TransactionFlowItemIdentifier flowId = exitStat.getIdentifier();
                if (flowId.isUnresolvedBackendIdentifier()) {
                    backendIds.add(flowId.getUnresolvedBackendCallId());
                }
            }
        }
        return backendIds;
    }


    /**
     * Drops each thread with fewer than one call along with its whole subtree, and prunes the kept
     * threads in place. Example: T with 5 calls has children U with 0 and V with 2, and exits E
     * with 0 and F with 4. T comes back with children [V] and exits [F].
     */
    private static Collection<ApplicationComponentThreadStats> reduceThreadStats(Collection<ApplicationComponentThreadStats> threadsStats) {
        if (threadsStats == null) {
            return Collections.emptyList();
        }

        Collection<ApplicationComponentThreadStats> validThreadStats = new ArrayList<>(threadsStats.size());
        //eliminate the thread stats with less than one call
        for (ApplicationComponentThreadStats threadStats : threadsStats) {
            if (threadStats.getStats().getNumberOfCalls().getValue() < 1) {
                continue;
            }
            //reduce child threads and exit calls
            Collection<ApplicationComponentThreadStats> validChildThreadStats = reduceThreadStats(threadStats.getThreadStats());
            // Child threads are pruned first, so a deep tree is reduced bottom-up through the
            // recursion.
            threadStats.setThreadStats(validChildThreadStats.toArray(new ApplicationComponentThreadStats[validChildThreadStats.size()]));

            Collection<ApplicationComponentExitStats> validChildExitStats = reduceExitStats(threadStats.getExitStats());
            threadStats.setExitStats(validChildExitStats.toArray(new ApplicationComponentExitStats[validChildExitStats.size()]));

            validThreadStats.add(threadStats);
        }
        return validThreadStats;
    }

    /**
     * Wraps the array as a fixed-size list view; the pruned result is a separate list.
     */
    private static Collection<ApplicationComponentThreadStats> reduceThreadStats(ApplicationComponentThreadStats[] threadsStats) {
        if (threadsStats == null) {
            return Collections.emptyList();
        }
        return reduceThreadStats(Arrays.asList(threadsStats));
    }

    /**
     * Null exit arrays count as no calls.
     */
    private static Collection<ApplicationComponentExitStats> reduceExitStats(ApplicationComponentExitStats[] exitStats) {
        if (exitStats == null) {
            return Collections.emptyList();
        }
        return reduceExitStats(Arrays.asList(exitStats));
    }

    /**
     * Builds a new list and leaves both the input and the exit call objects unchanged. Only calls
     * whose number of calls is above zero are kept.
     */
    private static Collection<ApplicationComponentExitStats> reduceExitStats(Collection<ApplicationComponentExitStats> exitsStats) {
        if (exitsStats == null) {
            return Collections.emptyList();
        }
        Collection<ApplicationComponentExitStats> validExitStats = new ArrayList<>(exitsStats.size());
        for (ApplicationComponentExitStats exitStats : exitsStats) {
            //keep only exit calls that have calls
            if (exitStats.getStats().getNumberOfCalls().getValue() > 0) {
                validExitStats.add(exitStats);
            }
        }
        return validExitStats;
    }


    @Override
    public List<MetricWrapperForFlowMapQueries> getMetricsToQuery() {
        // Returns the live list, so later purge calls clear and refill the list a caller already
        // holds.
        return metricsToQuery;
    }

    @Override
    public Map<Long, List<MetricWrapperForFlowMapQueries>> getCrossAppMetricsToQuery() {
        return crossAppMetricsToQuery;
    }

    @Override
    public Map<TransactionFlowItemIdentifier, ApplicationComponentStats> getCompIdVsComponentStats() {
        // The live map is returned. Entries put here directly skip the createIfAbsent methods,
        // which also register the two exit lists.
        return compIdVsComponentStats;
    }

    /**
     * Private and not called anywhere in this class.
     */
    private Map<TransactionFlowItemIdentifier, CrossAppFlowMapAppEntry> getAppIdVsCrossAppStats() {
        return appIdVsCrossAppStats;
    }

    @Override
    public Map<TransactionFlowItemIdentifier, FederatedAppFlowMapAppEntry> getAppIdVsFederatedAppStats() {
        return appIdVsFederatedAppStats;
    }

    @Override
    public Map<TransactionFlowItemIdentifier, Collection<ApplicationComponentExitStats>> getFlowItemIdVsExitStats() {
        // The live map is returned; callers add exit calls to the lists that the createIfAbsent
        // methods registered.
        return flowItemIdVsExitStats;
    }

    @Override
    public Map<TransactionFlowItemIdentifier, Collection<ApplicationComponentExitStats>> getFlowItemIdVsThreadTaskExitStats() {
        // The live map is returned, read only when outbound calls include thread tasks.
        return flowItemIdVsThreadTaskExitStats;
    }

    @Override
    public List<ApplicationComponentCrossAppExitCallStats> getCrossAppExitCallStats() {
        return crossAppExitCallStats;
    }

    @Override
    public List<ApplicationComponentFederatedAppExitCallStats> getFederatedAppExitCallStats() {
        return federatedAppExitCallStats;
    }


    @Override
    public BaselineQueryStatus getBaselineQueryStatus() {
        // Returns the current status object; it can be replaced only through the private setter
        // below.
        return baselineQueryStatus;
    }

    /**
     * Private and not called anywhere in this class, so the initial status object stays in place.
     */
    private void setBaselineQueryStatus(BaselineQueryStatus baselineQueryStatus) {
        this.baselineQueryStatus = baselineQueryStatus;
    }

    @Override
    public List<MetricWrapperForFlowMapQueries> getInboundMetrics() {
        // Live list, rebuilt by each purge call; it stays empty when inbound calls were not
        // requested.
        return inboundMetrics;
    }

    @Override
    public List<MetricWrapperForFlowMapQueries> getOutboundMetrics() {
        // Live list holding the focused item's own stats and its outbound calls from the last
        // purge.
        return outboundMetrics;
    }

}
