/*
 * Defines three metric names as pipe-separated paths. For example, "DB|KPI|Number of Connections"
 * splits on '|' into DB, KPI and the metric label, and the label of the time metric ends in its
 * unit "(s)".
 */
package com.appdynamics.ui.api.dbmon.dto.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * DBMonitoring metrics related constants
 *
 */
@TypeScriptConstantClass
@UiCodeGen
@TSCodeGen(exclude=true)
public class DBMonMetrics {

    public static final String DB_KPI_CALLS_PER_MINUTE = "DB|KPI|Calls per Minute";

    public static final String DB_KPI_TIME_SPENT_IN_EXECUTIONS = "DB|KPI|Time Spent in Executions (s)";

    public static final String DB_KPI_NUMBER_OF_CONNECTIONS = "DB|KPI|Number of Connections";


}
