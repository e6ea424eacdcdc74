/*
 * Holds what the time comparison report needs to know about a database server: its id, name and
 * type, and the names of the metrics to compare.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;

/**
 * View data of the time comparison report of a database.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class TimeComparisonReportViewData {

    private long dbServerId;
    private String dbServerName;
    /**
     * An enum value from the controller's dbmon types; it is null until set.
     */
    private DBServerType dbServerType;
    /**
     * The array is kept by reference, not copied. It is null until set, and its order is whatever
     * the producer gave.
     */
    private String[] metricNames;

    public TimeComparisonReportViewData() {
    }

    public long getDbServerId() {
        return dbServerId;
    }

    public void setDbServerId(long dbServerId) {
        this.dbServerId = dbServerId;
    }

    public String getDbServerName() {
        return dbServerName;
    }

    public void setDbServerName(String dbServerName) {
        this.dbServerName = dbServerName;
    }

    public DBServerType getDbServerType() {
        return dbServerType;
    }

    public void setDbServerType(DBServerType dbServerType) {
        this.dbServerType = dbServerType;
    }

    public String[] getMetricNames() {
        return metricNames;
    }

    public void setMetricNames(String[] metricNames) {
        this.metricNames = metricNames;
    }
}
