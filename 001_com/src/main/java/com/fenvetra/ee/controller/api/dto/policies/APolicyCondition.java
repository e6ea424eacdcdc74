package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

/**
 * Models a policy condition; leaf conditions and boolean combinations extend it.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class APolicyCondition extends APersistentObject {
    private static final long serialVersionUID = 1L;

    private APolicyConditionType type;

    public APolicyConditionType getType() {
        return type;
    }

    public void setType(APolicyConditionType type) {
        this.type = type;
    }

    /**
     * True when the condition's metric expression refers to metrics through a wildcard.
     */
    @JsonIgnore
    public abstract boolean isWildcardCondition();
}
