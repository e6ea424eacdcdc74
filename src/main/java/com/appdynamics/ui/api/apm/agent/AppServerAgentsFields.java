package com.appdynamics.ui.api.apm.agent;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Enumerate the fields that can be used to sort the {@link AppServerAgentDetails} rows in the {@code Agent List} of the
 * controller {@code UI}. A field can be a simple attribute of a single {@code DTO} or a composite of multiple
 * {@code DTO}s.
 */
@TSCodeGen(exclude = true)
@UiCodeGen
public enum AppServerAgentsFields {
    /**
     * Constant names travel as request values, so renaming one breaks clients that send the old
     * name.
     */
    HOST_NAME, AGENT_ID, AGENT_VERSION, NODE_NAME, COMPONENT_NAME, APPLICATION_NAME, APPLICATION_ID, DISABLED, ALL_MONITORING_DISABLED
}
