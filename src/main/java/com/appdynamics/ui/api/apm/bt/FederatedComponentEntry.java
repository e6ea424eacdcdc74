/*
 * Holds one federated component's identity and performance figures for the UI as plain fields with
 * get/set pairs, with no logic or validation. Rates, counts and percentages are floats, while
 * response max and min times are longs. FederatedComponentCallStats fills the id, name, call and
 * error figures, the availability flag, end-to-end latency and response max/min. The remaining
 * fields keep their Java defaults (0, false or null) unless some other caller sets them.
 */
package com.appdynamics.ui.api.apm.bt;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A federated component entry/node together with its performance data.
 *
 */
@UiCodeGen
@TSCodeGen(exclude=true)
public class FederatedComponentEntry {
    /**
     * When built by FederatedComponentCallStats, this is the entity id taken from the federated
     * component's entity definition.
     */
    private long id;
    private String name;
    private String entryPointType;
    /**
     * A free-form string; this class defines and checks no values for it.
     */
    private String performanceState;
    /**
     * Boolean fields use getIs/setIs accessors, so JavaBeans introspection derives property names
     * such as isPerformanceDataAvailable, isBackground and isPermanent.
     */
    private boolean isPerformanceDataAvailable;
    private float extremelySlow;
    /**
     * Percentage fields are independent of their count fields, and nothing here derives one from
     * the other, so callers must keep them consistent.
     */
    private float extremelySlowPercentage;
    private float slow;
    private float slowPercentage;
    private float stalls;
    private float stallsPercentage;
    private float averageBlockTime;
    private float averageCpuUsed;
    private float averageWaitTime;
    /**
     * Per-minute rates and averages are copied from metric values. A missing metric leaves 0,
     * which cannot be told apart from a measured zero.
     */
    private float callsPerMinute;
    private float averageResponseTime;
    private float errorsPerMinute;
    private float numberOfErrors;
    private float numberOfCalls;
    private float errorPercentage;
    /**
     * Stored and returned by reference, so changing the array after setGroupMembers or
     * getGroupMembers changes this entry's contents.
     */
    private long[] groupMembers;
    private boolean isBackground;
    private boolean isPermanent;
    /**
     * Kept separate from name, which FederatedComponentCallStats fills from the call path's
     * federated component name.
     */
    private String originalName;
    /**
     * Set to -1 when the source average response time or its metric value is missing, so 0 remains
     * a real measurement.
     */
    private long responseMaxTime;
    private long responseMinTime;
    /**
     * Set to -1 when the source stats have no end-to-end latency metric.
     */
    private float endToEndLatencyTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getCallsPerMinute() {
        return callsPerMinute;
    }

    public void setCallsPerMinute(float callsPerMinute) {
        this.callsPerMinute = callsPerMinute;
    }

    public float getAverageResponseTime() {
        return averageResponseTime;
    }

    public void setAverageResponseTime(float averageResponseTime) {
        this.averageResponseTime = averageResponseTime;
    }

    public float getErrorsPerMinute() {
        return errorsPerMinute;
    }

    public void setErrorsPerMinute(float errorsPerMinute) {
        this.errorsPerMinute = errorsPerMinute;
    }

    public float getNumberOfErrors() {
        return numberOfErrors;
    }

    public void setNumberOfErrors(float numberOfErrors) {
        this.numberOfErrors = numberOfErrors;
    }

    public float getNumberOfCalls() {
        return numberOfCalls;
    }

    public void setNumberOfCalls(float numberOfCalls) {
        this.numberOfCalls = numberOfCalls;
    }

    public String getEntryPointType() {
        return entryPointType;
    }

    public void setEntryPointType(String entryPointType) {
        this.entryPointType = entryPointType;
    }

    public float getExtremelySlow() {
        return extremelySlow;
    }

    public void setExtremelySlow(float extremelySlow) {
        this.extremelySlow = extremelySlow;
    }

    public float getSlow() {
        return slow;
    }

    public void setSlow(float slow) {
        this.slow = slow;
    }

    public float getStalls() {
        return stalls;
    }

    public void setStalls(float stalls) {
        this.stalls = stalls;
    }

    public float getAverageBlockTime() {
        return averageBlockTime;
    }

    public void setAverageBlockTime(float averageBlockTime) {
        this.averageBlockTime = averageBlockTime;
    }

    public float getAverageCpuUsed() {
        return averageCpuUsed;
    }

    public void setAverageCpuUsed(float averageCpuUsed) {
        this.averageCpuUsed = averageCpuUsed;
    }

    public float getAverageWaitTime() {
        return averageWaitTime;
    }

    public void setAverageWaitTime(float averageWaitTime) {
        this.averageWaitTime = averageWaitTime;
    }

    public String getPerformanceState() {
        return performanceState;
    }

    public void setPerformanceState(String performanceState) {
        this.performanceState = performanceState;
    }

    /**
     * Stays false until set. FederatedComponentCallStats sets it to true even when no metric was
     * present.
     */
    public boolean getIsPerformanceDataAvailable() {
        return isPerformanceDataAvailable;
    }

    public void setIsPerformanceDataAvailable(boolean isPerformanceDataAvailable) {
        this.isPerformanceDataAvailable = isPerformanceDataAvailable;
    }

    public float getErrorPercentage() {
        return errorPercentage;
    }

    public void setErrorPercentage(float errorPercentage) {
        this.errorPercentage = errorPercentage;
    }

    public float getExtremelySlowPercentage() {
        return extremelySlowPercentage;
    }

    public void setExtremelySlowPercentage(float extremelySlowPercentage) {
        this.extremelySlowPercentage = extremelySlowPercentage;
    }

    public float getSlowPercentage() {
        return slowPercentage;
    }

    public void setSlowPercentage(float slowPercentage) {
        this.slowPercentage = slowPercentage;
    }

    public float getStallsPercentage() {
        return stallsPercentage;
    }

    public void setStallsPercentage(float stallsPercentage) {
        this.stallsPercentage = stallsPercentage;
    }

    public boolean getIsBackground() {
        return isBackground;
    }

    public void setIsBackground(boolean isBackground) {
        this.isBackground = isBackground;
    }

    public boolean getIsPermanent() {
        return isPermanent;
    }

    /**
     * Stores the argument unchanged into isPermanent.
     */
    public void setIsPermanent(boolean isTransient) {
        this.isPermanent = isTransient;
    }

    public long[] getGroupMembers() {
        return groupMembers;
    }

    public void setGroupMembers(long[] groupMembers) {
        this.groupMembers = groupMembers;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public long getResponseMaxTime() {
        return responseMaxTime;
    }

    public void setResponseMaxTime(long responseMaxTime) {
        this.responseMaxTime = responseMaxTime;
    }

    public long getResponseMinTime() {
        return responseMinTime;
    }

    public void setResponseMinTime(long responseMinTime) {
        this.responseMinTime = responseMinTime;
    }

    public float getEndToEndLatencyTime() {
        return endToEndLatencyTime;
    }

    public void setEndToEndLatencyTime(float endToEndLatencyTime) {
        this.endToEndLatencyTime = endToEndLatencyTime;
    }

}
