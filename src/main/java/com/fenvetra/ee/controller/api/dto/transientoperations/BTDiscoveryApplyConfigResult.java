package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Outcome of applying a discovery session's configuration: an error or conflict status (null when all went well) and the rules that conflicted.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class BTDiscoveryApplyConfigResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String status;
    private String[] conflictingRules;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String[] getConflictingRules() {
        return conflictingRules;
    }

    public void setConflictingRules(String[] conflictingRules) {
        this.conflictingRules = conflictingRules;
    }
}
