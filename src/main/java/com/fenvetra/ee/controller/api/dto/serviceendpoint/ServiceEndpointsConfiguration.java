/*
 * Gathers the complete service endpoint settings for one application or tier under one agent type
 * into a single serializable object. It holds the application name, agent type, attached entity,
 * override flag and two arrays: one of match configs and one of custom definitions. It can be
 * filled field by field, or built in one step from a hierarchical config key that supplies the
 * agent type and the entity.
 */
package com.fenvetra.ee.controller.api.dto.serviceendpoint;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;

import java.io.Serializable;

/**
 * All service endpoint settings of one application or tier for one agent type: whether it overrides its parent, the match configs and the custom definitions.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ServiceEndpointsConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    private String applicationName;
    private AgentType agentType;
    private EntityType entityType;
    private long entityId;
    /**
     * A primitive boolean, so an instance made with the no-argument constructor reads as not
     * overriding.
     */
    private boolean override;
    /**
     * Both arrays are stored by reference as passed in and may be null; nothing here copies or
     * checks them.
     */
    private ServiceEndpointDefinition[] serviceEndpointDefinitions;
    private ServiceEndpointMatchConfig[] serviceEndpointMatchConfigs;

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public AgentType getAgentType() {
        return agentType;
    }

    public void setAgentType(AgentType agentType) {
        this.agentType = agentType;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public boolean isOverride() {
        return override;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }

    public ServiceEndpointDefinition[] getServiceEndpointDefinitions() {
        return serviceEndpointDefinitions;
    }

    public void setServiceEndpointDefinitions(ServiceEndpointDefinition[] serviceEndpointDefinitions) {
        this.serviceEndpointDefinitions = serviceEndpointDefinitions;
    }

    public ServiceEndpointMatchConfig[] getServiceEndpointMatchConfigs() {
        return serviceEndpointMatchConfigs;
    }

    public void setServiceEndpointMatchConfigs(ServiceEndpointMatchConfig[] serviceEndpointMatchConfigs) {
        this.serviceEndpointMatchConfigs = serviceEndpointMatchConfigs;
    }

    /**
     * Leaves every field at its Java default: null references, an entityId of 0 and override
     * false.
     */
    public ServiceEndpointsConfiguration() {
    }

    /**
     * Takes the agent type and attached entity from the key, which must have both.
     */
    public ServiceEndpointsConfiguration(String applicationName, HierarchicalConfigKey key, boolean override,
            ServiceEndpointDefinition[] serviceEndpointDefinitions, ServiceEndpointMatchConfig[] serviceEndpointMatchConfigs) {
        this.applicationName = applicationName;
        // A null key throws a NullPointerException here, after applicationName has already been
        // assigned.
        this.agentType = key.getAgentType();
        // getAttachedEntity is called twice, once for the type and once for the id, and a null
        // attached entity makes this first call throw.
        this.entityType = key.getAttachedEntity().getEntityType();
        this.entityId = key.getAttachedEntity().getEntityId();
        this.override = override;
        this.serviceEndpointDefinitions = serviceEndpointDefinitions;
        this.serviceEndpointMatchConfigs = serviceEndpointMatchConfigs;
    }
}
