/*
 * A mutable transfer object reporting a machine deletion outcome as a boolean status plus a
 * message. The no-argument constructor leaves the status false and the message null until they are
 * set, so an unset instance reads as unsuccessful.
 */
package com.appdynamics.sim.common.rest.machines;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Outcome of deleting machines.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SimDeleteMachineStatusDto {

    private boolean status;
    private String message;

    public SimDeleteMachineStatusDto() {
    }

    public SimDeleteMachineStatusDto(boolean status, String message) {
        this.status = status;
        this.message = message;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
