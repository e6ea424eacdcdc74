package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The backend detection configurations of one agent type and entity.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BackendMatchPointConfig extends AGlobalHierarchicalConfigObject {
    private static final long serialVersionUID = 1L;

    public BackendMatchPointConfig() {
    }

}
