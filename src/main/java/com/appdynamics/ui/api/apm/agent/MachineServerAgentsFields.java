package com.appdynamics.ui.api.apm.agent;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Enumerate the fields that can be used to sort the {@link MachineAgentDetails} rows in the {@code Agent List} of the
 * controller {@code UI}. A field can be a simple attribute of a single {@code DTO} or a composite of multiple
 * {@code DTO}s.
 */
@TSCodeGen(exclude = true)
@UiCodeGen
public enum MachineServerAgentsFields {
    /**
     * Clients send these constant names, so renaming one breaks requests. No constant sorts by
     * applicationIds.
     */
    AGENT_VERSION, APPLICATION_NAMES, ENABLED, HOST_NAME, MACHINE_ID
}
