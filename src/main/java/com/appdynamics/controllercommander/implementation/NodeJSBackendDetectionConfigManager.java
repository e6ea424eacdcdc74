/*
 * Manages backend discovery rules for NodeJS agents, pinning the agent type to NODEJS_APP_AGENT
 * before delegating to the inherited BackendDetectionConfigManager helpers. It can switch the
 * default DB rule on or off by name, create custom match rules, and replace the identity options
 * of one default config. That last operation reads every NodeJS backend config of the application,
 * finds the one whose name equals the enum's display string, and writes it back through the
 * inherited backendMatchPointConfigManager.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class NodeJSBackendDetectionConfigManager extends BackendDetectionConfigManager {

    /**
     * Each constant carries the exact name of a default backend config. updateDefaultBackendConfig
     * matches config names against these strings, so they must equal the controller's names
     * character for character.
     */
    public static enum NodejsBackendType {
        CACHE ("Default NodeJS Cache configuration"),
        DB ("Default NodeJS DB configuration"),
        HTTP ("Default NodeJS HTTP configuration");

        String value;

        NodejsBackendType(String value) {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    public NodeJSBackendDetectionConfigManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public NodeJSBackendDetectionConfigManager(ControllerClient controllerClient) {
        super(controllerClient);
    }

    /**
     * Adds/enables backend discovery rule for 'DB' type
     */
    public BackendDiscoveryConfig enableDefaultDbBackendDetection(String applicationName) throws ServerException {
        // The literal matches NodejsBackendType.DB's value; editing one without the other makes
        // the two paths target different configs.
        return setBackendMonitoring(applicationName, TransactionExitPointType.DB, "Default NodeJS DB configuration", true);
    }

    /**
     * Disables backend discovery rule for 'DB' type
     */
    public BackendDiscoveryConfig disableDefaultDbBackendDetection(String applicationName) throws ServerException {
        return setBackendMonitoring(applicationName, TransactionExitPointType.DB, "Default NodeJS DB configuration", false);
    }

    /**
     * Creates a backend discovery rule for a given backend.
     */
    public BackendDiscoveryConfig createCustomBackendMatchRule(String applicationName, BackendDiscoveryConfig backendDiscoveryConfig) throws ServerException {
        return createCustomBackendMatchRule(AgentType.NODEJS_APP_AGENT, applicationName, backendDiscoveryConfig);
    }

    /**
     * Private overload that only adds the NodeJS agent type to the inherited call.
     */
    private BackendDiscoveryConfig setBackendMonitoring(String applicationName, TransactionExitPointType exitPointType, String backendName, boolean enableMonitoring) throws ServerException {
        return setBackendMonitoring(applicationName, exitPointType, backendName, enableMonitoring, AgentType.NODEJS_APP_AGENT);
    }

    /**
     * Replaces the identity options of the default NodeJS backend config whose name matches the given type.
     */
    public BackendDiscoveryConfig updateDefaultBackendConfig(String applicationName, NodejsBackendType backendIdentity, BackendIdentityOption[] backendIdentityOptions) throws ServerException {
        long applicationId = applicationManager.getApplicationId(applicationName);
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, applicationId);
        // The key scopes the lookup to the whole application and the NodeJS agent type.
        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, AgentType.NODEJS_APP_AGENT);

        BackendDiscoveryConfig[] backendDiscoveryConfigs = backendMatchPointConfigManager.getBackendDiscoveryConfigs(key, false);

        BackendDiscoveryConfig matchedBackendConfig = null;

        // The loop does not stop at a match. If several configs share the name, each gets the new
        // options, but only the last one is sent for update.
        for(BackendDiscoveryConfig backendDiscoveryConfig : backendDiscoveryConfigs){
            if(backendDiscoveryConfig.getName().equals(backendIdentity.getValue())){
                backendDiscoveryConfig.setIdentityOptions(backendIdentityOptions);
                matchedBackendConfig = backendDiscoveryConfig;
            }
        }

        // Only a found config is written back. Otherwise the exception message shows the enum
        // constant's name, for example "DB", not its display string.
        if(matchedBackendConfig != null)
            return  backendMatchPointConfigManager.updateBackendDiscoveryConfig(matchedBackendConfig);

        throw new RuntimeException("Unable to find backend config with name " + backendIdentity );
    }
}
