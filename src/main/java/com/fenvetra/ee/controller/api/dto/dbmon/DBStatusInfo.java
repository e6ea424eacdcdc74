/*
 * Groups the status of one database server's collector: a PerformanceState, a DBCollectorStatus,
 * an EventSummary, and config and node ids. The class only stores and returns values. The three
 * object fields start as null and both ids start at 0 until their setters run, so a reader must
 * handle an instance that was only partly filled.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.EventSummary;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBStatusInfo {
    /**
     * Null until setPerformanceState is called. Nothing here derives it from collectorStatus or
     * eventSummary.
     */
    private PerformanceState performanceState;
    private DBCollectorStatus collectorStatus;

    /**
     * Holds a single summary rather than a list, so setting it again replaces the earlier one.
     */
    private EventSummary eventSummary;

    /**
     * A primitive long, so an unset config id reads as 0, not null. The same holds for nodeId.
     */
    private long configId;

    // node id
    private long nodeId;

    public DBStatusInfo() {
    }

    public EventSummary getEventSummary() {
        return eventSummary;
    }

    public void setEventSummary(EventSummary eventSummary) {
        this.eventSummary = eventSummary;
    }

    public PerformanceState getPerformanceState() {
        return performanceState;
    }

    public void setPerformanceState(PerformanceState performanceState) {
        this.performanceState = performanceState;
    }

    public DBCollectorStatus getCollectorStatus() {
        return collectorStatus;
    }

    public void setCollectorStatus(DBCollectorStatus collectorStatus) {
        this.collectorStatus = collectorStatus;
    }

    public long getConfigId() {
        return configId;
    }

    public void setConfigId(long configId) {
        this.configId = configId;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

}
