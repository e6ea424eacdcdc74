/*
 * Turns request segment snapshots into call graphs grouped by component, with the entry links of
 * each component. The constructor runs four passes in a fixed order. First it indexes every
 * snapshot's graph by its last call-chain item, groups thread snapshots under the caller component
 * id, and builds exit links keyed by sequence counter. Next it attaches the thread groups to
 * caller graphs. It then links each non-thread graph to the exit call whose counter equals its
 * exit sequence and records an entry link under its component id. Last it drops exit links that
 * never got a target.
 */
package com.fenvetra.ee.controller.beans.agent.request;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.ComponentSnapshotCallGraph;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ComponentSnapshotLink;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ComponentSnapshots;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ComponentSnapshotBuilder {
    /**
     * The key is the lower-cased last item, and a later snapshot with the same name replaces the
     * earlier one. The map also gets "component:<id>" entries for callers created in
     * addThreadTasksToCallers.
     */
    private final Map<String, ComponentSnapshotCallGraph> nameVsCallGraph = new HashMap<String, ComponentSnapshotCallGraph>();
    /**
     * Thread snapshots grouped by the component id parsed from their own call chain, which is
     * taken as the id of their caller.
     */
    private final Map<Long, Collection<ComponentSnapshotCallGraph>> componentVsCallGraphs = new HashMap<Long, Collection<ComponentSnapshotCallGraph>>();
    /**
     * Entry links per call-graph component id; getComponentSnapshots returns these.
     */
    private final Map<Long, Collection<ComponentSnapshotLink>> compIdVsLinks = new HashMap<Long, Collection<ComponentSnapshotLink>>();
    /**
     * Exit links keyed by the exit call's sequence counter; a duplicate counter keeps only the
     * last link.
     */
    private final Map<String, ComponentSnapshotLink> exitSeqVsLink = new HashMap<String, ComponentSnapshotLink>();


    private final RequestSegmentData[] snapshots;
    /**
     * Holds the non-thread graphs plus any caller placeholders; processExitSequences walks only
     * these.
     */
    private final Collection<ComponentSnapshotCallGraph> callGraphs;

    public ComponentSnapshotBuilder(RequestSegmentData[] snapshots) {
        this.snapshots = snapshots;
        this.callGraphs = new ArrayList<ComponentSnapshotCallGraph>(snapshots.length);
        // The order matters. Placeholders must be in callGraphs before processExitSequences so
        // they get entry links. Reduction comes last because only processExitSequences sets link
        // targets.
        generateSnapshotMaps();
        addThreadTasksToCallers();
        processExitSequences();
        reduceCallGraphLinks();
    }

    private void generateSnapshotMaps() {
        for (RequestSegmentData snapshot : snapshots) {
            CallChain callChain = new CallChain(snapshot.getCallChain());
            ComponentSnapshotCallGraph snapshotCG = new ComponentSnapshotCallGraph();
            snapshotCG.setComponentId(callChain.getComponentId());
            snapshotCG.setRequestSegmentData(snapshot);

            // The segment's application component id is used as the source side of its exit links;
            // it is separate from the call-chain id stored on the graph.
            long snapshotComponentId = snapshot.getApplicationComponentId();
            nameVsCallGraph.put(callChain.getLastItemName().toLowerCase(), snapshotCG);
            if (callChain.isThread()) {
                Collection<ComponentSnapshotCallGraph> childThreadsOfCaller = componentVsCallGraphs.get(callChain.getComponentId());
                if (childThreadsOfCaller == null) {
                    childThreadsOfCaller = new LinkedList<ComponentSnapshotCallGraph>();
                    componentVsCallGraphs.put(callChain.getComponentId(), childThreadsOfCaller);
                }
                childThreadsOfCaller.add(snapshotCG);
            } else {
                callGraphs.add(snapshotCG);
            }
            // A link is made for every exit call here; reduceCallGraphLinks later removes those
            // that no graph claimed.
            ComponentSnapshotLink[] exitLinks = new ComponentSnapshotLink[snapshot.getSnapshotExitCalls().length];
            snapshotCG.setExitCalls(exitLinks);
            int i = 0;
            for (SnapshotExitCall exitCall : snapshot.getSnapshotExitCalls()) {
                ComponentSnapshotLink exitLink = new ComponentSnapshotLink();
                exitLink.setTriggerCall(exitCall);
                exitLink.setFromComponentId(snapshotComponentId);
                exitLinks[i++] = exitLink;
                exitSeqVsLink.put(exitCall.getSnapshotSequenceCounter(), exitLink);
            }
        }
    }

    private void processExitSequences() {
        for (ComponentSnapshotCallGraph callGraph : callGraphs) {
            RequestSegmentData rsd = callGraph.getRequestSegmentData();
            // Placeholder callers have no request segment data. They, and snapshots with no or
            // unmatched exit sequence, become root entries with no trigger and source component 0.
            String seq = rsd==null?null:rsd.getSnapshotExitSequence();
            if (seq == null) {
                addCallGraph(null, callGraph, 0L);
                continue;
            }
            ComponentSnapshotLink link = exitSeqVsLink.get(seq);
            if (link == null) {
                addCallGraph(null, callGraph, 0L);
                continue;
            }
            // Setting the target is what keeps this exit link through reduceCallGraphLinks.
            link.setCallGraph(callGraph);
            addCallGraph(link.getTriggerCall(), callGraph, link.getFromComponentId());
        }
    }

    /**
     * Trims the exit-call array of each graph in nameVsCallGraph down to the links that have a
     * target graph, keeping their order.
     */
    private void reduceCallGraphLinks() {
        Collection<ComponentSnapshotCallGraph> callGraphs = nameVsCallGraph.values();
        for (ComponentSnapshotCallGraph callGraph : callGraphs) {
            Collection<ComponentSnapshotLink> validLinks = new LinkedList<ComponentSnapshotLink>();
            for (ComponentSnapshotLink link : callGraph.getExitCalls()) {
                if (link.getCallGraph() != null) {
                    validLinks.add(link);
                }
            }
            callGraph.setExitCalls(validLinks.toArray(new ComponentSnapshotLink[validLinks.size()]));
        }
    }

    /**
     * Creates a new entry link on every call. Entries are grouped by the target graph's component
     * id, so several graphs of one component share a list.
     */
    private void addCallGraph(SnapshotExitCall triggerCall, ComponentSnapshotCallGraph callGraph, long fromComponentId) {
        ComponentSnapshotLink link = new ComponentSnapshotLink();
        link.setFromComponentId(fromComponentId);
        link.setTriggerCall(triggerCall);
        link.setCallGraph(callGraph);
        long componentId = callGraph.getComponentId();
        Collection<ComponentSnapshotLink> links = compIdVsLinks.get(componentId);
        if (links == null) {
            links = new LinkedList<ComponentSnapshotLink>();
            compIdVsLinks.put(componentId, links);
        }
        links.add(link);
    }

    /**
     * Element order follows HashMap iteration and is not fixed; each element holds all entry links
     * of one component id.
     */
    public ComponentSnapshots[] getComponentSnapshots() {
        ComponentSnapshots[] compSnapshots = new ComponentSnapshots[compIdVsLinks.size()];
        int i = 0;
        for (Map.Entry<Long, Collection<ComponentSnapshotLink>> idVsLinks : compIdVsLinks.entrySet()) {
            ComponentSnapshots compSnapshot = new ComponentSnapshots();
            compSnapshot.setComponentId(idVsLinks.getKey());
            Collection<ComponentSnapshotLink> links = idVsLinks.getValue();
            compSnapshot.setEntryCalls(links.toArray(new ComponentSnapshotLink[links.size()]));
            compSnapshots[i++] = compSnapshot;
        }
        return compSnapshots;
    }

    private void addThreadTasksToCallers() {
        for (Map.Entry<Long, Collection<ComponentSnapshotCallGraph>> entry : componentVsCallGraphs.entrySet()) {
            long componentId = entry.getKey();
            // For component id 12 the name is "component:12", which equals the lower-cased key of
            // a snapshot whose last item is "Component:12". That snapshot then becomes the caller.
            String callerName = "component".toLowerCase() + ":" + componentId;
            ComponentSnapshotCallGraph caller = nameVsCallGraph.get(callerName);
            // When no snapshot has that name, a placeholder with no data and no exit calls stands
            // in and is added to callGraphs.
            if (caller == null) {
                caller = new ComponentSnapshotCallGraph();
                caller.setComponentId(componentId);
                caller.setExitCalls(new ComponentSnapshotLink[0]);
                callGraphs.add(caller);
                nameVsCallGraph.put(callerName, caller);
            }
            Collection<ComponentSnapshotCallGraph> threadTasks = entry.getValue();
            caller.setThreadTasks(threadTasks.toArray(new ComponentSnapshotCallGraph[threadTasks.size()]));
        }
    }

    @Override
    public String toString() {
        return "ComponentSnapshotBuilder{" +
                "nameVsCallGraph=" + nameVsCallGraph +
                ", componentVsCallGraphs=" + componentVsCallGraphs +
                ", compIdVsLinks=" + compIdVsLinks +
                ", exitSeqVsLink=" + exitSeqVsLink +
                ", snapshots=" + Arrays.toString(snapshots) +
                ", callGraphs=" + callGraphs +
                "} " + super.toString();
    }
}
