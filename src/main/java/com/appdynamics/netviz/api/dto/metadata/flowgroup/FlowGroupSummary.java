/*
 * Lombok data class that reports, for each flow group type, how many flow groups of that type
 * exist, as a count map.
 */
package com.appdynamics.netviz.api.dto.metadata.flowgroup;

import com.appdynamics.netviz.api.dto.metadata.FlowGroupType;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Map;

import lombok.Data;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class FlowGroupSummary {

  private Map<FlowGroupType, Long> flowGroupCountByType;

}
