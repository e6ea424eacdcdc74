/*
 * Lists the columns of a tier table of CLR memory statistics; as an enum, it can serve as E in the
 * shared paged request, search and sort types.
 */
package com.fenvetra.ee.controller.api.dto.pages.tiers;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public enum TierClrMemoryStatsFields {

  TIER_NAME, NODE_COUNT, COMPONENT_TYPE,
  CURRENT_HEAP_USED_MB, AVERAGE_HEAP_USED_MB,
  COMMITED_HEAP_MB, CPU_BURNT, INDUCED_COLLECTIONS,
  COLLECTION_TIME_SPENT

}
