package com.appdynamics.netviz.api.dto.agentconfig;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Kinds of configuration actions sent to a network agent.
 */
@UiCodeGen
public enum NetVizAgentConfigActionType {
    ;
}
