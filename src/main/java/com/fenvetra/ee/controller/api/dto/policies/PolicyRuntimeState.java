/*
 * Pairs a policy id with an array of per-entity states, carried as a serializable value with no
 * logic.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Runtime state of one policy over its affected entities.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class PolicyRuntimeState implements Serializable {
    private static final long serialVersionUID = 1L;

    private long policyId;
    /**
     * Null until set; the setter stores the array passed in, so later changes to that array show
     * through this object.
     */
    private AffectedEntityState[] affectedEntityStates;

    public long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(long policyId) {
        this.policyId = policyId;
    }

    public AffectedEntityState[] getAffectedEntityStates() {
        return affectedEntityStates;
    }

    public void setAffectedEntityStates(AffectedEntityState[] affectedEntityStates) {
        this.affectedEntityStates = affectedEntityStates;
    }

}
