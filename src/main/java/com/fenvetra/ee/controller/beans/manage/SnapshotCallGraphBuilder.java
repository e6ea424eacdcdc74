/*
 * Folds one or more transaction snapshots into a single merged call-graph tree. The root is a
 * component node, and exit-call and thread-task children hang below components or threads. All
 * work happens in the constructor: each snapshot's call chain is split on ':' and '|' and walked
 * token by token through mutually recursive component, thread-task and exit-call handlers, which
 * keep parallel stacks of the nodes currently being filled. A snapshot's own timing is added only
 * at the element that ends its chain, and its recorded exit calls are hung beneath that element.
 * The root, the cross-app and federated lists and the sequence-number map persist across
 * snapshots, so the getters return totals for all of them.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.apm.federation.api.FederationResolvedExternalMetadata;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.persistence.EntityManagerInterceptor;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.federation.FederatedTransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ATransactionFlowNodePerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCrossAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTFederatedAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTThreadTaskCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.beans.manage.flowmap.FlowMapService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds {@link BTComponentCallGraphStats Transaction root call graph} from a {@link RequestSegmentData snapshot call
 * graph}
 *
 * @see BTComponentCallGraphStats
 */
public class SnapshotCallGraphBuilder {
    private static final Logger logger = LoggerFactory.getLogger(SnapshotCallGraphBuilder.class);

    /**
     * Tells getCurrentElementCGStats which of the two node stacks holds the element that new exit
     * calls or thread tasks belong to.
     */
    private enum SnapshotCallChainElementType {
        COMPONENT,
        THREAD
    }

    /**
     * Built by the first snapshot and reused by every later one, which merge their counts into it.
     */
    private BTComponentCallGraphStats rootCompCallGraph;

    private RequestSegmentData snapshotBeingProcessed;

    /**
     * Tokens of the current snapshot's call chain; all handlers share it and each consumes the
     * tokens it parses, so the order of calls decides which element a token belongs to.
     */
    private StringTokenizer callChain;


    /**
     * The top tells whether the innermost open element is a component or a thread task; pushed and
     * popped in step with compCGStats and threadCGStats.
     */
    private final Stack<SnapshotCallChainElementType> typeOfElementBeingProcessed = new Stack<>();
    /**
     * Component nodes being filled; a null may be pushed to mean the node does not exist yet and
     * must be created once its identifier is read.
     */
    private final Stack<BTComponentCallGraphStats> compCGStats = new Stack<>();
    private final Stack<BTThreadTaskCallGraphStats> threadCGStats = new Stack<>();

    /**
     * Every cross-app exit-call node created for any snapshot, in creation order; the same objects
     * are also linked into the tree.
     */
    private final List<BTCrossAppExitCallStats> crossAppExitCallStats = new ArrayList<>();
    private final List<BTFederatedAppExitCallStats> federatedAppExitCallStats = new ArrayList<>();

    /**
     * Keyed by a snapshot exit call's sequence counter and never cleared, so an exit call with the
     * same counter in a later snapshot reuses the node found here.
     */
    private final Map<String, BTExitCallGraphStats> sequenceNumberExitCallMap = new HashMap<>();

    private IFederationEntityMetadataManagerInternal federationEntityMetadataManager;
    private FlowMapService flowMapService;

    /**
     * Processes every snapshot eagerly, in the given order; any exception is rethrown as
     * IllegalArgumentException naming that snapshot's call chain, and later snapshots are not
     * processed.
     */
    public SnapshotCallGraphBuilder(
            FlowMapService flowMapService,
            IFederationEntityMetadataManagerInternal federationEntityMetadataManager,
            RequestSegmentData... snapshots
            ) {
        this.flowMapService = flowMapService;
        this.federationEntityMetadataManager = federationEntityMetadataManager;

        for (RequestSegmentData snapshot : snapshots) {
            try {
                handleRSD(snapshot);
            } catch (Exception e) {
                throw new IllegalArgumentException("Error processing snapshot with call chain '" + snapshot.getCallChain() + "'", e);
            }
        }
    }

