/*
 * Parameter DTO with the same four fields and accessors as the POJO introspection configuration:
 * operation type, a CustomMatchPointDefinition, a session id and a parent session id. Nothing is
 * validated or required, so any field may be null when the object is sent.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;

/**
 * Starts or stops servlet payload introspection for a match rule. The operation type is "start" or "stop".
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ServletIntrospectionOperationConfig implements ITransientOperationParameters {
    private static final long serialVersionUID = 1L;

    /**
     * Plain string, so values other than the documented two, or in a different case, are kept as
     * given.
     */
    private String operationType;
    /**
     * Held by reference, so later edits to the passed definition are visible through this object.
     */
    private CustomMatchPointDefinition customMatchPointDefinition;
    private String transientSessionId;
    /**
     * Independent of transientSessionId; nothing here links or checks the two ids.
     */
    private String parentTransientSessionId;

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public CustomMatchPointDefinition getCustomMatchPointDefinition() {
        return customMatchPointDefinition;
    }

    public void setCustomMatchPointDefinition(CustomMatchPointDefinition customMatchPointDefinition) {
        this.customMatchPointDefinition = customMatchPointDefinition;
    }

    public String getTransientSessionId() {
        return transientSessionId;
    }

    public void setTransientSessionId(String transientSessionId) {
        this.transientSessionId = transientSessionId;
    }

    public String getParentTransientSessionId() {
        return parentTransientSessionId;
    }

    public void setParentTransientSessionId(String parentTransientSessionId) {
        this.parentTransientSessionId = parentTransientSessionId;
    }
}
