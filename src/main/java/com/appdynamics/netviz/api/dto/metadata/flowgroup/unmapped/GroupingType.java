/*
 * Ways of grouping flow groups: by destination VIP, by destination subnet or by source subnet.
 */
package com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum GroupingType {
  DESTINATION_VIP, DESTINATION_SUBNET, SOURCE_SUBNET
}
