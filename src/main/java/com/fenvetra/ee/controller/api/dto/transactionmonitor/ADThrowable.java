/*
 * Models one throwable as serializable data: class name, message, stack frames as plain strings
 * and a link to a cause of the same type. A chain of causes therefore forms a singly linked list
 * that ends where cause is null.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * One throwable of a stack trace detail of an application diagnostic data item.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ADThrowable implements Serializable {
    private static final long serialVersionUID = 1L;

    private String className;
    private String message;
    /**
     * Frames are held as strings rather than StackTraceElement objects, so nothing here parses
     * them back into structured frames.
     */
    private String[] stackTraceElements;
    private ADThrowable cause;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String[] getStackTraceElements() {
        return stackTraceElements;
    }

    public void setStackTraceElements(String[] stackTraceElements) {
        this.stackTraceElements = stackTraceElements;
    }

    public ADThrowable getCause() {
        return cause;
    }

    public void setCause(ADThrowable cause) {
        this.cause = cause;
    }

}
