/*
 * Names seven app agent fields as enum constants, from HOST_ID to ALL_MONITORING_DISABLED.
 */
package com.fenvetra.ee.controller.api.dto.pages.agents;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public enum AppAgentFields {
    HOST_ID,
    VERSION,
    NODE,
    TIER,
    APPLICATION,
    DISABLED,
    ALL_MONITORING_DISABLED
}
