/*
 * Reports the outcome of a wait state filter update as a success flag and a message.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Outcome of a wait state filter update.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class WaitStateFilterUpdateResponse {

    private boolean success;
    /**
     * The message is independent of success; nothing here ties a message to a failure.
     */
    private String message;

    public WaitStateFilterUpdateResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
