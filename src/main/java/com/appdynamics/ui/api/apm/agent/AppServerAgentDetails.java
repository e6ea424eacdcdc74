package com.appdynamics.ui.api.apm.agent;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.AgentType;

/**
 * An object used to send agent details data to the {@code Agent List} in the
 * controller {@code UI}.
 * 
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class AppServerAgentDetails {

    /**
     * Fields left unset keep Java defaults: 0 for ids, false for flags, and null for names and
     * type.
     */
    public long agentId;

    public long applicationId;
    public long applicationComponentNodeId;

    public String hostName;
    public String agentVersion;
    public String nodeName;
    public String componentName;
    public String applicationName;
    /**
     * registeredNode, disabled and allDisabled are separate flags, and nothing here makes one
     * imply another.
     */
    public boolean registeredNode;
    public boolean disabled;
    public boolean allDisabled;
    public long machineId;

    public AgentType type;

}
