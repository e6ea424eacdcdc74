/*
 * Carries a request to rename a query: the database or cluster it belongs to, the query's hash
 * code and the new display name.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Request to set the display name of a query.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class QueryNameRequestParams {

    private long dbId;
    /**
     * Tells whether dbId refers to a cluster rather than a single database.
     */
    private boolean cluster;
    /**
     * The query is named by its hash code string here, not by a numeric id.
     */
    private String queryHashCode;
    private String displayName;

    public QueryNameRequestParams() {
    }

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public boolean isCluster() {
        return cluster;
    }

    public void setCluster(boolean cluster) {
        this.cluster = cluster;
    }

    public String getQueryHashCode() {
        return queryHashCode;
    }

    public void setQueryHashCode(String queryHashCode) {
        this.queryHashCode = queryHashCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