    /**
     * Null when no snapshots were given or no snapshot's first component could be resolved.
     */
    public BTComponentCallGraphStats getRootComponentCallGraphStats() {
        return rootCompCallGraph;
    }

    private void handleRSD(RequestSegmentData snapshot) {
        this.snapshotBeingProcessed = snapshot;
        // For example a chain "A:1|B:2" yields the tokens A, 1, B, 2; "Exit Call" keeps its space
        // because space is not a delimiter.
        this.callChain = new StringTokenizer(snapshot.getCallChain(), ":|");

        // Passing the current root lets this snapshot add to it; a null root is replaced by a new
        // node inside handleComponentInternal.
        rootCompCallGraph = handleComponent(rootCompCallGraph);

        // Every handler pops what it pushes, so a leftover entry means the recursion lost balance.
        if (!compCGStats.isEmpty()) {
            throw new IllegalStateException("Error processing snapshot: Component call graph stack still has "
                + compCGStats.size() + " element(s) left. Call chain was '"
                + snapshot.getCallChain() + "'");
        }
    }

    /**
     * Opens a component element: the given node, or null to have one created, is pushed, the rest
     * of the chain is processed beneath it, and the possibly new node is popped and returned for
     * the caller to store.
     */
    private BTComponentCallGraphStats handleComponent(BTComponentCallGraphStats componentCallGraphStats) {
        compCGStats.push(componentCallGraphStats);

        typeOfElementBeingProcessed.push(SnapshotCallChainElementType.COMPONENT);
        handleComponentInternal();
        typeOfElementBeingProcessed.pop();

        return compCGStats.pop();
    }

    /**
     * Reads a component element as two tokens, a skipped marker and the component key, then either
     * descends into the next element or, if the chain ends here, books the snapshot's time, call
     * and error onto this component.
     */
    private void handleComponentInternal() {
        // An empty remainder leaves the pushed value untouched, including a null.
        if (!callChain.hasMoreTokens()) {
            return;
        }

        callChain.nextToken();
        // An unresolvable key stops this snapshot's walk silently; the remaining tokens are
        // ignored.
        Optional<TransactionFlowItemIdentifier> componentId = flowMapService.getFlowItemIdentifier(callChain.nextToken(), false);
        if (!componentId.isPresent()) {
            return;
        }

        PerformanceStats compPerfStats;

        BTComponentCallGraphStats compCallGraph = compCGStats.peek();
        // The identifier is set only when the node is created; an existing node is reused without
        // comparing it with the resolved key.
        if (compCallGraph == null) {
            compCallGraph = new BTComponentCallGraphStats();
            compCallGraph.setIdentifier(componentId.get());

            compPerfStats = PerformanceStats.createEmptyStats();
            compCallGraph.setStats(compPerfStats);

            // Replaces the null placeholder so handleComponent returns the new node and deeper
            // handlers find it through getCurrentElementCGStats.
            compCGStats.pop();
            compCGStats.push(compCallGraph);
        } else {
            compPerfStats = compCallGraph.getStats();
        }

        // Intermediate components only pass through; stats are added solely at the last element,
        // so each snapshot counts once along its path.
        if (callChain.hasMoreTokens()) {
            handleExitCallOrThreadTask();
            return;
        }

        addToPerfStats(compPerfStats);

        // Only components that end a snapshot's chain are marked managed.
        compCallGraph.setManaged(true);

        addExitCallsOfSnapshot();
    }

    /**
     * Reads the element-type token and dispatches on it; any other value aborts the snapshot.
     */
    private void handleExitCallOrThreadTask() {
        String nextElementType = callChain.nextToken();


        // Handle Exit Call
        if (nextElementType.equals("Exit Call")) {
            handleExitCallFromCallGraph();
        }

        // Handle Thread Task
        else if (nextElementType.equals("Th")) {
            // The following token must parse as a long; the thread node is found or created under
            // the current element before being opened.
            TransactionFlowItemIdentifier threadTaskId = new TransactionFlowItemIdentifier(new EntityDefinition(EntityType.THREAD_TASK, Long.valueOf(callChain.nextToken())));
            handleThreadTask(getThreadTaskStatsForIdentifier(threadTaskId));
        }


        // ERROR
        else {
            throw new IllegalArgumentException("Invalid snapshot call chain '" + snapshotBeingProcessed.getCallChain() + "'");
        }
    }

