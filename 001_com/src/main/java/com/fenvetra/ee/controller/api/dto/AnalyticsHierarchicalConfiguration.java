package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AGlobalHierarchicalConfigObject;

public class AnalyticsHierarchicalConfiguration extends AGlobalHierarchicalConfigObject
{
    private static final long serialVersionUID = 1L;

    private AgentType agentType;
    private EntityDefinition attachedEntity;
    private AnalyticsHierarchicalConfiguration defaultConfiguration;
    private HierarchicalConfigKey hierarchicalConfigKey;
    private long id;
    private AppenderConfiguration[] logAppenderConfigurations;
    private boolean override;
    private long timestamp;

    public AgentType getAgentType()
    {
        return agentType;
    }

    public void setAgentType(AgentType agentType)
    {
        this.agentType = agentType;
    }

    public EntityDefinition getAttachedEntity()
    {
        return attachedEntity;
    }

    public void setAttachedEntity(EntityDefinition attachedEntity)
    {
        this.attachedEntity = attachedEntity;
    }

    public AnalyticsHierarchicalConfiguration getDefaultConfiguration()
    {
        return defaultConfiguration;
    }

    public void setDefaultConfiguration(AnalyticsHierarchicalConfiguration defaultConfiguration)
    {
        this.defaultConfiguration = defaultConfiguration;
    }

    public HierarchicalConfigKey getHierarchicalConfigKey()
    {
        return hierarchicalConfigKey;
    }

    public void setHierarchicalConfigKey(HierarchicalConfigKey hierarchicalConfigKey)
    {
        this.hierarchicalConfigKey = hierarchicalConfigKey;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public AppenderConfiguration[] getLogAppenderConfigurations()
    {
        return logAppenderConfigurations;
    }

    public void setLogAppenderConfigurations(AppenderConfiguration[] logAppenderConfigurations)
    {
        this.logAppenderConfigurations = logAppenderConfigurations;
    }

    public boolean getOverride()
    {
        return override;
    }

    public void setOverride(boolean override)
    {
        this.override = override;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }
}
