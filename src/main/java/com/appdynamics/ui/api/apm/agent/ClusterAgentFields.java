/*
 * Lists one constant for each ClusterAgentDetails field, used as the field type in cluster agent
 * list requests.
 */
package com.appdynamics.ui.api.apm.agent;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude=true)
@UiCodeGen
public enum ClusterAgentFields {
    HOST_NAME, AGENT_VERSION, K8S_VERSION, STATUS, MACHINE_ID
}
