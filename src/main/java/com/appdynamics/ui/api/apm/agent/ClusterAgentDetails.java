/*
 * One cluster agent row in a paged list, holding host name, agent and Kubernetes versions, status
 * and machine id as public fields.
 */
package com.appdynamics.ui.api.apm.agent;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public class ClusterAgentDetails {
    public String hostName;
    public String agentVersion;
    public String k8sVersion;
    public String status;
    public long machineId;
}
