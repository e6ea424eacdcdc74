/*
 * Request object carrying the session an operation targets, the operation name and its named
 * parameters; it is built empty and filled through setters, and it holds no logic.
 */
package com.appdynamics.ui.common.api.events;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSession;
import java.util.HashMap;

/**
 * Request to start a transient operation (e.g. a database monitoring live query) on an agent session, with its parameters by name.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransientEventStartOperationData {

    private TransientSession session;
    private String operation;
    /**
     * Declared as the concrete HashMap, so callers must pass a HashMap rather than any Map; the
     * values are plain Objects that readers must cast.
     */
    private HashMap<String, Object> nameValuePair;

    public TransientEventStartOperationData() {
    }

    public TransientSession getSession() {
        return session;
    }

    public void setSession(TransientSession session) {
        this.session = session;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public HashMap<String, Object> getNameValuePair() {
        return nameValuePair;
    }

    public void setNameValuePair(HashMap<String, Object> nameValuePair) {
        // Keeps the given map reference, so later changes the caller makes to that map show
        // through getNameValuePair.
        this.nameValuePair = nameValuePair;
    }
}
