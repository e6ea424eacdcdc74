/*
 * Holds one synthetic-script log entry for the UI. It is built by chained `with` calls, or from a
 * search-layer `SyntheticScriptLog` through `fromSyntheticScriptLog`, which HTML-escapes the
 * free-text fields.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common;

import com.appdynamics.eumanalytics.search.dto.SyntheticScriptLog;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.escape.Escaper;
import com.google.common.html.HtmlEscapers;

/**
 * During JSON deserialization, properties with no matching field are ignored instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMSyntheticScriptLog {
    /**
     * Numeric fields default to 0 and strings to null until a `with` call sets them.
     */
    private long eventIndex;
    private String severity;
    private String funcName;
    private String logger;
    private String message;
    private int line;
    private long relativeTime;
    private long wallTime;

    public long getEventIndex() {
        return eventIndex;
    }

    /**
     * Each `with` method changes this instance and returns it, so calls can be chained; the object
     * is mutable and is not a copy.
     */
    public EUMSyntheticScriptLog withEventIndex(long eventIndex) {
        this.eventIndex = eventIndex;
        return this;
    }

    public String getSeverity() {
        return severity;
    }

    public EUMSyntheticScriptLog withSeverity(String severity) {
        this.severity = severity;
        return this;
    }

    public String getFuncName() {
        return funcName;
    }

    public EUMSyntheticScriptLog withFuncName(String funcName) {
        this.funcName = funcName;
        return this;
    }

    public String getLogger() {
        return logger;
    }

    public EUMSyntheticScriptLog withLogger(String logger) {
        this.logger = logger;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public EUMSyntheticScriptLog withMessage(String message) {
        this.message = message;
        return this;
    }

    public int getLine() {
        return line;
    }

    public EUMSyntheticScriptLog withLine(int line) {
        this.line = line;
        return this;
    }

    public long getRelativeTime() {
        return relativeTime;
    }

    public EUMSyntheticScriptLog withRelativeTime(long relativeTime) {
        this.relativeTime = relativeTime;
        return this;
    }

    public long getWallTime() {
        return wallTime;
    }

    public EUMSyntheticScriptLog withWallTime(long wallTime) {
        this.wallTime = wallTime;
        return this;
    }

    /**
     * log must be non-null. Only logger and message go through the HTML escaper, e.g. "<b>"
     * becomes "&lt;b&gt;"; the other fields are copied unchanged.
     */
    public static EUMSyntheticScriptLog fromSyntheticScriptLog(SyntheticScriptLog log) {
        // Guava's HTML escaper replaces the characters <, >, &, " and ' with entities.
        Escaper escaper = HtmlEscapers.htmlEscaper();
        EUMSyntheticScriptLog scriptLog = new EUMSyntheticScriptLog()
                .withEventIndex(log.getEventIndex())
                .withFuncName(log.getFuncName())
                .withSeverity(log.getSeverity())
                .withLine(log.getLine())
                .withRelativeTime(log.getRelativeTime())
                .withWallTime(log.getWallTime());

        // The null checks keep a missing logger or message as null rather than passing null to the
        // escaper.
        if (log.getLogger() != null) {
            scriptLog.withLogger(escaper.escape(log.getLogger()));
        }
        if (log.getMessage() != null) {
            scriptLog.withMessage(escaper.escape(log.getMessage()));
        }
        return scriptLog;
    }

}
