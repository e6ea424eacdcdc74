/*
 * A serializable bean that links an exception message to application diagnostic data, by id and
 * optionally by name. The two-argument constructor sets the id and the message but leaves the name
 * null, so the name can be filled only through its setter.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * The stack trace of an error recorded in a request, by its application diagnostic data id.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class StackTrace implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 when the no-argument constructor is used.
     */
    private long applicationDiagnosticDataId;
    private String applicationDiagnosticDataName;
    private String exceptionMessage;

    public StackTrace() {
    }

    public StackTrace(long applicationDiagnosticDataId, String exceptionMessage) {
        this.applicationDiagnosticDataId = applicationDiagnosticDataId;
        this.exceptionMessage = exceptionMessage;
    }

    public long getApplicationDiagnosticDataId() {
        return applicationDiagnosticDataId;
    }

    public void setApplicationDiagnosticDataId(long applicationDiagnosticDataId) {
        this.applicationDiagnosticDataId = applicationDiagnosticDataId;
    }

    public String getApplicationDiagnosticDataName() {
        return applicationDiagnosticDataName;
    }

    public void setApplicationDiagnosticDataName(String applicationDiagnosticDataName) {
        this.applicationDiagnosticDataName = applicationDiagnosticDataName;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

}
