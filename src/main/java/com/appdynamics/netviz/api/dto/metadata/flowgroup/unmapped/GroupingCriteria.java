package com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import lombok.Data;
import lombok.NonNull;

/**
 * Criteria used to group flow groups.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class GroupingCriteria {

  /**
   * Lombok rejects a null type with NullPointerException in the generated constructor and setter.
   */
  private @NonNull GroupingType type;

  /**
   * Subnet prefix used to group flowgroups if grouping by subnet.
   */
  private long subnetPrefix;

}