    /**
     * Returns the innermost open component or thread node, which is the parent that new exit calls
     * and thread tasks attach to.
     */
    private ATransactionFlowNodePerformanceStats getCurrentElementCGStats() {
        switch (typeOfElementBeingProcessed.peek()) {

            case THREAD:
                return threadCGStats.peek();

            case COMPONENT:
                return compCGStats.peek();

            default:
                throw new IllegalStateException("Current element is of unknown type");
        }
    }

    /**
     * Mirrors handleComponent for thread tasks; the node here is never null because
     * getThreadTaskStatsForIdentifier creates it.
     */
    private void handleThreadTask(BTThreadTaskCallGraphStats threadTaskCallGraphStats) {
        threadCGStats.push(threadTaskCallGraphStats);

        typeOfElementBeingProcessed.push(SnapshotCallChainElementType.THREAD);
        handleThreadTaskInternal();
        typeOfElementBeingProcessed.pop();

        threadCGStats.pop();
    }

    /**
     * The thread id token was already consumed, so the next token starts the next element; if none
     * remains the snapshot's time and exit calls are booked onto this thread.
     */
    private void handleThreadTaskInternal() {
        if (callChain.hasMoreTokens()) {
            handleExitCallOrThreadTask();
            return;
        }


        BTThreadTaskCallGraphStats threadCallGraph = threadCGStats.peek();
        PerformanceStats threadTaskPerfStats = threadCallGraph.getStats();
        addToPerfStats(threadTaskPerfStats);

        addExitCallsOfSnapshot();
    }

    /**
     * Consumes three tokens, the exit-point key, a skipped marker and the called component key,
     * then opens the called component as a child of the resulting exit-call node.
     */
    private void handleExitCallFromCallGraph() {
        /* Transaction Exit Point */
        TransactionExitPointCall exitPointCall = GuiceEJBInjectorHolder.getInjector().getInstance(BtService.class)
                                                                  .getTransactionExitPointCall(callChain.nextToken());

        // An unknown exit point stops this snapshot's walk without error; the stacks already
        // pushed still unwind normally.
        if (exitPointCall == null) {
            return;
        }

        /* Called Component Id */
        callChain.nextToken();
        // As with components, an unresolved callee ends the walk here.
        Optional<TransactionFlowItemIdentifier> calledComponentId = flowMapService.getFlowItemIdentifier(callChain.nextToken(), false);
        if (!calledComponentId.isPresent()) {
            return;
        }

        // A null sequence number means nodes from the call chain are matched only by callee and
        // exit point.
        BTExitCallGraphStats exitStats = handleExitCallInternal(calledComponentId.get(), exitPointCall, null, false);

        // The called component's node may be null on first visit; handleComponent creates it and
        // it is stored back, so later snapshots reuse it.
        exitStats.setComponentStats(handleComponent(exitStats.getComponentStats()));
    }

