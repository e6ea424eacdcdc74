package com.fenvetra.ee.controller.api.dto.serviceendpoint;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AGlobalHierarchicalConfigObject;

/**
 * The service endpoint configuration of an application or tier for one agent type; it holds the override flag and timestamp of that configuration.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ServiceEndpointDefinitionContainer extends AGlobalHierarchicalConfigObject {
    private static final long serialVersionUID = 1L;
}
