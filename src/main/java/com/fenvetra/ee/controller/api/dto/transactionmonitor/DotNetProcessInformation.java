/*
 * Describes one process by id, name and description, together with CPU usage as a double and
 * memory usage as a long. Fields are stored and returned as set, with no range checks, so a
 * negative memory value or any CPU value passes through unchanged; an unset number reads as zero.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * A process of a .NET machine snapshot.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class DotNetProcessInformation implements Serializable {
    private static final long serialVersionUID = 1L;

    private long processId;
    private String processName;
    private String description;
    private double cpuUsage;
    private long memoryUsage;

    public long getProcessId() {
        return processId;
    }

    public void setProcessId(long processId) {
        this.processId = processId;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getCpuUsage() {
        return cpuUsage;
    }

    public void setCpuUsage(double cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public long getMemoryUsage() {
        return memoryUsage;
    }

    public void setMemoryUsage(long memoryUsage) {
        this.memoryUsage = memoryUsage;
    }

}
