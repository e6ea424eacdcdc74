/*
 * Holds six independent GraphSeriesData series for a query: executions, CPU time, elapsed time,
 * sorts, rows read and rows written. No field is derived from another, and there is no constructor
 * besides the default. Any series not set therefore stays null, and callers must allow for that.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.GraphSeriesData;

@UiCodeGen
@TSCodeGen(exclude = true)
public class DB2QueryStats {
    /**
     * Each setter stores the given object itself rather than a copy, so a series changed after
     * being set is seen through the getter.
     */
    private GraphSeriesData executions;
    private GraphSeriesData cpuTime;
    private GraphSeriesData elapsedTime;
    private GraphSeriesData sorts;
    private GraphSeriesData rowsRead;
    private GraphSeriesData rowsWritten;

    public GraphSeriesData getExecutions() {
        return executions;
    }

    public void setExecutions(GraphSeriesData executions) {
        this.executions = executions;
    }

    public GraphSeriesData getCpuTime() {
        return cpuTime;
    }

    public void setCpuTime(GraphSeriesData cpuTime) {
        this.cpuTime = cpuTime;
    }

    public GraphSeriesData getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(GraphSeriesData elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public GraphSeriesData getSorts() {
        return sorts;
    }

    public void setSorts(GraphSeriesData sorts) {
        this.sorts = sorts;
    }

    public GraphSeriesData getRowsRead() {
        return rowsRead;
    }

    public void setRowsRead(GraphSeriesData rowsRead) {
        this.rowsRead = rowsRead;
    }

    public GraphSeriesData getRowsWritten() {
        return rowsWritten;
    }

    public void setRowsWritten(GraphSeriesData rowsWritten) {
        this.rowsWritten = rowsWritten;
    }
}
