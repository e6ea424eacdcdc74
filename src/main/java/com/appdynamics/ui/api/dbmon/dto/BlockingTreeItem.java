/*
 * Holds one row of the blocking sessions tree as a mutable bean, created empty and filled through
 * setters. Rows refer to each other only by session id strings, and the bean stores whatever it is
 * given without checks.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * One session of the blocking sessions tree: the session, what it runs and the session that blocks it.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BlockingTreeItem {

    private String sessionId;
    /**
     * blockingSessionId refers to another session by its sessionId string. The bean does not check
     * that a row with that id exists, and a null value means no blocking session was set.
     */
    private String blockingSessionId;
    private long queryId;
    private String queryText;
    private String waitState;
    private String userName;
    private String clientName;
    /**
     * startTime and duration are plain longs whose units are chosen by whoever fills them; this
     * class does no conversion.
     */
    private long startTime;
    private long duration;
    /**
     * hasChildren is stored as given rather than computed from other rows, so it can disagree with
     * the rows actually present.
     */
    private boolean hasChildren;

    public BlockingTreeItem() {
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getBlockingSessionId() {
        return blockingSessionId;
    }

    public void setBlockingSessionId(String blockingSessionId) {
        this.blockingSessionId = blockingSessionId;
    }

    public long getQueryId() {
        return queryId;
    }

    public void setQueryId(long queryId) {
        this.queryId = queryId;
    }

    public String getQueryText() {
        return queryText;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public String getWaitState() {
        return waitState;
    }

    public void setWaitState(String waitState) {
        this.waitState = waitState;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The getter is named isHasChildren to follow the JavaBeans rule for boolean properties, so
     * bean introspection sees the property as "hasChildren".
     */
    public boolean isHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }
}
