/*
 * Holds one analytics log configuration in public fields: its appender list, the entity and agent
 * type it is attached to, an override flag, a timestamp and an id.
 */
package com.appdynamics.ui.common.api.config;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.entity.UiEntityDefinition;

import java.util.List;

@UiCodeGen
public class UiAnalyticsHierarchicalConfiguration {
    public List<UiAppenderConfiguration> logAppenderConfigurations;
    public UiEntityDefinition attachedEntity;
    public UiAgentType agentType;
    public boolean isOverride;
    public long timestamp;
    public long id;
}
