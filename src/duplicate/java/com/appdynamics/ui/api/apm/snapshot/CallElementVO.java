/*
 * Converts a transaction call element into a public-field view object and offers helpers over the
 * call tree built from it. The converting constructor copies the source element's scalar and array
 * values. For a ProcCallElement it also takes the business-transaction data. It leaves children
 * and exitCalls unset, so callers must link the tree themselves. findNodes and findAllNodes
 * recurse through children to flatten a subtree. selfTiming subtracts direct children's time from
 * a node's own, and the nested comparator sorts nodes by that self time.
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

@UiCodeGen
@TSCodeGen(exclude=true)
public class CallElementVO
{
 public  CallType type;
    public String name;
    public String[] names;

    public String className;
    public String methodName;
    public int lineNumber;
    public boolean loop;
    public int loopCount;

    public int timeSpentInMilliSec;
    public NameValuePair[] properties;

    /**
     * Not filled by the converting constructor; null or an empty array both make the node a leaf
     * for findNodes and selfTiming.
     */
    public CallElementVO[] children;
    public List<SnapshotExitCall> exitCalls;
    public long blockTime;
    public long waitTime;
    public long[] serviceEndPointIds;
    public ContentionInfo[] lockArray;
    public ResourceDelay[] resourceDelays;
    public long cpuTime;
    public ProcCallElementBTData[] procCallElementBTDataArr;

    /**
     * Orders call elements by descending self time.
     */
    public static class CallElementVOTimeSpentComparator implements Comparator<CallElementVO>{
        /**
         * selfTiming is recomputed on every comparison, walking direct children each time; nodes
         * with self times 30 and 10 give -1, so the 30 sorts first.
         */
        public int compare(CallElementVO o1, CallElementVO o2){
            if (o1.selfTiming() == o2.selfTiming())
                return 0;

            if (o1.selfTiming() > o2.selfTiming())
                return -1;

            return 1;
        }

    }

    /**
     * Returns the whole subtree with every descendant placed before its ancestor and this node
     * last: a root with children A (which has child A1) and B yields [A1, A, B, root].
     */
    public List<CallElementVO> findNodes(){
        List<CallElementVO> list;

        if (children != null && children.length > 0){
         // findAllNodes returns a new ArrayList, so adding this node works even though
         // Arrays.asList gives a fixed-size view.
         list = findAllNodes(Arrays.asList(children));
            list.add(this);
            return list;
        }
        list = new ArrayList<CallElementVO>(1);
        list.add(this);
        return list;
    }

    /**
     * A null list gives a new empty list; otherwise each element's flattened subtree is appended
     * in list order, and recursion depth follows tree depth.
     */
    public static List<CallElementVO> findAllNodes(List<CallElementVO> argCallElement){
        List<CallElementVO> callElementVOList;

        if (argCallElement == null){
            return new ArrayList<CallElementVO>();
        }

        callElementVOList = new ArrayList<CallElementVO>();
        for (CallElementVO callElementVO : argCallElement) {
            List<CallElementVO> nodes = callElementVO.findNodes();
            callElementVOList.addAll(nodes);
        }
        return callElementVOList;
    }

    /**
     * Only direct children are subtracted, since each child's time already includes its own
     * descendants; 100 ms with children of 30 and 50 gives 20. The result goes negative if
     * children sum to more than the parent.
     */
    public int selfTiming(){
        int selfTime = timeSpentInMilliSec;
        if (children != null){
            for (CallElementVO callElementVO : children) {
                selfTime -= callElementVO.timeSpentInMilliSec;
            }
        }
        return selfTime;
    }

    public CallElementVO(CallElement argCallElement){
        this.type = argCallElement.getType();
        this.name = argCallElement.getName();
        this.names = argCallElement.getNames();
        this.className = argCallElement.getClassName();
        this.methodName = argCallElement.getMethodName();
        this.lineNumber = argCallElement.getLineNumber();
        this.loop = argCallElement.isLoop();
        this.loopCount = argCallElement.getLoopCount();

        this.timeSpentInMilliSec = argCallElement.getTimeSpentInMilliSec();
        this.properties = argCallElement.getProperties();

        this.blockTime = argCallElement.getBlockTime();
        this.waitTime = argCallElement.getWaitTime();
        this.serviceEndPointIds = argCallElement.getServiceEndPointIds();
        this.lockArray = argCallElement.getLockArray();
        this.resourceDelays = argCallElement.getResourceDelays();
        this.cpuTime = argCallElement.getCpuTime();

        // Elements of any other CallElement type leave procCallElementBTDataArr null.
        if (argCallElement instanceof ProcCallElement) {
			ProcCallElement procCallElement = (ProcCallElement) argCallElement;
			
            this.procCallElementBTDataArr = procCallElement.getProcCallElementBTDataArr();
		}
    }

    /**
     * Leaves every field at its default: null references, zero numbers and false.
     */
    public CallElementVO(){
    }
}
