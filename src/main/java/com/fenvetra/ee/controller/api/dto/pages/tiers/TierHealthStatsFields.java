/*
 * Lists the columns of a tier health table: tier name, node count, type, health, agent statuses,
 * agent and runtime versions, and last server restart time.
 */
package com.fenvetra.ee.controller.api.dto.pages.tiers;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public enum TierHealthStatsFields {

  TIER_NAME, NODE_COUNT, COMPONENT_TYPE, HEALTH, APP_AGENT_STATUS, APP_AGENT_VERSION,
  VM_RUNTIME_VERSION, LAST_APP_SERVER_RESTART_TIME, MACHINE_AGENT_STATUS

}
