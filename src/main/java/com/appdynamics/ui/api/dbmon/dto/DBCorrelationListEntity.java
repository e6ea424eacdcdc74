/*
 * Holds one correlated entity's id, name, total duration and hit count as a mutable bean, built
 * empty or all at once through the four-argument constructor.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * An entity (client, application, tier or node) correlated with a query, with its share of the query time.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBCorrelationListEntity {

    private long id;
    private String name;
    /**
     * duration is a double and hits a long, and nothing here relates them. A caller wanting an
     * average per hit computes it, for example 120.0 over 4 hits gives 30.0.
     */
    private double duration;
    private long hits;

    public DBCorrelationListEntity() {
    }

    /**
     * The arguments go in the order id, name, duration, hits; swapping duration and hits still
     * compiles because the long widens to double.
     */
    public DBCorrelationListEntity(long id, String name, double duration, long hits) {
        this.id = id;
        this.name = name;
        this.duration = duration;
        this.hits = hits;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
