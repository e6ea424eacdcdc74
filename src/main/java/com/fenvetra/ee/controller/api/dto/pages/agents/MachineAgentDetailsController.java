/*
 * Holds one machine agent's details, with Lombok generating accessors, a builder and both
 * constructors.
 */
package com.fenvetra.ee.controller.api.dto.pages.agents;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@NoArgsConstructor
@AllArgsConstructor
public class MachineAgentDetailsController {
    private String hostName;
    private String agentVersion;
    /**
     * Keys each application id to one name; the builder and the no-argument constructor leave it
     * null when it is not given.
     */
    private Map<Long, String> appIdToName;
    private boolean enabled;
    private long machineId;
}
