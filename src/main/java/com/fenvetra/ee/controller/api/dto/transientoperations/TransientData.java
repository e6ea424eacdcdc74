/*
 * Mutable, Serializable result envelope that is filled through setters and read back field by
 * field. The outcome is spread over independent fields: data for results, errorOccured with
 * exceptionMessage and errorDetails for failures, and sentToAgent and status for progress. The
 * class enforces no combination of these. Readers should therefore check errorOccured and a null
 * data before using results.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * What the UI gets back for a transient operation: the results the agent sent, or the error it reported. data stays null while the agent has not answered.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransientData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String operation;
    /**
     * Typed by the interface, so each element may be any result class, such as
     * UninstrumentedTrafficDiscoveryResult or TransientBTSnapshot. Readers must cast each element
     * to the class they expect.
     */
    private ITransientOperationResult[] data;
    /**
     * Both boolean flags default to false, so a freshly built instance reads as not sent and with
     * no error until the setters say otherwise.
     */
    private boolean sentToAgent;
    private boolean errorOccured;
    private String exceptionMessage;
    private String errorDetails;
    /**
     * Free-form string with no fixed set of values in this class.
     */
    private String status;
    /**
     * Primitive long that is 0 until set; no unit is fixed here.
     */
    private long timeStamp;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public ITransientOperationResult[] getData() {
        return data;
    }

    public void setData(ITransientOperationResult[] data) {
        this.data = data;
    }

    public boolean isSentToAgent() {
        return sentToAgent;
    }

    public void setSentToAgent(boolean sentToAgent) {
        this.sentToAgent = sentToAgent;
    }

    public boolean isErrorOccured() {
        return errorOccured;
    }

    public void setErrorOccured(boolean errorOccured) {
        this.errorOccured = errorOccured;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    public String getErrorDetails() {
        return errorDetails;
    }

    public void setErrorDetails(String errorDetails) {
        this.errorDetails = errorDetails;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
