/*
 * Carries one row of an agent list as a serializable bean: plain fields with getters and setters
 * and no validation, so any status string, and null for any reference field, pass through
 * unchanged.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;
import java.util.Date;

/**
 * A database agent as shown in the agent list: its id, name, host, version, status name (ACTIVE, PASSIVE or DOWN) and last start time.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBAgentListItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primitive long, so an item whose id was never set reads as 0 rather than null.
     */
    private long id;
    private String agentName;
    private String hostName;
    private String version;
    private String status;
    private Date startTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the stored Date itself, so a caller that mutates it also changes this item's start
     * time; the setter likewise keeps the caller's object.
     */
    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
}
