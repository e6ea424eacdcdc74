/*
 * Enumerates the eight NetViz agent column identifiers, annotated for UI code generation.
 */
package com.appdynamics.netviz.api.config.column;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum NetVizAgentColumn
{
    UNIQUE_HOST_ID,
    HOST_NAME,
    APPLICATIONS,
    AGENT_VERSION,
    OS_NAME,
    OS_VERSION,
    DMM_MODE,
    AGENT_STATE
}
