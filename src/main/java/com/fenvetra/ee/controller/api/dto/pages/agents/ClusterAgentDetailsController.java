/*
 * Holds one cluster agent's host name, agent version, k8sVersion, status and machine id, with
 * Lombok generating accessors, equals, hashCode, toString, a builder and both constructors.
 */
package com.fenvetra.ee.controller.api.dto.pages.agents;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;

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
public class ClusterAgentDetailsController {

    private String hostName;
    private String agentVersion;
    private String k8sVersion;
    private String status;
    /**
     * A primitive long, so it is 0 rather than null when the builder does not set it.
     */
    private long machineId;

}
