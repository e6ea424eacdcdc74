package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * PHP flavour of the backend detection manager. Every call here passes AgentType.PHP_APP_AGENT, so
 * only configs keyed to the PHP agent are read or written.
 */
public class PhpBackendDetectionConfigManager extends BackendDetectionConfigManager {

    /**
     * BackendDetectionConfig names of the default php backends.
     */
    public enum PhpBackendType {
        /**
         * Each value is the exact name of a default backend config on the controller.
         * updateDefaultBackendConfig finds configs by exact string equality, so wording and case
         * must match the controller's names.
         */
        CACHE("Default PHP Cache configuration"),
        DB("Default PHP DB configuration"),
        HTTP("Default PHP HTTP configuration"),
        RABBITMQ("Default PHP RabbitMQ configuration"),
        WEBSERVICE("Default PHP WebService configuration");

        String value;

        private PhpBackendType(String value) {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    public PhpBackendDetectionConfigManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public PhpBackendDetectionConfigManager(ControllerClient controllerClient) {
        super(controllerClient);
    }


    /**
     * Each enable/disable pair differs only in the boolean. The exit point type and default config
     * name must refer to the same kind of backend.
     */
    public BackendDiscoveryConfig enableCacheBackendDiscovery(String applicationName) throws ServerException {
        return setBackendMonitoring(applicationName, TransactionExitPointType.CACHE, PhpBackendType.CACHE.getValue(), true);
    }

    public BackendDiscoveryConfig disableCacheBackendDiscovery(String applicationName) throws ServerException {
        return setBackendMonitoring(applicationName, TransactionExitPointType.CACHE, PhpBackendType.CACHE.getValue(), false);
    }

    public BackendDiscoveryConfig enableDatabaseBackendDiscovery(String applicationName) throws ServerException {
        return setBackendMonitoring(applicationName, TransactionExitPointType.DB, PhpBackendType.DB.getValue(), true);
    }

    public BackendDiscoveryConfig disableDatabaseBackendDiscovery(String applicationName) throws ServerException {
        return setBackendMonitoring(applicationName, TransactionExitPointType.DB, PhpBackendType.DB.getValue(), false);
    }

    public BackendDiscoveryConfig enableHttpBackendDiscovery(String applicationName) throws ServerException {
        return setBackendMonitoring(applicationName, TransactionExitPointType.HTTP, PhpBackendType.HTTP.getValue(), true);
    }

    public BackendDiscoveryConfig disableHttpBackendDdisvoery(String applicationName) throws ServerException {
        return setBackendMonitoring(applicationName, TransactionExitPointType.HTTP, PhpBackendType.HTTP.getValue(), false);
    }

    public BackendDiscoveryConfig enableRabbitMQBackendDiscovery(String applicationName) throws ServerException {
        return setBackendMonitoring(applicationName, TransactionExitPointType.RABBITMQ, PhpBackendType.RABBITMQ.getValue(), true);
    }

    public BackendDiscoveryConfig disableRabbitMQBackendDdisvoery(String applicationName) throws ServerException {
        return setBackendMonitoring(applicationName, TransactionExitPointType.RABBITMQ, PhpBackendType.RABBITMQ.getValue(), false);
    }

    public BackendDiscoveryConfig enableWebServiceBackendDiscovery(String applicationName) throws ServerException {
        return setBackendMonitoring(applicationName, TransactionExitPointType.WEB_SERVICE, PhpBackendType.WEBSERVICE.getValue(), true);
    }

    public BackendDiscoveryConfig disableWebServiceBackendDiscovery(String applicationName) throws ServerException {
        return setBackendMonitoring(applicationName, TransactionExitPointType.WEB_SERVICE, PhpBackendType.WEBSERVICE.getValue(), false);
    }

    /**
     * Fixes the agent type to PHP so the public discovery methods need only the application name.
     */
    private BackendDiscoveryConfig setBackendMonitoring(String applicationName, TransactionExitPointType exitPointType, String backendName, boolean enableMonitoring) throws ServerException {
        return setBackendMonitoring(applicationName, exitPointType, backendName, enableMonitoring, AgentType.PHP_APP_AGENT);
    }


    /**
     * Correlation can only be switched for HTTP, RabbitMQ and web service backends; this class has
     * no cache or DB variants.
     */
    public BackendDiscoveryConfig enableHttpBackendCorrelation(String applicationName) throws ServerException {
        return setBackendCorrelation(applicationName, TransactionExitPointType.HTTP, PhpBackendType.HTTP.getValue(), true);
    }

    public BackendDiscoveryConfig disableHttpBackendCorrelation(String applicationName) throws ServerException {
        return setBackendCorrelation(applicationName, TransactionExitPointType.HTTP, PhpBackendType.HTTP.getValue(), false);
    }

    public BackendDiscoveryConfig enableRabbitMQBackendCorrelation(String applicationName) throws ServerException {
        return setBackendCorrelation(applicationName, TransactionExitPointType.RABBITMQ, PhpBackendType.RABBITMQ.getValue(), true);
    }

    public BackendDiscoveryConfig disableRabbitMQBackendCorrelation(String applicationName) throws ServerException {
        return setBackendCorrelation(applicationName, TransactionExitPointType.RABBITMQ, PhpBackendType.RABBITMQ.getValue(), false);
    }

    public BackendDiscoveryConfig enableWebServiceBackendCorrelation(String applicationName) throws ServerException {
        return setBackendCorrelation(applicationName, TransactionExitPointType.WEB_SERVICE, PhpBackendType.WEBSERVICE.getValue(), true);
    }

    public BackendDiscoveryConfig disableWebServiceBackendCorrelation(String applicationName) throws ServerException {
        return setBackendCorrelation(applicationName, TransactionExitPointType.WEB_SERVICE, PhpBackendType.WEBSERVICE.getValue(), false);
    }


    private BackendDiscoveryConfig setBackendCorrelation(String applicationName, TransactionExitPointType exitPointType, String backendName, boolean enableCorrelation) throws ServerException {
        return setBackendCorrelation(applicationName, exitPointType, backendName, enableCorrelation, AgentType.PHP_APP_AGENT);
    }

    /**
     * Creates a rule that controls how calls to backends that match an exit point type should be handled - when they match the specified BackendIdentityOptions.
     */
    public BackendDiscoveryConfig createCustomBackendMatchRule(String applicationName, BackendDiscoveryConfig config) throws ServerException {
        // The new rule is created under the PHP agent type, whatever the config object carries.
        return createCustomBackendMatchRule(AgentType.PHP_APP_AGENT, applicationName, config);
    }

    /**
     * Deletes a custom backend match point rule. The current rules can be obtained from {@link #getBackendDetectionConfig(String)}
     *
     * @param applicationName The name of the Application
     * @param ruleName        The name of the backend detection rule to delete.
     * @throws ServerException If the specified rule is not found.
     */
    public void deleteCustomBackendMatchRule(String applicationName, String ruleName) throws ServerException {
        // Deletes by rule name under the PHP agent only; rules of other agent types with the same
        // name are not touched.
        deleteBackendWithName(applicationName, ruleName, AgentType.PHP_APP_AGENT);
    }

    /**
     * A backend is deemed to be unresolved when there is no configuration to uniquely identify a backend and the controller cannt determine automatically if the backend exists.
     * Example for http call:
     * If the URL for an outgoing HTTP call is something like http://apple.com , AppDynamics will not be able to determine what node on the controller corresponds to that URL.
     * It is also possible that the node that serves that URL (in this case apple.com ) is not instrumented by AppDynamics (not monitored APM). Therefore, unless you tell the
     * controller that calls to this URL should be mapped to an Application Server node in the controller, this information will remain unresolved. <br/>
     * This method mimics the action of a user on the UI when they select "Ignore All and Delete Unresolved Backends" from the dropdown menu found at
     * All Nodes -> Tier -> Backends Panel -> Unresolved Backends -> All Unresolved Backends
     *
     * @param applicationName     Application name
     * @param tierName            Appication Component name
     * @param exitPointType       Type of exit point that should be deleted. Example HTTP
     * @param backendProperty     One of the properties of the Exit point. For http, this could be the URL.
     * @param backendPropertyValue Exact value of the property to match unresolved backends.
     * @return true if an unresolved backend call was found and deleted, false otherwise
     * @throws ServerException If the specified application or component not found
     */
    public boolean deleteUnResolvedBackendConfig(String applicationName, String tierName, TransactionExitPointType exitPointType, String backendProperty, String backendPropertyValue)
            throws ServerException {

        long tierId = applicationComponentManager.getApplicationComponentByTierName(applicationName, tierName).getId();
        // Unresolved calls are fetched for the whole application, so a match can belong to any
        // tier.
        UnresolvedBackendCallInfo[] resolvedBackendCallInfos = applicationComponentManager.getAllUnresolvedBackendCallInfos(applicationName);
        for (UnresolvedBackendCallInfo unresolvedBackendCallInfo : resolvedBackendCallInfos) {

            //Tiers are not compared; only the ExitPoint Type and the property are matched

            if (unresolvedBackendCallInfo.getResolutionInfo().getExitPointType().equals(exitPointType)){
                NameValuePair[] properties = unresolvedBackendCallInfo.getResolutionInfo().getProperties();
                // Returns after the first deletion. Other unresolved calls with the same property
                // name and value stay until this is called again.
                for (NameValuePair property : properties) {
                    // Both name and value must match exactly, including case.
                    if ((property.getName().equals(backendProperty)) && (property.getValue().equals(backendPropertyValue))) {
                        applicationComponentManager.deleteBackendCallInfos(unresolvedBackendCallInfo.getId());
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * This is the API version of the "Ignore All and Delete Unresolved Backends" dropdown menu item found at
     * All Nodes -> Tier -> Backends Panel -> Unresolved Backends -> All Unresolved Backends
     */
    public void deleteAllUnResolvedBackends(String applicationName) throws ServerException {
     // Deletes one call at a time. If a delete fails partway, the earlier deletions remain and the
     // rest are skipped. An empty array deletes nothing.
     UnresolvedBackendCallInfo[] unresolvedBackendCallInfos = applicationComponentManager.getAllUnresolvedBackendCallInfos(applicationName);
        for (UnresolvedBackendCallInfo unresolvedBackendCallInfo : unresolvedBackendCallInfos) {
         applicationComponentManager.deleteBackendCallInfos(unresolvedBackendCallInfo.getId());
     }
    }

    //Manually check for an existing backend with that name and reuse its id and version
    public BackendDiscoveryConfig configureBackend(String applicationName, BackendDiscoveryConfig updatedConfig)
            throws ServerException {

        // Copying id and version from the existing config with the same name makes the update
        // apply to that config. Names are compared exactly and the first match wins. With no
        // match, updatedConfig keeps whatever id and version the caller gave it.
        long applicationId = applicationManager.getApplicationByName(applicationName).getId();
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, applicationId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, AgentType.PHP_APP_AGENT);

        BackendDiscoveryConfig[] configs = backendMatchPointConfigManager.getBackendDiscoveryConfigs(key, false);
        for (BackendDiscoveryConfig config : configs) {
            if (updatedConfig.getName().equals(config.getName())) {
                updatedConfig.setId(config.getId());
                updatedConfig.setVersion(config.getVersion());
                break;
            }
        }
        // The key is set after matching, so the saved config is always scoped to this application
        // and the PHP agent, whatever key the caller set.
        updatedConfig.setHierarchicalConfigKey(key);
        return backendMatchPointConfigManager.updateBackendDiscoveryConfig(updatedConfig);
    }


    // e.g. 'Default PHP HTTP configuration' in PhpBackendDetectionConfigManager.PhpBackendType
    public BackendDiscoveryConfig updateDefaultBackendConfig(String applicationName, PhpBackendType backendIdentity, BackendIdentityOption[] identityOptions) throws ServerException {

        long applicationId = applicationManager.getApplicationId(applicationName);
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, applicationId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, AgentType.PHP_APP_AGENT);

        BackendDiscoveryConfig[] configs = backendMatchPointConfigManager.getBackendDiscoveryConfigs(key, false);
        BackendDiscoveryConfig matchedConfig = null;
        // There is no break. If several configs share the name, each gets the new options, but
        // only the last match is sent.
        for (BackendDiscoveryConfig config : configs) {
            if (config.getName().equals(backendIdentity.getValue())) {
                config.setIdentityOptions(identityOptions);
                matchedConfig = config;
            }
        }
        // With no match this throws an unchecked RuntimeException, not ServerException, so callers
        // that catch only ServerException will not catch it.
        if (matchedConfig != null) {
            return backendMatchPointConfigManager.updateBackendDiscoveryConfig(matchedConfig);
        } else {
            throw new RuntimeException("Unable to find backend config with name " + backendIdentity);
        }
    }
}