    /**
     * Attaches each exit call recorded in the snapshot to the innermost open element and adds its
     * timing and counts.
     */
    private void addExitCallsOfSnapshot() {
        SnapshotExitCall[] exitCalls = snapshotBeingProcessed.getSnapshotExitCalls();

        for (SnapshotExitCall exitCall : exitCalls) {

            if (exitCall.getToComponentId() == null) {
                continue;
            }

            // For example "X:42" gives isApp true and looks up "42" as an application, while "17"
            // gives isApp false and looks up "17"; parts after the second are ignored.
            String[] split = exitCall.getToComponentId().split(":");
            boolean isApp = split.length > 1;

            Optional<TransactionFlowItemIdentifier> calledComponent;
            // Unlike an unresolved component, a federated target without resolvable metadata
            // aborts the whole build.
            if (isApp && "ExApp".equals(split[0])) {

                String federatedAppExtEntityId = split[1];

                FederationResolvedExternalMetadata federatedAccountMetadata = extractFederatedAccountInfo(federatedAppExtEntityId);
                if (federatedAccountMetadata == null) {
                    throw new IllegalArgumentException("Failed to extract Federated account info from external App registration Id: " + federatedAppExtEntityId);
                }

                String federatedAccountKey = federatedAccountMetadata.getFederatedEntityId();
                String federatedAccountName = federatedAccountMetadata.getResolvedName();
                // A null resolved name becomes the empty string before the identifier is built.
                federatedAccountName = federatedAccountName == null ? "" : federatedAccountName;

                EntityDefinition federatedAppEntityDefinition = new EntityDefinition(EntityType.FEDERATED_APPLICATION, Long.parseLong(federatedAppExtEntityId));
                calledComponent = Optional.of(new FederatedTransactionFlowItemIdentifier(federatedAppEntityDefinition, federatedAccountKey, federatedAccountName));
            } else {
                calledComponent = flowMapService.getFlowItemIdentifier(split[isApp ? 1 : 0], isApp);
            }


            // Unresolved targets are skipped and the loop continues with the next exit call.
            if (!calledComponent.isPresent()) {
                continue;
            }

            PerformanceStats exitPerfStats = handleExitCallInternal(calledComponent.get(), exitCall.getExitPointCall(), exitCall.getSnapshotSequenceCounter(), isApp).getStats();

            // The flag is set on every exit call, so the last matching call decides it: times 30
            // then -1 leave 30 in the average but the flag false.
            int timeTaken = exitCall.getTimeTakenInMillis();
            if (timeTaken < 0) {
                exitPerfStats.setArtDefined(false);
            } else {
                exitPerfStats.getAverageResponseTime().add(timeTaken);
                exitPerfStats.setArtDefined(true);
            }

            // Counts come from the exit call's own count and error count, not a fixed 1 as for
            // chain elements.
            exitPerfStats.getNumberOfCalls().add(exitCall.getCount());
            exitPerfStats.getNumberOfErrors().add(exitCall.getErrorCount());
        }
    }

    /**
     * Returns the entity manager bound to the current thread.
     */
    protected final EntityManager getEntityManager() {
        return EntityManagerInterceptor.getThreadLocalEntityManager();
    }

    /**
     * Books one call of the current snapshot: its elapsed time into the average, a call count of
     * 1, and an error of 1 only when the snapshot reports one.
     */
    private void addToPerfStats(PerformanceStats stats) {
        stats.getAverageResponseTime().add(snapshotBeingProcessed.getTimeTakenInMilliSecs());
        stats.getNumberOfCalls().add(1f);

        if (snapshotBeingProcessed.isErrorOccured()) {
            stats.getNumberOfErrors().add(1f);
        }
    }

