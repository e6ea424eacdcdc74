package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

/**
 * Models a policy condition; leaf conditions and boolean combinations extend it.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
        // the names are the APolicyConditionType each subclass sets as its type
        @JsonSubTypes.Type(value = PolicyLeafCondition.class, name = "POLICY_LEAF_CONDITION"),
        @JsonSubTypes.Type(value = PolicyBooleanCondition.class, name = "POLICY_BOOLEAN_CONDITION")
})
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
