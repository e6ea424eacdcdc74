/*
 * Names five machine agent fields as enum constants declared in alphabetical order, so ordinal()
 * follows that order.
 */
package com.fenvetra.ee.controller.api.dto.pages.agents;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public enum MachineServerAgentsFieldsController {
    AGENT_VERSION,
    APPLICATION_NAMES,
    ENABLED,
    HOST_NAME,
    MACHINE_ID
}
