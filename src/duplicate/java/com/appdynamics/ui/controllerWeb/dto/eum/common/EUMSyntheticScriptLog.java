/*
 * Holds one log entry from a synthetic script run in the form the UI reads, built from an
 * analytics SyntheticScriptLog by fromSyntheticScriptLog. Each with* method sets one field and
 * returns the same instance, so calls chain as the factory's do. The class keeps no other state,
 * and the factory holds the only logic.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common;

import com.appdynamics.eumanalytics.search.dto.SyntheticScriptLog;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.escape.Escaper;
import com.google.common.html.HtmlEscapers;

/**
 * Extra JSON properties are skipped when deserializing rather than failing, so a payload can carry
 * fields this class lacks.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMSyntheticScriptLog {
    /**
     * Like line, relativeTime and wallTime, this primitive is 0 until set and cannot hold null.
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
     * Setters mutate and return this rather than building a new object, so every holder of a
     * shared instance sees the change.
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
     * Only logger and message are HTML-escaped; funcName and severity pass through unchanged. For
     * example, <b> becomes &lt;b&gt;. Escaper.escape throws on null, so a log with a null logger
     * or message fails here.
     */
    public static EUMSyntheticScriptLog fromSyntheticScriptLog(SyntheticScriptLog log) {
        // One escaper serves both escaped fields.
        Escaper escaper = HtmlEscapers.htmlEscaper();
        // Each call sets a distinct field, so the chain's order does not affect the result.
        EUMSyntheticScriptLog scriptLog = new EUMSyntheticScriptLog()
                .withLogger(escaper.escape(log.getLogger()))
                .withEventIndex(log.getEventIndex())
                .withFuncName(log.getFuncName())
                .withSeverity(log.getSeverity())
                .withLine(log.getLine())
                .withMessage(escaper.escape(log.getMessage()))
                .withRelativeTime(log.getRelativeTime())
                .withWallTime(log.getWallTime());
        return scriptLog;
    }

}
