/*
 * Carries an exception raised by a synthetic script in the form the UI reads, built by
 * fromSyntheticScriptException. That factory copies the source's fields and also derives a short
 * class name from the exception's dotted name. Each with* method sets one field and returns the
 * same instance, so calls chain.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common;

import com.appdynamics.eumanalytics.search.dto.SyntheticScriptException;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Extra JSON properties are skipped when deserializing rather than failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMSyntheticScriptException {
    /**
     * Holds the full name as given. exceptionClassName holds only the part after its last dot.
     */
    private String exception;
    private String exceptionClassName;
    private String help;
    private String message;
    /**
     * Primitive fields here, such as selenium, line and the times, default to false or 0 and
     * cannot be null.
     */
    private boolean selenium;
    private int line;
    /**
     * withStacktrace stores the list it is given without copying it.
     */
    private List<String> stacktrace;
    private long relativeTime;
    private long wallTime;

    public String getExceptionClassName() {
        return exceptionClassName;
    }

    public EUMSyntheticScriptException withExceptionClassName(String exceptionClassName) {
        this.exceptionClassName = exceptionClassName;
        return this;
    }

    public String getException() {
        return exception;
    }

    public EUMSyntheticScriptException withException(String exception) {
        this.exception = exception;
        return this;
    }

    public String getHelp() {
        return help;
    }

    public EUMSyntheticScriptException withHelp(String help) {
        this.help = help;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public EUMSyntheticScriptException withMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSelenium() {
        return selenium;
    }

    public EUMSyntheticScriptException withSelenium(boolean selenium) {
        this.selenium = selenium;
        return this;
    }

    public int getLine() {
        return line;
    }

    public EUMSyntheticScriptException withLine(int line) {
        this.line = line;
        return this;
    }

    public List<String> getStacktrace() {
        return stacktrace;
    }

    public EUMSyntheticScriptException withStacktrace(List<String> stacktrace) {
        this.stacktrace = stacktrace;
        return this;
    }

    public long getRelativeTime() {
        return relativeTime;
    }

    public EUMSyntheticScriptException withRelativeTime(long relativeTime) {
        this.relativeTime = relativeTime;
        return this;
    }

    public long getWallTime() {
        return wallTime;
    }

    public EUMSyntheticScriptException withWallTime(long wallTime) {
        this.wallTime = wallTime;
        return this;
    }

    public static EUMSyntheticScriptException fromSyntheticScriptException(SyntheticScriptException ex) {
        // The regex "\\." splits on literal dots. For example, "java.lang.IllegalStateException"
        // splits into three parts, and the last, "IllegalStateException", becomes the class name.
        // A name without dots yields itself. A null exception name throws NullPointerException
        // here.
        String[] classNameSplit = ex.getException().split("\\.");
        // Fields other than the class name, including help and message, are copied from the source
        // unchanged.
        EUMSyntheticScriptException scriptException = new EUMSyntheticScriptException()
                .withException(ex.getException())
                .withExceptionClassName(classNameSplit[classNameSplit.length - 1])
                .withHelp(ex.getHelp())
                .withLine(ex.getLine())
                .withMessage(ex.getMessage())
                .withRelativeTime(ex.getRelativeTime())
                .withWallTime(ex.getWallTime())
                .withSelenium(ex.isSelenium())
                .withStacktrace(ex.getStacktrace());
        return scriptException;
    }

}
