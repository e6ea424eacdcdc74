/*
 * Lists the kinds of flow map node that FlowMapNode records as its type; the trailing comma after
 * the last constant is legal Java.
 */
package com.appdynamics.ui.controllerWeb.dto.d3;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum  FlowMapNodeType {

    MAIN_DASHBOARD_NODE,

    ANALYTICS_BUSINESS_OUTCOMES_MILESTONE,

}
