/*
 * Bundles what is needed to start an MBean operation: the transient session, the operation to run,
 * and a map from names to values.
 */
package com.appdynamics.ui.api.apm.dto;

import com.appdynamics.ui.api.apm.config.mBeanBrowser.UiTransientOperations;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSession;

import java.util.HashMap;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MBeansStartOperationData {
    private TransientSession session;
    private UiTransientOperations operation;
    /**
     * Declared as HashMap rather than Map, so callers must pass that concrete type; the setter
     * stores the caller's map itself, so later changes to it show through here.
     */
    private HashMap<String, Object> nameValuePair;

    public TransientSession getSession() {
        return session;
    }

    public void setSession(TransientSession session) {
        this.session = session;
    }

    public UiTransientOperations getOperation() {
        return operation;
    }

    public void setOperation(UiTransientOperations operation) {
        this.operation = operation;
    }

    public HashMap<String, Object> getNameValuePair() {
        return nameValuePair;
    }

    public void setNameValuePair(HashMap<String, Object> nameValuePair) {
        this.nameValuePair = nameValuePair;
    }
}
