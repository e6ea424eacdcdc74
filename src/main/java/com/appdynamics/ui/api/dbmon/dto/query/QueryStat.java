/*
 * Carries per-query values for display: identity and text fields, elapsed time, CPU time,
 * execution count and a separate statValue. setBasicStatValue turns a numeric metric id into a
 * QueryStatType. Depending on the database server type, it stores the value into executions,
 * cpuTime or elapsedTime; other fields are set only through their own setters.
 */
package com.appdynamics.ui.api.dbmon.dto.query;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;
import com.fenvetra.ee.controller.api.dto.dbmon.QueryStatType;

/**
 * A query stat value to be displayed
 * in a set of kpi values in the UI
 *
 */
@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude=true)
public class QueryStat {
    private String id;          /* QueryId */
    private String queryName;   /* Query name */
    private String queryHashCode;
    private String sqlText;
    private long elapsedTime;
    private long cpuTime;
    private long executions;
    /**
     * setBasicStatValue does not write this field; only setStatValue changes it, and it defaults
     * to 0.
     */
    private long statValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQueryHashCode() {
        return queryHashCode;
    }

    public void setQueryHashCode(String queryHashCode) {
        this.queryHashCode = queryHashCode;
    }

    public String getSqlText() {
        return sqlText;
    }

    public void setSqlText(String sqlText) {
        this.sqlText = sqlText;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public long getCpuTime() {
        return cpuTime;
    }

    public void setCpuTime(long cpuTime) {
        this.cpuTime = cpuTime;
    }

    public long getExecutions() {
        return executions;
    }

    public void setExecutions(long executions) {
        this.executions = executions;
    }

    public long getStatValue() {
        return statValue;
    }

    public void setStatValue(long statValue) {
        this.statValue = statValue;
    }

    /**
     * Each call sets at most one field and overwrites rather than adds. Building a full row
     * therefore takes one call per metric, and a metric of the same kind seen twice keeps the
     * later value.
     */
    public void setBasicStatValue(final int metricId, final long metricValue,
                            final DBServerType dbServerType) {

        // A null result here would throw NullPointerException when the switches below run on it.
        final QueryStatType queryStatType = QueryStatType.valueOf(metricId);

        // MSSQL and SQLAZURE share one mapping. A null dbServerType throws NullPointerException
        // here, and a server type not listed in any branch leaves every field unchanged.
        if (dbServerType.equals(DBServerType.MSSQL) || dbServerType.equals(DBServerType.SQLAZURE)) {

            // Stat types with no matching case pass through the switch without effect. For
            // example, on MSSQL a TOTAL_WORKER_TIME metric with value 500 sets cpuTime to 500,
            // while a type such as CPU_TIME, which only the ORACLE branch handles, changes
            // nothing.
            switch (queryStatType) {
                case EXECUTION_COUNT:
                    setExecutions(metricValue);
                    break;
                case TOTAL_WORKER_TIME:
                    setCpuTime(metricValue);
                    break;
                case TOTAL_ELAPSED_TIME:
                    setElapsedTime(metricValue);
                    break;
            }

        } else if (dbServerType.equals(DBServerType.ORACLE)) {
            switch (queryStatType) {
                case EXECUTIONS:
                    setExecutions(metricValue);
                    break;
                case CPU_TIME:
                    setCpuTime(metricValue);
                    break;
                case ELAPSED_TIME:
                    setElapsedTime(metricValue);
                    break;
            }
        } else if (dbServerType.equals(DBServerType.DB2)) {
            switch (queryStatType) {
                case NUM_EXECUTIONS:
                    setExecutions(metricValue);
                    break;
                case TOTAL_USR_CPU_TIME:
                    setCpuTime(metricValue);
                    break;
                case TOTAL_EXEC_TIME:
                    setElapsedTime(metricValue);
                    break;
            }
        } else if (dbServerType.equals(DBServerType.COUCHBASE)) {
            // Neither Couchbase nor PostgreSQL below maps any stat type to CPU time, so cpuTime
            // keeps its prior value, which is 0 on a fresh object.
            switch (queryStatType) {
                case COUCHBASE_ELAPSED_TIME:
                    setElapsedTime(metricValue);
                    break;
                case COUCHBASE_EXECUTIONS:
                    setExecutions(metricValue);
                    break;
            }
        } else if (dbServerType.equals(DBServerType.POSTGRESQL)) {
            switch (queryStatType) {
                case TOTAL_TIME:
                    setElapsedTime(metricValue);
                    break;
                case CALLS:
                    setExecutions(metricValue);
                    break;
            }
        }
    }

    public String getQueryName() {
        return queryName;
    }

    public void setQueryName(String queryName) {
        this.queryName = queryName;
    }
}
