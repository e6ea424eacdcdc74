/*
 * Names five cluster agent fields, one for each property of ClusterAgentDetailsController, in the
 * same order.
 */
package com.fenvetra.ee.controller.api.dto.pages.agents;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public enum ClusterAgentFieldsController {
    HOST_NAME,
    AGENT_VERSION,
    K8S_VERSION,
    STATUS,
    MACHINE_ID
}
