/*
 * Reads and updates the analytics configuration attached to one application for the app agent
 * type, working with its log appender configurations. A name is first resolved to an application
 * id, and that id becomes an application entity key. Adding appenders is a read-merge-write
 * sequence: the stored configuration is fetched, its appenders are merged with the new ones by
 * framework name, and the merged set is written back under the stored configuration's id.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AnalyticsHierarchicalConfiguration;
import com.fenvetra.ee.controller.api.dto.AppenderConfiguration;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IAnalyticsHierarchicalConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Overview: class to enable analytics feature for a given application
 * 
 */
public class AnalyticsConfigManager extends ControllerManager {

    private final IAnalyticsHierarchicalConfigManager analyticsConfigManager;
    private final ApplicationManager applicationManager;

    public AnalyticsConfigManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public AnalyticsConfigManager(ControllerClient controllerClient) {
        super(controllerClient);
        analyticsConfigManager = getAnalyticsHierarchicalConfigManager();
        applicationManager = new ApplicationManager(controllerClient);
    }
    
    public AnalyticsHierarchicalConfiguration getAnalyticsHierarchicalConfiguration(
            String applicationName) throws ServerException {
        // The key addresses the application entity for APP_AGENT, so tier or node level
        // configurations are not read here.
        long appId = applicationManager.getApplicationId(applicationName);

        EntityDefinition definition = new EntityDefinition(
                EntityType.APPLICATION, appId);
        HierarchicalConfigKey hierarchicalConfigKey = new HierarchicalConfigKey(
                definition, AgentType.APP_AGENT);

        return analyticsConfigManager.getAnalyticsHierarchicalConfiguration(
                hierarchicalConfigKey, false);
    }

    /**
     * Merges log appender configurations into AnalyticsHierarchicalConfiguration
     * object and updates the configuration with the controller service
     * 
     * @param applicationName
     * @param configs
     *            array of log appender configurations
     * @return updated AnalyticsHierarchicalConfiguration object
     * @throws ServerException
     */
    public AnalyticsHierarchicalConfiguration addAnalyticsHierarchicalConfiguration(
            String applicationName, AppenderConfiguration[] configs)
            throws ServerException {
        long appId = applicationManager.getApplicationId(applicationName);

        // The existing configuration is fetched twice, once here for its id and again below for
        // its appenders, and each call resolves the name again.
        long id = getAnalyticsHierarchicalConfiguration(applicationName)
                .getId();
        // A fresh object is built instead of editing the fetched one, so only the agent type,
        // attached entity, id and appenders are set on what is sent.
        AnalyticsHierarchicalConfiguration configuration = new AnalyticsHierarchicalConfiguration();
        configuration.setAgentType(AgentType.APP_AGENT);
        EntityDefinition definition = new EntityDefinition(
                EntityType.APPLICATION, appId);
        configuration.setAttachedEntity(definition);
        AppenderConfiguration[] originalConfigs = getAnalyticsHierarchicalConfiguration(
                applicationName).getLogAppenderConfigurations();
        configuration.setId(id);

        // Keyed by framework name, the originals go in first and the incoming configs second, so
        // an incoming entry replaces the original with the same name. Example: originals for
        // frameworks A and B plus an incoming A leave B's original and the new A. If a name
        // repeats within configs, the last one is kept.
        HashMap<String, AppenderConfiguration> appenderHash = new HashMap<String, AppenderConfiguration>();

        for (AppenderConfiguration originalConfig : originalConfigs) {
            appenderHash
                    .put(originalConfig.getFrameworkName(), originalConfig);
        }
        for (AppenderConfiguration config : configs) {
            appenderHash.put(config.getFrameworkName(), config);
        }
        List<AppenderConfiguration> updatedConfigs = new ArrayList<>();
        // The result order follows HashMap iteration, not the order of either input array.
        for (String frameworkName : appenderHash.keySet()) {
            updatedConfigs.add(appenderHash.get(frameworkName));
        }

        configuration
                .setLogAppenderConfigurations(updatedConfigs
                        .toArray(new AppenderConfiguration[updatedConfigs
                                .size()]));
        return analyticsConfigManager
                .updateAnalyticsHierarchicalConfiguration(configuration);
    }
    
}
