/*
 * Holds one timed piece of a waterfall row: its thread and linked thread names, the request
 * segment it came from by both numeric id and GUID, two start times, a duration with wait, block,
 * active and backend-wait parts, String lists of outgoing calls, the same component and backend
 * fields as SnapshotWaterfallItem, and a critical-path flag. A SnapshotWaterfallItem keeps these
 * in its segments list. The three call lists are created empty and their setters turn null into a
 * new empty list. The constructor creates invokedThread, but its setter stores null as given.
 */
package com.appdynamics.ui.api.apm.snapshot;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;

/**
 * Single segment of a waterfall item
 */
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
@UiCodeGen()
public class SnapshotWaterfallSegment {
    /**
     * A String id, unlike the numeric id of the enclosing item.
     */
    private String id;
    private String threadName;
    /**
     * One invoking thread name but a list of invoked thread names; both are plain Strings, and
     * nothing checks that they match any threadName.
     */
    private String invokingThread;
    private ArrayList<String> invokedThread;
    /**
     * Same pair of chain flags as the item; the two levels are set separately and nothing here
     * reconciles them.
     */
    private boolean firstInChain;
    private boolean endSegment;
    /**
     * Two ways of naming the request segment: rsdId matches the long rsdId taken by
     * SnapshotUiService.getRequestSegmentById, and requestGuid matches the String GUIDs taken by
     * its other queries; nothing checks that both point at the same one.
     */
    private long rsdId;
    private String requestGuid;
    /**
     * Only a flag beside startTime; no code here computes or marks the estimate, so whoever fills
     * startTime must set this too.
     */
    private boolean estimatedStartTime;
    private long startTime;
    /**
     * Kept apart from startTime with no conversion between them, so reading one does not give the
     * other.
     */
    private long serverStartTime;
    /**
     * The only duration whose name gives its unit.
     */
    private long timeTakenInMilliSeconds;
    private long threadPoolWaitTime;
    private String userExperience;
    private String exitCallFrom;
    /**
     * The three call lists start empty and their setters swap null for a new empty list, so their
     * getters never return null.
     */
    private ArrayList<String> exitCallsTo = new ArrayList<String>();
    private ArrayList<String> asyncExitCallsTo = new ArrayList<String>();
    private ArrayList<String> asyncCallbacksTo = new ArrayList<String>();
    /**
     * Wait, block, active and backend-wait times are separate longs; nothing in this class checks
     * that they add up to timeTakenInMilliSeconds.
     */
    private long waitTime;
    private long blockTime;
    private long activeTime;
    private long waitForBackendTime;
    private long componentNodeId;
    private String componentNodeName;
    private long componentId;
    private String componentName;
    private String componentTypeName;
    private boolean unresolvedBackend;
    private long backendId;
    private String backendName;
    private String backendExitPointType;
    /**
     * Defaults to false until setOnCriticalPath is called.
     */
    private boolean onCriticalPath;

