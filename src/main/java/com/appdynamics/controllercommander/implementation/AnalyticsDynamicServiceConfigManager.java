/*
 * Updates the analytics dynamic service settings attached to one application, either by replacing
 * the whole hierarchical configuration or by switching the service's enabled flag for one agent
 * type. Both paths resolve the application name to an id and read the stored hierarchical
 * configuration only to reuse its id. They then send a new object carrying that id, so the stored
 * configuration is replaced rather than a second one being created.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceConfiguration;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceHierarchicalConfiguration;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IAnalyticsDynamicServiceHierarchicalConfigManager;

/**
 * Overview: class to enable analytics service feature for a given application
 * 
 */
public class AnalyticsDynamicServiceConfigManager extends ControllerManager {
    
    private final IAnalyticsDynamicServiceHierarchicalConfigManager dynamicServiceConfigManager;

    private final ApplicationManager applicationManager; 
    
    public AnalyticsDynamicServiceConfigManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public AnalyticsDynamicServiceConfigManager(ControllerClient controllerClient) {
        super(controllerClient);
        dynamicServiceConfigManager = getAnalyticsDynamicServiceHierarchicalConfigManager(); 
        applicationManager = new ApplicationManager(controllerClient);
    }
    
    /**
     * Reads the application-level configuration for the given agent type; the public methods use
     * it only to learn the id of the stored configuration.
     */
    private AnalyticsDynamicServiceHierarchicalConfiguration getAnalyticsDynamicServiceHierarchicalConfiguration(
            String applicationName, AgentType agentType) throws ServerException {
        long appId = applicationManager.getApplicationId(applicationName);

        EntityDefinition definition = new EntityDefinition(EntityType.APPLICATION, appId);
        HierarchicalConfigKey hierarchicalConfigKey = new HierarchicalConfigKey(definition,
                agentType);

        return dynamicServiceConfigManager.getHierarchicalConfiguration(
                hierarchicalConfigKey, false);

    }

    public AnalyticsDynamicServiceHierarchicalConfiguration updateAnalyticsDynamicServiceHierarchicalConfiguration(
            String applicationName, 
            AnalyticsDynamicServiceConfiguration analyticsDynamicServiceConfig) throws ServerException {
        long appId = applicationManager.getApplicationId(applicationName);

        // The id is always read for APP_AGENT, matching the agent type set on the object below.
        long originalConfigId = getAnalyticsDynamicServiceHierarchicalConfiguration(applicationName,
                AgentType.APP_AGENT).getId();
        
        // A new object replaces the stored one under the same id, carrying the given service
        // config with override set to true; the configuration returned by the service is handed
        // back to the caller.
        AnalyticsDynamicServiceHierarchicalConfiguration configuration = new AnalyticsDynamicServiceHierarchicalConfiguration();
        configuration.setAgentType(AgentType.APP_AGENT);
        configuration.setAttachedEntity(new EntityDefinition(EntityType.APPLICATION, appId));
        configuration.setId(originalConfigId);
        configuration.setDynamicServiceConfig(analyticsDynamicServiceConfig);
        configuration.setOverride(true);

        return dynamicServiceConfigManager.updateHierarchicalConfiguration(configuration);
    }
    
    public boolean updateAnalyticsDynamicServiceConfiguration(String applicationName,
                                                              AgentType agentType,
                                                              boolean enabled) throws ServerException{
        // The key is filled through setters here rather than the two-argument constructor used
        // elsewhere; it names the application entity and the caller's agent type.
        HierarchicalConfigKey key = new HierarchicalConfigKey();
        key.setAgentType(agentType);
        key.setAttachedEntity(new EntityDefinition(EntityType.APPLICATION, applicationManager.getApplicationId(applicationName)));
        AnalyticsDynamicServiceConfiguration config = new AnalyticsDynamicServiceConfiguration();
        config.setEnabled(enabled);
        // The id given to the service config is the id of the hierarchical configuration for the
        // same application and agent type, and only enabled and id are set on it.
        config.setId(getAnalyticsDynamicServiceHierarchicalConfiguration(applicationName, agentType).getId());
        return dynamicServiceConfigManager.updateAnalyticsDynamicServiceConfiguration(key, config);
    }
   
}
