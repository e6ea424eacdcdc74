/*
 * Four metric path constants under the "DB|KPI|" prefix. The execution-time path carries a "(s)"
 * suffix in its text.
 */
package com.fenvetra.ee.metrics.dbmon;

public class DBKPIMetrics {
    public final static String CALLS_PER_MIN = "DB|KPI|Calls per Minute";
    public final static String TIME_SPENT_IN_EXECUTIONS = "DB|KPI|Time Spent in Executions (s)";
    public final static String NUMBER_OF_CONNECTIONS = "DB|KPI|Number of Connections";
    public final static String DB_AVAILABILITY = "DB|KPI|DB Availability";
}
