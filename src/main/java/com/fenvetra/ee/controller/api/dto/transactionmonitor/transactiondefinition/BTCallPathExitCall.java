/*
 * Serializable link in a call path: one exit point call paired with the call path component
 * reached through it, so a path can be followed from an exit call to the next component.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * An exit call on a business transaction call path, with the path component it leads to.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BTCallPathExitCall implements Serializable {
    private static final long serialVersionUID = 1L;

    private TransactionExitPointCall exitPointCall;
    /**
     * Both fields are null until set, and nothing checks that the component matches the exit call.
     */
    private BTCallPathComponent callPathComponent;

    public TransactionExitPointCall getExitPointCall() {
        return exitPointCall;
    }

    public void setExitPointCall(TransactionExitPointCall exitPointCall) {
        this.exitPointCall = exitPointCall;
    }

    public BTCallPathComponent getCallPathComponent() {
        return callPathComponent;
    }

    public void setCallPathComponent(BTCallPathComponent callPathComponent) {
        this.callPathComponent = callPathComponent;
    }

}
