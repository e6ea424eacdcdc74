/*
 * Parameter DTO with an operation type, a profile type, a CustomMatchPointDefinition and a session
 * id; unlike the introspection configurations it has no parent session id. Accessors store and
 * return values unchanged, with no validation of either type string.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;

/**
 * Starts or stops servlet payload profiling of one profile type for a match rule. The operation type is "start" or "stop".
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ServletPayloadProfileOperationConfig implements ITransientOperationParameters {
    private static final long serialVersionUID = 1L;

    private String operationType;
    /**
     * Free-form string; the set of valid profile types is not checked here, so an unknown value is
     * stored as given.
     */
    private String profileType;
    /**
     * Held by reference without copying, so changes to the passed definition show through this
     * object.
     */
    private CustomMatchPointDefinition customMatchPointDefinition;
    private String transientSessionId;

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getProfileType() {
        return profileType;
    }

    public void setProfileType(String profileType) {
        this.profileType = profileType;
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
}
