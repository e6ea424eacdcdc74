/*
 * Carries live-view figures for one database host: CPU percentages split by kind, memory used,
 * total and free, a used-memory percentage, two boolean flags and a map from String keys to Long
 * values. Each value is set on its own. No setter validates its input or recomputes any other
 * field, so the caller must keep related figures such as memoryUsed, memoryTotal and
 * memoryUsedPercent consistent with each other. Numeric fields start at 0, the booleans start as
 * false and the map starts as null.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.HashMap;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public class DBLiveViewMetricData {

    private boolean hardwareMonitoringEnabled;
    private boolean rdsHostOSType;
    /**
     * The CPU percentages are longs, so they hold whole numbers only. A reading of 12.7 has to be
     * rounded or truncated by the caller before it is stored.
     */
    private long cpuPercentUser;
    private long cpuPercentSystem;
    private long cpuPercentIOWait;
    private long cpuPercentIdle;
    private long cpuPercentBusy;
    private long memoryUsed;
    private long memoryTotal;
    /**
     * This is the only fractional figure in the class, so it can hold a value such as 37.5 where
     * the CPU percentages cannot.
     */
    private double memoryUsedPercent;
    /**
     * Stored separately from memoryUsed and memoryTotal. Nothing here subtracts one from the other
     * to produce it.
     */
    private long memoryFreeMb;

    /**
     * Unlike the metric maps in DBListEntry, this one is not created up front, so getWaitStateMap
     * returns null until setWaitStateMap is called.
     */
    private HashMap<String, Long> waitStateMap;

    public DBLiveViewMetricData() {
    }

    public boolean isHardwareMonitoringEnabled() {
        return hardwareMonitoringEnabled;
    }

    public void setHardwareMonitoringEnabled(boolean hardwareMonitoringEnabled) {
        this.hardwareMonitoringEnabled = hardwareMonitoringEnabled;
    }

    public long getCpuPercentUser() {
        return cpuPercentUser;
    }

    public void setCpuPercentUser(long cpuPercentUser) {
        this.cpuPercentUser = cpuPercentUser;
    }

    public long getCpuPercentSystem() {
        return cpuPercentSystem;
    }

    public void setCpuPercentSystem(long cpuPercentSystem) {
        this.cpuPercentSystem = cpuPercentSystem;
    }

    public long getCpuPercentIOWait() {
        return cpuPercentIOWait;
    }

    public void setCpuPercentIOWait(long cpuPercentIOWait) {
        this.cpuPercentIOWait = cpuPercentIOWait;
    }

    public long getCpuPercentIdle() {
        return cpuPercentIdle;
    }

    public void setCpuPercentIdle(long cpuPercentIdle) {
        this.cpuPercentIdle = cpuPercentIdle;
    }

    public long getMemoryUsed() {
        return memoryUsed;
    }

    public void setMemoryUsed(long memoryUsed) {
        this.memoryUsed = memoryUsed;
    }

    public long getMemoryTotal() {
        return memoryTotal;
    }

    public void setMemoryTotal(long memoryTotal) {
        this.memoryTotal = memoryTotal;
    }

    public double getMemoryUsedPercent() {
        return memoryUsedPercent;
    }

    public void setMemoryUsedPercent(double memoryUsedPercent) {
        this.memoryUsedPercent = memoryUsedPercent;
    }

    public HashMap<String, Long> getWaitStateMap() {
        return waitStateMap;
    }

    public void setWaitStateMap(HashMap<String, Long> waitStateMap) {
        this.waitStateMap = waitStateMap;
    }

    /**
     * cpuPercentBusy has its own setter, like the other CPU fields. It is not computed from
     * cpuPercentUser, cpuPercentSystem or cpuPercentIdle.
     */
    public long getCpuPercentBusy() {
        return cpuPercentBusy;
    }

    public void setCpuPercentBusy(long cpuPercentBusy) {
        this.cpuPercentBusy = cpuPercentBusy;
    }

    public long getMemoryFreeMb() {
        return memoryFreeMb;
    }

    public void setMemoryFreeMb(long memoryFreeMb) {
        this.memoryFreeMb = memoryFreeMb;
    }

    public boolean isRdsHostOSType() {
        return rdsHostOSType;
    }

    public void setRdsHostOSType(boolean rdsHostOSType) {
        this.rdsHostOSType = rdsHostOSType;
    }
}
