/*
 * Identifies a monitored database or cluster by id, name and server type. It is a plain bean with
 * a default constructor and setters.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;

/**
 * Basic identity of a monitored database or cluster.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class DatabaseBasicInfo {

    private long id;
    private String name;
    private DBServerType type;
    /**
     * Tells whether the id names a cluster rather than a single database; it is false by default.
     */
    private boolean cluster;

    public DatabaseBasicInfo() {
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

    public DBServerType getType() {
        return type;
    }

    public void setType(DBServerType type) {
        this.type = type;
    }

    public boolean isCluster() {
        return cluster;
    }

    public void setCluster(boolean cluster) {
        this.cluster = cluster;
    }
}
