/*
 * Lists the columns of a tier JVM memory table, covering heap percent and maximum, CPU burnt,
 * total GC time, and counts and time spent for major and minor collections.
 */
package com.fenvetra.ee.controller.api.dto.pages.tiers;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public enum TierJvmMemoryStatsFields {

  TIER_NAME, NODE_COUNT, COMPONENT_TYPE, JVM_HEAP_PERCENT, MAX_HEAP_MB, JVM_CPU_BURNT,
  GC_TIME_SPENT, GC_MAJOR_COLLECTIONS_COUNT, GC_MAJOR_COLLECTIONS_TIME_SPENT, GC_MINOR_COLLECTIONS_COUNT,
  GC_MINOR_COLLECTIONS_TIME_SPENT

}
