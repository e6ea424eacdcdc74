/*
 * Holds the parameters for invoking one operation of an MBean as a transient operation: the target
 * object name, the operation name, the argument values and the signature giving their type names.
 */
package com.fenvetra.ee.controller.api.dto.jmx;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationParameters;

/**
 * Asks an agent to invoke an operation of an MBean with the given parameters and signature.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MBeanExecuteOperation implements ITransientOperationParameters {
    private static final long serialVersionUID = 1L;

    private String objectName;
    private String operationName;
    /**
     * params and signature run in parallel: the value at each index goes with the type name at the
     * same index, so both need the same length. Nothing here checks that, and every value must be
     * serializable for the request to serialize.
     */
    private Object[] params;
    private String[] signature;

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public Object[] getParams() {
        return params;
    }

    public void setParams(Object[] params) {
        this.params = params;
    }

    public String[] getSignature() {
        return signature;
    }

    public void setSignature(String[] signature) {
        this.signature = signature;
    }
}
