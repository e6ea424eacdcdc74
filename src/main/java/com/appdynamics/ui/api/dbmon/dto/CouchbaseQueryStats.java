/*
 * Holds two graph series, executions and elapsed time, as separate GraphSeriesData objects that
 * stay null until set and are stored by reference.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.GraphSeriesData;

@UiCodeGen
@TSCodeGen(exclude = true)
public class CouchbaseQueryStats {
    private GraphSeriesData executions;
    private GraphSeriesData elapsedTime;

    public GraphSeriesData getExecutions() {
        return executions;
    }

    public void setExecutions(GraphSeriesData executions) {
        this.executions = executions;
    }

    public GraphSeriesData getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(GraphSeriesData elapsedTime) {
        this.elapsedTime = elapsedTime;
    }
}