    /**
     * Finds or creates the exit-call node under the current element: first an existing child
     * matching callee and exit point, then any node recorded for the same sequence number, else a
     * new node typed by the callee's entity type.
     */
    private BTExitCallGraphStats handleExitCallInternal(TransactionFlowItemIdentifier calledComponent, TransactionExitPointCall exitPointCall, String currentSequenceNumber, boolean isApp) {
        ATransactionFlowNodePerformanceStats caller = getCurrentElementCGStats();

        // The collection is a fresh copy of the caller's array, so additions must be written back
        // with setExitCallStatsOf.
        Collection<BTExitCallGraphStats> exitCallStatList = getExitCallStatsOf(caller);
        BTExitCallGraphStats exitCallStats;

        /* Search in the exit call stat list first */
        exitCallStats = BTExitCallGraphStats.getStats(calledComponent, exitPointCall, exitCallStatList);
        if (exitCallStats != null) {
            return exitCallStats;
        }

        /* Otherwise, search in the sequence - exit call map */
        exitCallStats = sequenceNumberExitCallMap.get(currentSequenceNumber);
        // HashMap accepts a null key, but null is never stored, so a null sequence number always
        // misses here.
        if (exitCallStats != null) {
            return exitCallStats;
        }

        /* Otherwise, create and add to the lists */
        EntityDefinition entityDefinition = (calledComponent == null) ? null : calledComponent.getEntityDefinition();
        // APPLICATION callees get a cross-app node and FEDERATED_APPLICATION callees a federated
        // node, each also kept in its flat list; a null callee gets a plain node.
        boolean isCrossApp = (entityDefinition != null && entityDefinition.getEntityType() == EntityType.APPLICATION);
        boolean isFederatedApp = (entityDefinition != null && entityDefinition.getEntityType() == EntityType.FEDERATED_APPLICATION);

        /* Create */
        if (isCrossApp) {
            BTCrossAppExitCallStats tmpStats;
            tmpStats = new BTCrossAppExitCallStats();
            crossAppExitCallStats.add(tmpStats);
            exitCallStats = tmpStats;
        } else if (isFederatedApp) {
            BTFederatedAppExitCallStats tmpStats;
            tmpStats = new BTFederatedAppExitCallStats();
            federatedAppExitCallStats.add(tmpStats);
            exitCallStats = tmpStats;
        } else {
            exitCallStats = new BTExitCallGraphStats();
        }

        /* Populate */
        exitCallStats.setIdentifier(calledComponent);

        // The passed exit-point object itself is changed, so every holder of that reference sees
        // the new flag.
        if (exitPointCall != null) {
            // A call of an async snapshot is never marked synchronous
            exitPointCall.setSynchronous(exitPointCall.isSynchronous() && !snapshotBeingProcessed.isAsync());
        }
        exitCallStats.setExitPointCall(exitPointCall);

        // New nodes start with empty stats marked as having a defined average;
        // addExitCallsOfSnapshot may later clear that.
        PerformanceStats exitPerfStats = PerformanceStats.createEmptyStats();
        exitPerfStats.setArtDefined(true);
        exitCallStats.setStats(exitPerfStats);

        /* Add to lists */
        exitCallStatList.add(exitCallStats);
        setExitCallStatsOf(caller, exitCallStatList);

        // Only exit calls from the snapshot's own list carry a sequence number; those from the
        // call chain pass null and are not recorded.
        if (currentSequenceNumber != null) {
            sequenceNumberExitCallMap.put(currentSequenceNumber, exitCallStats);
        }

        return exitCallStats;
    }

    /**
     * Same find-or-create scheme for thread tasks, matched only by identifier, with no
     * sequence-number fallback.
     */
    private BTThreadTaskCallGraphStats getThreadTaskStatsForIdentifier(TransactionFlowItemIdentifier calledThread) {

        ATransactionFlowNodePerformanceStats caller = getCurrentElementCGStats();

        Collection<BTThreadTaskCallGraphStats> threadCallGraphs = getThreadTaskStatsOf(caller);
        BTThreadTaskCallGraphStats threadCallGraph;

        threadCallGraph = BTThreadTaskCallGraphStats.getStats(calledThread, threadCallGraphs);
        if (threadCallGraph != null) {
            return threadCallGraph;
        }


        threadCallGraph = new BTThreadTaskCallGraphStats();
        threadCallGraph.setIdentifier(calledThread);

        PerformanceStats threadPerfStats = PerformanceStats.createEmptyStats();
        threadPerfStats.setArtDefined(true);
        threadCallGraph.setStats(threadPerfStats);

        threadCallGraphs.add(threadCallGraph);
        // Needed because getThreadTaskStatsOf returns a copy rather than the node's own array.
        setThreadTaskStatsOf(caller, threadCallGraphs);

        return threadCallGraph;
    }

