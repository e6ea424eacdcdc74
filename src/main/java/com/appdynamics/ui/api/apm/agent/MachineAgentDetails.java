/*
 * Holds one machine agent row for the machine routes of AgentListUiService in public fields.
 * Application names and application ids are kept as separate arrays.
 */
package com.appdynamics.ui.api.apm.agent;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public class MachineAgentDetails {

    public String hostName;

    public long machineId;

    public boolean enabled;

    public String[] applicationNames;

    public int[] applicationIds;

    public String agentVersion;

}
