package com.appdynamics.netviz.api.dto.agentconfig;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Running state of a network agent (traffic monitor).
 */
@UiCodeGen
public enum AgentState {
    ;
}
