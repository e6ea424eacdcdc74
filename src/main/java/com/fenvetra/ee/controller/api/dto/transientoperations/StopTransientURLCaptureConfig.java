/*
 * Parameter DTO identifying a URL capture to stop by a session id and an operation id, with a
 * no-argument constructor that leaves both null and a two-argument one that sets both.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Stops a URL capture operation.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class StopTransientURLCaptureConfig implements ITransientOperationParameters {
    private static final long serialVersionUID = 1L;

    private String transientSessionId;
    private String transientSessionOpId;

    public StopTransientURLCaptureConfig() {
    }

    /**
     * Stores both ids as given with no null check, so passing null for both leaves the object in
     * the same state as the no-argument constructor.
     */
    public StopTransientURLCaptureConfig(String transientSessionId, String transientSessionOpId) {
        this.transientSessionId = transientSessionId;
        this.transientSessionOpId = transientSessionOpId;
    }

    public String getTransientSessionId() {
        return transientSessionId;
    }

    public void setTransientSessionId(String transientSessionId) {
        this.transientSessionId = transientSessionId;
    }

    public String getTransientSessionOpId() {
        return transientSessionOpId;
    }

    public void setTransientSessionOpId(String transientSessionOpId) {
        this.transientSessionOpId = transientSessionOpId;
    }
}
