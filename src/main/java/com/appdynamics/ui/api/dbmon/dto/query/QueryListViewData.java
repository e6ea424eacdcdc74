/*
 * Holds what the query list view needs to know about a database or cluster: its id, name and type,
 * whether it is a cluster, and the statistic types to offer.
 */
package com.appdynamics.ui.api.dbmon.dto.query;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;

/**
 * View data of the query list of a database or cluster.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class QueryListViewData {

    private long dbServerId;
    private String dbServerName;
    private DBServerType dbServerType;
    /**
     * Tells whether dbServerId names a cluster rather than a single server; it is false by
     * default.
     */
    private boolean cluster;
    /**
     * The array is kept by reference, not copied. It is null until set.
     */
    private String[] queryStatTypes;

    public QueryListViewData() {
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

    public boolean isCluster() {
        return cluster;
    }

    public void setCluster(boolean cluster) {
        this.cluster = cluster;
    }

    public String[] getQueryStatTypes() {
        return queryStatTypes;
    }

    public void setQueryStatTypes(String[] queryStatTypes) {
        this.queryStatTypes = queryStatTypes;
    }
}