    /**
     * Fills invokedThread so a new segment starts with an empty list of invoked threads rather
     * than null.
     */
    public SnapshotWaterfallSegment() {
        invokedThread = new ArrayList<String>();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public String getInvokingThread() {
        return invokingThread;
    }

    public void setInvokingThread(String invokingThread) {
        this.invokingThread = invokingThread;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this segment.
     */
    public ArrayList<String> getInvokedThread() {
        return invokedThread;
    }

    /**
     * Unlike the three call-list setters, this stores a null argument as is, after which
     * getInvokedThread returns null; a non-null list is kept by reference, not copied.
     */
    public void setInvokedThread(ArrayList<String> invokedThread) {
        this.invokedThread = invokedThread;
    }

    public boolean isFirstInChain() {
        return firstInChain;
    }

    public void setFirstInChain(boolean firstInChain) {
        this.firstInChain = firstInChain;
    }

    public boolean isEndSegment() {
        return endSegment;
    }

    public void setEndSegment(boolean endSegment) {
        this.endSegment = endSegment;
    }

    public long getRsdId() {
        return rsdId;
    }

    public void setRsdId(long rsdId) {
        this.rsdId = rsdId;
    }

    public String getRequestGuid() {
        return requestGuid;
    }

    public void setRequestGuid(String requestGuid) {
        this.requestGuid = requestGuid;
    }

    public boolean isEstimatedStartTime() {
        return estimatedStartTime;
    }

    public void setEstimatedStartTime(boolean estimatedStartTime) {
        this.estimatedStartTime = estimatedStartTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getServerStartTime() {
        return serverStartTime;
    }

    public void setServerStartTime(long serverStartTime) {
        this.serverStartTime = serverStartTime;
    }    

    public long getTimeTakenInMilliSeconds() {
        return timeTakenInMilliSeconds;
    }

    public void setTimeTakenInMilliSeconds(long timeTakenInMilliSeconds) {
        this.timeTakenInMilliSeconds = timeTakenInMilliSeconds;
    }

    public long getThreadPoolWaitTime() {
        return threadPoolWaitTime;
    }

    public void setThreadPoolWaitTime(long threadPoolWaitTime) {
        this.threadPoolWaitTime = threadPoolWaitTime;
    }

    public String getUserExperience() {
        return userExperience;
    }

    public void setUserExperience(String userExperience) {
        this.userExperience = userExperience;
    }

    public String getExitCallFrom() {
        return exitCallFrom;
    }

    public void setExitCallFrom(String exitCallFrom) {
        this.exitCallFrom = exitCallFrom;
    }

    public ArrayList<String> getExitCallsTo() {
        return exitCallsTo;
    }

    /**
     * Null becomes a fresh empty list; any other list is kept by reference, so later changes by
     * the caller show through.
     */
    public void setExitCallsTo(ArrayList<String> exitCallsTo) {
        if (exitCallsTo == null) {
            this.exitCallsTo = new ArrayList<String>();
        }
        else {
            this.exitCallsTo = exitCallsTo;
        }
    }

    public ArrayList<String> getAsyncExitCallsTo() {
        return asyncExitCallsTo;
    }

    /**
     * Same null-to-empty rule as setExitCallsTo.
     */
    public void setAsyncExitCallsTo(ArrayList<String> asyncExitCallsTo) {
        if (asyncExitCallsTo == null) {
            this.asyncExitCallsTo = new ArrayList<String>();
        }
        else {
            this.asyncExitCallsTo = asyncExitCallsTo;
        }
    }

    public ArrayList<String> getAsyncCallbacksTo() {
        return asyncCallbacksTo;
    }

    /**
     * Same null-to-empty rule; the stored list is not copied.
     */
    public void setAsyncCallbacksTo(ArrayList<String> asyncCallbacksTo) {
        if (asyncCallbacksTo == null) {
            this.asyncCallbacksTo = new ArrayList<String>();
        }
        else {
            this.asyncCallbacksTo = asyncCallbacksTo;
        }
    }

    public boolean isOnCriticalPath() {
        return onCriticalPath;
    }

    public void setOnCriticalPath(boolean onCriticalPath) {
        this.onCriticalPath = onCriticalPath;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

    public long getBlockTime() {
        return blockTime;
    }

    public void setBlockTime(long blockTime) {
        this.blockTime = blockTime;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public long getWaitForBackendTime() {
        return waitForBackendTime;
    }

    public void setWaitForBackendTime(long waitForBackendTime) {
        this.waitForBackendTime = waitForBackendTime;
    }

    public long getComponentNodeId() {
        return componentNodeId;
    }

    public void setComponentNodeId(long componentNodeId) {
        this.componentNodeId = componentNodeId;
    }

    public String getComponentNodeName() {
        return componentNodeName;
    }

    public void setComponentNodeName(String componentNodeName) {
        this.componentNodeName = componentNodeName;
    }

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getComponentTypeName() {
        return componentTypeName;
    }

    public void setComponentTypeName(String componentTypeName) {
        this.componentTypeName = componentTypeName;
    }

    public boolean isUnresolvedBackend() {
        return unresolvedBackend;
    }

    public void setUnresolvedBackend(boolean unresolvedBackend) {
        this.unresolvedBackend = unresolvedBackend;
    }

    /**
     * backendId defaults to 0 and backendName to null until set; unresolvedBackend is a separate
     * flag that no code here derives from them.
     */
    public long getBackendId() {
        return backendId;
    }

    public void setBackendId(long backendId) {
        this.backendId = backendId;
    }

    public String getBackendName() {
        return backendName;
    }

    public void setBackendName(String backendName) {
        this.backendName = backendName;
    }

    public String getBackendExitPointType() {
        return backendExitPointType;
    }

    public void setBackendExitPointType(String backendExitPointType) {
        this.backendExitPointType = backendExitPointType;
    }
}
