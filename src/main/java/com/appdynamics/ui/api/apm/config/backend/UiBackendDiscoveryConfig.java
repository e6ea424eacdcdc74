/*
 * Public-field UI model of one backend discovery config. It holds its attached entity, agent type
 * and exit point type and subtype, plus discovery conditions, identity options, flags and an int
 * priority.
 */
package com.appdynamics.ui.api.apm.config.backend;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.config.UiAgentType;
import com.appdynamics.ui.common.api.entity.UiEntityDefinition;

import java.util.List;

@UiCodeGen
public class UiBackendDiscoveryConfig {

    public long id;
    public int version;
    public String name;
    public UiEntityDefinition attachedEntity;
    public UiAgentType agentType;
    /**
     * Each element is a UiBackendDiscoveryCondition, and the list is null unless it is assigned.
     */
    public List<UiBackendDiscoveryCondition> discoveryConditions;
    /**
     * Each element is a UiBackendIdentityOption; nothing here links these options to the
     * conditions.
     */
    public List<UiBackendIdentityOption> identityOptions;
    public boolean discoveryEnabled;
    public boolean correlationEnabled;
    public boolean supportsCorrelation;
    public int priority;
    public String exitPointType;
    public String exitPointSubType;

}
