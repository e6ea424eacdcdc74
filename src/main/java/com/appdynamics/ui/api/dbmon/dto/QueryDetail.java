/*
 * Holds the identity and statistics of one query for the details view: id, hash code, text,
 * display name, duration, hit count and weight, each set through its own setter. The class has no
 * equals or hashCode, so two details with the same values are still unequal objects.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Statistics of one query in the query details view.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class QueryDetail {

    private long queryId;
    private String queryHashCode;
    private String queryText;
    private String displayName;
    /**
     * Duration and weight are doubles and hits is a long; any of them left unset stays 0.
     */
    private double duration;
    private long hits;
    private double weight;

    public QueryDetail() {
    }

    public long getQueryId() {
        return queryId;
    }

    public void setQueryId(long queryId) {
        this.queryId = queryId;
    }

    public String getQueryHashCode() {
        return queryHashCode;
    }

    public void setQueryHashCode(String queryHashCode) {
        this.queryHashCode = queryHashCode;
    }

    public String getQueryText() {
        return queryText;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public long getHits() {
        return hits;
    }

    public void setHits(long hits) {
        this.hits = hits;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
