/*
 * Describes a monitored database server by id, name and server type, together with the ids of the
 * backends mapped to it. It is a plain bean filled through setters.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;

/**
 * A monitored database server with the backends mapped to it.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBServerMappingListEntry {

    private long dbServerId;
    private String dbServerName;
    private DBServerType type;
    /**
     * The array is stored and returned as it is, with no copy, so a caller that changes its
     * elements changes this entry. It is null until set.
     */
    private long[] backendIds;

    public DBServerMappingListEntry() {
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

    public DBServerType getType() {
        return type;
    }

    public void setType(DBServerType type) {
        this.type = type;
    }

    public long[] getBackendIds() {
        return backendIds;
    }

    public void setBackendIds(long[] backendIds) {
        this.backendIds = backendIds;
    }
}
