/*
 * Persistent definition of a custom exit point. It records the agent type and application
 * component it belongs to, an optional attached entity, the instrumentation point, and an array of
 * data-gatherer configs used as identifiers. The class is a plain bean whose getters and setters
 * read and write the fields directly with no validation. Keeping agentType, type and the
 * identifier settings consistent with each other is left to the code that fills it.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;

public class CustomExitPointDefinition extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private AgentType agentType;
    /**
     * Primitive long, so a definition that was never given a component reads as 0 rather than
     * null.
     */
    private long applicationComponentId;
    private EntityDefinition attachedEntity;
    /**
     * These booleans default to false, so a new definition is disabled, not turbo, and does not
     * use its name as the identifier until they are set.
     */
    private boolean enabled;
    /**
     * Stored and returned as the same array reference; null is accepted and passed through
     * unchanged.
     */
    private MethodInvocationDataGathererConfig[] exitPointIdentifiers;
    private InstrumentationPoint instrumentationPoint;
    private String name;
    private boolean turboExit;
    private String type;
    private boolean useCustomExitNameAsIdentifier;

    public AgentType getAgentType()
    {
        return agentType;
    }

    public void setAgentType(AgentType agentType)
    {
        this.agentType = agentType;
    }

    public long getApplicationComponentId()
    {
        return applicationComponentId;
    }

    public void setApplicationComponentId(long applicationComponentId)
    {
        this.applicationComponentId = applicationComponentId;
    }

    public EntityDefinition getAttachedEntity()
    {
        return attachedEntity;
    }

    public void setAttachedEntity(EntityDefinition attachedEntity)
    {
        this.attachedEntity = attachedEntity;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public MethodInvocationDataGathererConfig[] getExitPointIdentifiers()
    {
        return exitPointIdentifiers;
    }

    public void setExitPointIdentifiers(MethodInvocationDataGathererConfig[] exitPointIdentifiers)
    {
        this.exitPointIdentifiers = exitPointIdentifiers;
    }

    public InstrumentationPoint getInstrumentationPoint()
    {
        return instrumentationPoint;
    }

    public void setInstrumentationPoint(InstrumentationPoint instrumentationPoint)
    {
        this.instrumentationPoint = instrumentationPoint;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isTurboExit()
    {
        return turboExit;
    }

    public void setTurboExit(boolean turboExit)
    {
        this.turboExit = turboExit;
    }

    public String getType()
    {
        return type;
    }

    /**
     * There is no check against agentType; any string, including null, is stored.
     */
    public void setType(String type)
    {
        this.type = type;
    }

    public boolean isUseCustomExitNameAsIdentifier()
    {
        return useCustomExitNameAsIdentifier;
    }

    public void setUseCustomExitNameAsIdentifier(boolean useCustomExitNameAsIdentifier)
    {
        this.useCustomExitNameAsIdentifier = useCustomExitNameAsIdentifier;
    }
}
