/*
 * Carries the details of an exception raised during a synthetic script run: exception name,
 * message, help text, stack trace lines, script line, relative and wall-clock times, and a
 * selenium flag. SyntheticSessionRecord holds at most one. The fields are read-only here and stay
 * null or 0 unless filled by other means.
 */
package com.appdynamics.eumanalytics.search.dto;

import java.io.Serializable;
import java.util.List;

public class SyntheticScriptException implements Serializable {

    private static final long serialVersionUID = 1L;

    private String exception;
    private String help;
    private int line;
    private long relativeTime;
    private long wallTime;
    private boolean selenium;
    private List<String> stacktrace;
    private String message;

    public String getException() {
        return exception;
    }

    public String getHelp() {
        return help;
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

    public boolean isSelenium() {
        return selenium;
    }

    public List<String> getStacktrace() {
        return stacktrace;
    }

    public String getMessage() {
        return message;
    }
}
