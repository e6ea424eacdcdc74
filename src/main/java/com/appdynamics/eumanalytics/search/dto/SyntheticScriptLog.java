/*
 * One log entry recorded during a synthetic script run: event index, function name, severity,
 * logger, message, source line, and relative and wall-clock times. SyntheticSessionRecord keeps
 * these in its scriptLogs list. Severity is free text rather than an enum, so any string can
 * appear, and every field is read-only.
 */
package com.appdynamics.eumanalytics.search.dto;

import java.io.Serializable;

public class SyntheticScriptLog implements Serializable {

    private static final long serialVersionUID = 1L;

    private long eventIndex;
    private String funcName;
    private String severity;
    private int line;
    private long relativeTime;
    private long wallTime;
    private String logger;
    private String message;

    public long getEventIndex() {
        return eventIndex;
    }

    public String getFuncName() {
        return funcName;
    }

    public String getSeverity() {
        return severity;
    }

    public int getLine() {
        return line;
    }

    public long getRelativeTime() {
        return relativeTime;
    }

    public long getWallTime() {
        return wallTime;
    }

    public String getLogger() {
        return logger;
    }

    public String getMessage() {
        return message;
    }
}
