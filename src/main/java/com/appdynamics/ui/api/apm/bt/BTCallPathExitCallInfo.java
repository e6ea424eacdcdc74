package com.appdynamics.ui.api.apm.bt;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

/**
 * One component of a business transaction call path, with the type of the exit call that leaves
 * it (null for the last component).
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BTCallPathExitCallInfo {

    public EntityDefinition entityDefinition;
    public String exitPointType;

    public BTCallPathExitCallInfo() {
    }

    public BTCallPathExitCallInfo(EntityDefinition entityDefinition) {
        this.entityDefinition = entityDefinition;
    }
}
