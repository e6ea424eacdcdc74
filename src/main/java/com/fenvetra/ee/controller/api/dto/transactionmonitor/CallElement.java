/*
 * Models one node of a snapshot call graph as a mutable bean. Each node carries its call identity,
 * loop data, timings, properties, exit calls, endpoint ids, lock contention and resource delays,
 * plus an ordered list of child nodes. Both setChildren and addChild set each child's parent link,
 * so getParent works after either. Jackson skips the parent link and the resolved call, which
 * keeps the parent-child cycle out of JSON.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.CallType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One method call of a snapshot call graph, with its children.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class CallElement implements Serializable {
    private static final long serialVersionUID = 1L;

    private CallType type;
    private String name;
    private String[] names;
    private String className;
    private String methodName;
    private int lineNumber;
    private boolean loop;
    private int loopCount;
    private int timeSpentInMilliSec;
    private NameValuePair[] properties;
    private SnapshotExitCall[] exitCalls;
    private long blockTime;
    private long waitTime;
    private long cpuTime;
    private long[] serviceEndPointIds;
    private ContentionInfo[] lockArray;
    private ResourceDelay[] resourceDelays;
    /**
     * Ignored by Jackson because each child points back to its parent, and serializing that link
     * would recurse without end.
     */
    @JsonIgnore
    private CallElement parent;
    /**
     * Also ignored by Jackson, so it never appears in JSON and stays null after deserialization
     * unless it is set in code.
     */
    @JsonIgnore
    private ResolvedCall resolvedCall;

    public CallType getType() {
        return type;
    }

    public void setType(CallType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getNames() {
        return names;
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public int getTimeSpentInMilliSec() {
        return timeSpentInMilliSec;
    }

    public void setTimeSpentInMilliSec(int timeSpentInMilliSec) {
        this.timeSpentInMilliSec = timeSpentInMilliSec;
    }

    public NameValuePair[] getProperties() {
        return properties;
    }

    public void setProperties(NameValuePair[] properties) {
        this.properties = properties;
    }

    public SnapshotExitCall[] getExitCalls() {
        return exitCalls;
    }

    public void setExitCalls(SnapshotExitCall[] exitCalls) {
        this.exitCalls = exitCalls;
    }

    public long getBlockTime() {
        return blockTime;
    }

    public void setBlockTime(long blockTime) {
        this.blockTime = blockTime;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

    public long getCpuTime() {
        return cpuTime;
    }

    public void setCpuTime(long cpuTime) {
        this.cpuTime = cpuTime;
    }

    public long[] getServiceEndPointIds() {
        return serviceEndPointIds;
    }

    public void setServiceEndPointIds(long[] serviceEndPointIds) {
        this.serviceEndPointIds = serviceEndPointIds;
    }

    public ContentionInfo[] getLockArray() {
        return lockArray;
    }

    public void setLockArray(ContentionInfo[] lockArray) {
        this.lockArray = lockArray;
    }

    public ResourceDelay[] getResourceDelays() {
        return resourceDelays;
    }

    public void setResourceDelays(ResourceDelay[] resourceDelays) {
        this.resourceDelays = resourceDelays;
    }

    @JsonIgnore
    public CallElement getParent() {
        return parent;
    }

    @JsonIgnore
    public void setParent(CallElement parent) {
        this.parent = parent;
    }

    @JsonIgnore
    public ResolvedCall getResolvedCall() {
        return resolvedCall;
    }

    @JsonIgnore
    public void setResolvedCall(ResolvedCall resolvedCall) {
        this.resolvedCall = resolvedCall;
    }

    /**
     * Initialized at construction, and setChildren only replaces it with a new list, so children
     * is never null.
     */
    private List<CallElement> children = new ArrayList<CallElement>();

    public CallElement[] getChildren() {
        // Returns a new array on each call, so changing that array does not change the children;
        // use addChild to grow the list.
        return children.toArray(new CallElement[children.size()]);
    }

    public void setChildren(CallElement[] children) {
        // Starts from a fresh list, so earlier children are dropped rather than merged, and a null
        // array leaves the node with no children.
        this.children = new ArrayList<CallElement>();
        if (children != null) {
            for (CallElement child : children) {
                // Goes through addChild so each child gets its parent set; a null entry in the
                // array throws there.
                addChild(child);
            }
        }
    }

    public void addChild(CallElement child) {
        // Sets the back-link first, then appends, so children keep insertion order; adding the
        // same child twice makes it appear twice.
        child.setParent(this);
        children.add(child);
    }

    @JsonIgnore
    public List<CallElement> getChildrenListForDebug() {
        // Returns the live internal list, not a copy, so additions made through it bypass addChild
        // and set no parent links.
        return children;
    }

    /**
     * The last child added, or null when there is none.
     */
    @JsonIgnore
    public CallElement getLastChild() {
        // Reads index size - 1, so with three children it returns the one at index 2; the isEmpty
        // check avoids asking for index -1.
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    @JsonIgnore
    public List<ContentionInfo> getLockList() {
        // A null lock array gives a new, empty, modifiable list. Otherwise Arrays.asList gives a
        // fixed-size view backed by lockArray, so set writes through to it and add or remove
        // throws UnsupportedOperationException.
        return lockArray == null ? new ArrayList<ContentionInfo>() : Arrays.asList(lockArray);
    }
}
