/*
 * Mirrors a call element as a tree node made of public fields, where the children array links to
 * sub-calls. The constructor copies the scalar and array fields from a call element, but it does
 * not fill children or exitCalls. findNodes and findAllNodes call each other to flatten a tree in
 * post-order. selfTiming feeds the nested comparator, which ranks nodes by the time not spent in
 * their direct children.
 */
package com.appdynamics.ui.api.apm.snapshot;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.CallType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallElement;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ContentionInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcCallElement;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcCallElementBTData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ResourceDelay;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

/**
 * Java representation of the CallElement class.
 */
@TSCodeGen(exclude = true)
@UiCodeGen
public class CallElementVO {
    public ResourceDelay[] resourceDelays;
    public CallType type;
    public String name;
    public String[] names;
    public String className;
    public String methodName;
    public int lineNumber;
    public boolean loop;
    public int loopCount;
    public int timeSpentInMilliSec;
    public NameValuePair[] properties;
    public CallElementVO[] children;
    public List<SnapshotExitCall> exitCalls;
    public long blockTime;
    public long waitTime;
    public long[] serviceEndPointIds;
    public ContentionInfo[] lockArray;
    public long cpuTime;
    public ProcCallElementBTData[] procCallElementBTDataArr;

    public CallElementVO() {
    }

    public CallElementVO(CallElement call) {
        this.type = call.getType();
        this.name = call.getName();
        this.names = call.getNames();
        this.className = call.getClassName();
        this.methodName = call.getMethodName();
        this.lineNumber = call.getLineNumber();
        this.loop = call.isLoop();
        this.loopCount = call.getLoopCount();
        this.timeSpentInMilliSec = call.getTimeSpentInMilliSec();
        this.properties = call.getProperties();
        this.blockTime = call.getBlockTime();
        this.waitTime = call.getWaitTime();
        this.serviceEndPointIds = call.getServiceEndPointIds();
        this.lockArray = call.getLockArray();
        this.resourceDelays = call.getResourceDelays();
        this.cpuTime = call.getCpuTime();
        // Only a ProcCallElement supplies procCallElementBTDataArr, so for any other call element
        // the field stays null.
        if (call instanceof ProcCallElement) {
            ProcCallElement procCallElement = (ProcCallElement) call;
            this.procCallElementBTDataArr = procCallElement.getProcCallElementBTDataArr();
        }
    }

    // returns all descendants of this node followed by the node itself
    public List<CallElementVO> findNodes() {
        // A null or empty children array ends the recursion with a one-element list that holds
        // just this node.
        if (children != null && children.length > 0) {
            // findAllNodes returns a new ArrayList, so appending this node works even though its
            // input is a fixed-size Arrays.asList view. For example, root A with children B and C,
            // where B has child D, yields D, B, C, A.
            List<CallElementVO> nodes = findAllNodes(Arrays.asList(children));
            nodes.add(this);
            return nodes;
        } else {
            List<CallElementVO> nodes = new ArrayList<CallElementVO>();
            nodes.add(this);
            return nodes;
        }
    }

    /**
     * Collects every node of the given subtrees, including their roots.
     */
    public static List<CallElementVO> findAllNodes(List<CallElementVO> root) {
        // A null list and an empty list both give an empty mutable list. Otherwise each root's own
        // post-order list is appended in input order.
        if (root == null) {
            return new ArrayList<CallElementVO>();
        }
        List<CallElementVO> allNodes = new ArrayList<CallElementVO>();
        ListIterator<CallElementVO> iterator = root.listIterator();
        for (; iterator.hasNext(); ) {
            CallElementVO element = iterator.next();
            List<CallElementVO> nodes = element.findNodes();
            allNodes.addAll(nodes);
        }
        return allNodes;
    }

    /**
     * Subtracts only each direct child's timeSpentInMilliSec, not the grandchildren's. For
     * example, 100 with children of 30 and 50 gives 20. With no children the full time is
     * returned, and the result goes below zero when the children sum to more than this node.
     */
    public int selfTiming() {
        int timing = timeSpentInMilliSec;
        if (children != null) {
            for (CallElementVO element : children) {
                timing = timing - element.timeSpentInMilliSec;
            }
        }
        return timing;
    }

    /**
     * Orders elements by descending self timing.
     */
    public static class CallElementVOTimeSpentComparator implements Comparator<CallElementVO> {

        @Override
        public int compare(CallElementVO o1, CallElementVO o2) {
            // Higher self timing compares as smaller, so an ascending sort with this comparator
            // puts the largest self time first, and equal values give 0.
            if (o1.selfTiming() == o2.selfTiming()) {
                return 0;
            } else if (o1.selfTiming() > o2.selfTiming()) {
                return -1;
            } else {
                return 1;
            }
        }
    }

}
