/*
 * Inbound or outbound direction that keys a component's unmapped flow group summary.
 */
package com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum FlowGroupDirection {
  INBOUND, OUTBOUND
}
