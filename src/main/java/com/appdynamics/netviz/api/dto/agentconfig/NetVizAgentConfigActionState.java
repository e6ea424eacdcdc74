package com.appdynamics.netviz.api.dto.agentconfig;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * State of a configuration action sent to a network agent.
 */
@UiCodeGen
public enum NetVizAgentConfigActionState {
    PENDING
}
