package com.appdynamics.netviz.api.dto.agentconfig;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Deep monitoring modes of a network agent.
 */
@UiCodeGen
public enum NetVizDMMMode {
    ;
}
