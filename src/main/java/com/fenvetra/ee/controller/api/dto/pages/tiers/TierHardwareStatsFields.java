/*
 * Lists the columns of a tier hardware table, from tier name, node count and type to current and
 * average CPU and memory use and disk and network read and write rates.
 */
package com.fenvetra.ee.controller.api.dto.pages.tiers;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public enum TierHardwareStatsFields {

  TIER_NAME, NODE_COUNT, COMPONENT_TYPE, CPU_UTILIZATION_PERCENT_CURRENT, CPU_UTILIZATION_PERCENT_AVERAGE,
  MEM_UTILIZATION_PERCENT_CURRENT, MEM_UTILIZATION_PERCENT_AVERAGE, DISK_IO_READS_KB_PER_SEC, DISK_IO_WRITES_KB_PER_SEC,
  NETWORK_IO_READS_KB_PER_SEC, NETWORK_IO_WRITES_KB_PER_SEC
}
