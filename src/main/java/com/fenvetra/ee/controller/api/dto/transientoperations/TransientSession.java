/*
 * Serializable record of one session, filled and read only through setters and getters. The three
 * numeric fields are primitive longs, so an unset node id or time reads as 0 rather than null.
 * Nothing here keeps lastUpdatedTime at or after creationTime.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * A transient session opened on a node: its id, its type (a session type name) and when it was created and last used, in milliseconds.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransientSession implements Serializable {
    private static final long serialVersionUID = 1L;

    private String sessionId;
    /**
     * Numeric id, while sessionId is a string; the two are independent and neither is checked.
     */
    private long nodeId;
    private String sessionType;
    private long creationTime;
    /**
     * Only setLastUpdatedTime changes this value; no other setter touches it, so the caller must
     * refresh it explicitly.
     */
    private long lastUpdatedTime;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }
}
