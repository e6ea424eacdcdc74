/*
 * Identifies a hierarchical configuration by the entity it is attached to and by the agent type.
 */
package com.appdynamics.ui.common.api.config;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.entity.UiEntityDefinition;

@UiCodeGen
public class UiHierarchicalConfigKey {
    public UiEntityDefinition attachedEntity;
    public UiAgentType agentType;
}
