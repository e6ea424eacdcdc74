/*
 * Carries the outcome of an MBean operation run as a transient operation: an error flag, an error
 * message and the returned value.
 */
package com.fenvetra.ee.controller.api.dto.jmx;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationResult;

/**
 * What an agent returned for an MBean operation: the result, or the error it met.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MBeanOperationResult implements ITransientOperationResult {
    private static final long serialVersionUID = 1L;

    /**
     * The flag is set on its own; nothing ties it to errorMessage or result, so readers should
     * test isError before trusting either.
     */
    private boolean error;
    private String errorMessage;
    /**
     * Any returned value, held as Object; a null here does not by itself show whether an error
     * occurred.
     */
    private Object result;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