    /**
     * Returns a modifiable copy of the caller's exit-call children, empty when the array is null;
     * only component and thread-task nodes are accepted.
     */
    public static Collection<BTExitCallGraphStats> getExitCallStatsOf(ATransactionFlowNodePerformanceStats caller) {
        BTExitCallGraphStats[] statsArray = null;

        if (caller instanceof BTComponentCallGraphStats) {
            statsArray = ((BTComponentCallGraphStats) caller).getExitCallStats();

        } else if (caller instanceof BTThreadTaskCallGraphStats) {
            statsArray = ((BTThreadTaskCallGraphStats) caller).getExitCallStats();

        } else {
            throw new IllegalArgumentException("Unexpected caller type:" + caller.getClass().getSimpleName());
        }

        return (statsArray == null) ? new LinkedList<>() : new LinkedList<>(Arrays.asList(statsArray));
    }

    public static Collection<BTThreadTaskCallGraphStats> getThreadTaskStatsOf(ATransactionFlowNodePerformanceStats caller) {
        BTThreadTaskCallGraphStats[] statsArray = null;

        if (caller instanceof BTComponentCallGraphStats) {
            statsArray = ((BTComponentCallGraphStats) caller).getThreadTaskStats();

        } else if (caller instanceof BTThreadTaskCallGraphStats) {
            statsArray = ((BTThreadTaskCallGraphStats) caller).getThreadTaskStats();

        } else {
            throw new IllegalArgumentException("Unexpected caller type:" + caller.getClass().getSimpleName());
        }

        return (statsArray == null) ? new LinkedList<>() : new LinkedList<>(Arrays.asList(statsArray));
    }

    public static void setExitCallStatsOf(ATransactionFlowNodePerformanceStats caller, Collection<BTExitCallGraphStats> exitCallStats) {
        // The typed array argument makes toArray return an array of that element type.
        BTExitCallGraphStats[] statsArray = exitCallStats.toArray(BTExitCallGraphStats.EMPTY_EXIT_CALL_GRAPH_STATS);

        if (caller instanceof BTComponentCallGraphStats) {
            ((BTComponentCallGraphStats) caller).setExitCallStats(statsArray);

        } else if (caller instanceof BTThreadTaskCallGraphStats) {
            ((BTThreadTaskCallGraphStats) caller).setExitCallStats(statsArray);
        } else {
            throw new IllegalArgumentException("Unexpected caller type " + caller.getClass().getSimpleName());
        }
    }

    /**
     * Replaces the caller's thread-task children with the collection's contents, in iteration
     * order.
     */
    public static void setThreadTaskStatsOf(ATransactionFlowNodePerformanceStats caller, Collection<BTThreadTaskCallGraphStats> threadTaskGraphStats) {
        BTThreadTaskCallGraphStats[] statsArray = threadTaskGraphStats.toArray(BTThreadTaskCallGraphStats.EMPTY_THREAD_TASK_GRAPH_STATS);

        if (caller instanceof BTComponentCallGraphStats) {
            ((BTComponentCallGraphStats) caller).setThreadTaskStats(statsArray);

        } else if (caller instanceof BTThreadTaskCallGraphStats) {
            ((BTThreadTaskCallGraphStats) caller).setThreadTaskStats(statsArray);
        } else {
            throw new IllegalArgumentException("Unexpected caller type " + caller.getClass().getSimpleName());
        }
    }


    /**
     * The live list, holding the same objects as the tree, so changes through either are visible
     * in both.
     */
    public List<BTCrossAppExitCallStats> getCrossAppExitCallStats() {
        return crossAppExitCallStats;
    }

    public List<BTFederatedAppExitCallStats> getFederatedAppExitCallStats() {
        return federatedAppExitCallStats;
    }

    /**
     * Parses the id as a long and asks the metadata manager; a non-numeric id or any failure from
     * the manager yields null after a debug log, which addExitCallsOfSnapshot turns into an error.
     */
    protected FederationResolvedExternalMetadata extractFederatedAccountInfo(String federatedEntityMetadataId) {
        try {
            Long entityId = Long.parseLong(federatedEntityMetadataId);
            return federationEntityMetadataManager.extractFederatedAccountInfo(entityId);
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to extract Federated account info from external registered entity id: {} -  Error details: {}", federatedEntityMetadataId, e.getMessage());
            }
        }
        return null;
    }
}
