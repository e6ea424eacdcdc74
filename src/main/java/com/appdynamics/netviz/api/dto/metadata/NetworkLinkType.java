/*
 * Two constants a NetworkLink stores in networkLinkType, named for its monitored source or
 * destination side.
 */
package com.appdynamics.netviz.api.dto.metadata;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum NetworkLinkType
{
  SOURCE_MONITORED,
  DESTINATION_MONITORED
}
