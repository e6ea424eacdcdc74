/*
 * Mutable holder for one row of BT list data: identity, names, state flags and performance
 * figures, each read and written through its own accessor pair. Nothing is computed here: every
 * figure, including each percentage beside its count, is set separately by the caller, so setting
 * numberOfErrors leaves errorPercentage unchanged. Numeric fields start at zero, booleans at false
 * and references at null until set. Boolean accessors are named getIsX/setIsX, so bean-style
 * readers see the property as isX rather than x.
 */
package com.appdynamics.ui.api.apm.bt;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class BTListEntry {
    /**
     * Stays 0 until setId is called, because long fields default to zero.
     */
    private long id;
    private String name;
    private String entryPointType;
    private String applicationComponentName;
    private String performanceState;

    /**
     * Both flags start false and are reached only through getIsOverflowBT/setIsOverflowBT and
     * getIsPerformanceDataAvailable/setIsPerformanceDataAvailable.
     */
    private boolean isOverflowBT;
    private boolean isPerformanceDataAvailable;

    /**
     * Stored independently of applicationComponentName; nothing in this class keeps the two
     * consistent.
     */
    private long componentId;
    /**
     * Each count and its percentage (extremelySlow and extremelySlowPercentage, slow and
     * slowPercentage, stalls and stallsPercentage) is a separate float, and no setter derives one
     * from the other. A caller that changes a count and wants the two to agree must set the
     * percentage too.
     */
    private float extremelySlow;
    private float extremelySlowPercentage;
    private float slow;
    private float slowPercentage;
    private float stalls;
    private float stallsPercentage;
    /**
     * Averages are stored exactly as given, with no unit conversion or rounding in this class.
     */
    private float averageBlockTime;
    private float averageCpuUsed;
    private float averageWaitTime;
    private float callsPerMinute;
    private float averageResponseTime;
    /**
     * The only double among the figures, so it keeps the full precision the caller supplies.
     */
    private double pearsonCoefficient;
    /**
     * Error and call figures are floats even though some hold counts. errorPercentage is never
     * recomputed from numberOfErrors and numberOfCalls.
     */
    private float errorsPerMinute;
    private float numberOfErrors;
    private float numberOfCalls;
    private float errorPercentage;
    /**
     * isGroup and groupMembers are set independently. groupMembers stays null unless it is set,
     * even when isGroup is true.
     */
    private boolean isGroup;
    private long[] groupMembers;

    /**
     * These flags start false and change only through their setIsX setters.
     */
    private boolean isCollectingOnDemandSnapshots;
    private boolean isAutoDiscovered;
    private boolean isBackground;
    private boolean isPermanent;
    /**
     * Kept beside name; no method here copies one into the other.
     */
    private String originalName;
    /**
     * The response extremes are longs while the averages are floats, and no check keeps
     * responseMinTime at or below responseMaxTime.
     */
    private long responseMaxTime;
    private long responseMinTime;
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

    public double getPearsonCoefficient() {
        return pearsonCoefficient;
    }

    public void setPearsonCoefficient(double pearsonCoefficient) {
        this.pearsonCoefficient = pearsonCoefficient;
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

    public String getApplicationComponentName() {
        return applicationComponentName;
    }

    public void setApplicationComponentName(String applicationComponentName) {
        this.applicationComponentName = applicationComponentName;
    }

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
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

    public boolean getIsOverflowBT() {
        return isOverflowBT;
    }

    public void setIsOverflowBT(boolean isOverflowBT) {
        this.isOverflowBT = isOverflowBT;
    }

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

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public boolean getIsGroup() {
        return isGroup;
    }

    public void setIsCollectingOnDemandSnapshots(boolean isCollectingOnDemandSnapshots) {
        this.isCollectingOnDemandSnapshots = isCollectingOnDemandSnapshots;
    }

    public boolean getIsAutoDiscovered() {
        return isAutoDiscovered;
    }

    public void setIsAutoDiscovered(boolean isAutoDiscovered) {
        this.isAutoDiscovered = isAutoDiscovered;
    }

    public boolean getIsCollectingOnDemandSnapshots() {
        return isCollectingOnDemandSnapshots;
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
     * The argument, named isTransient, is stored into isPermanent unchanged and is not inverted.
     */
    public void setIsPermanent(boolean isTransient) {
        this.isPermanent = isTransient;
    }

    public long[] getGroupMembers() {
        return groupMembers;
    }

    /**
     * The array is kept by reference, so later edits by the caller are visible through
     * getGroupMembers.
     */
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
