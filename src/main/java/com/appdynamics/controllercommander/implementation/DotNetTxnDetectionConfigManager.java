/*
 * Configures .NET transaction detection on the controller. It switches the entry-point types
 * "ASP_DOTNET", "ASP_DOTNET_WEB_SERVICE", "WCF", "POCO" and "DOTNET_JMS" on or off, toggles their
 * auto-discovery, and adds exclude rules, custom naming and custom match rules. Most public
 * methods are one-line wrappers: they pass a fixed entry-point type string, and through the
 * private overloads the DOT_NET_APP_AGENT agent type, into inherited helpers. They work at
 * application scope, or at tier scope when a tier name is given. Custom match rules are first
 * attached to an application or tier entity and tagged with the .NET agent type by
 * setEntityAndAgentType, then handed to the inherited entryMatchPointConfigManager for creation.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.entities.WCFMatchPointDefinition;
import com.appdynamics.controllercommander.entities.WebServiceMatchPointDefinition;
import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ExcludeRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MatchPointDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * The fields entryMatchPointConfigManager, applicationManager and applicationComponentManager are
 * not declared here; they come from TxnDetectionConfigManager along with the controller client.
 */
public class DotNetTxnDetectionConfigManager extends TxnDetectionConfigManager {

    /**
     * Binds to ControllerClient.DEFAULT_CONTROLLER_CLIENT; use the other constructor to target a
     * different controller connection.
     */
    public DotNetTxnDetectionConfigManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public DotNetTxnDetectionConfigManager(ControllerClient controllerClient) {
        super(controllerClient);
    }

    public TransactionMatchPointConfig enableAspNetMonitoring(String applicationName) throws ServerException {
        return setTransactionMonitoring(applicationName, "ASP_DOTNET", true);
    }

    public TransactionMatchPointConfig disableAspNetMonitoring(String applicationName) throws ServerException {
        return setTransactionMonitoring(applicationName, "ASP_DOTNET", false);
    }

    /**
     * Passes the tier name through to the inherited five-argument setTransactionMonitoring; at
     * tier scope the class offers only this disabling variant for "ASP_DOTNET".
     */
    public TransactionMatchPointConfig disableAspNetMonitoring(String applicationName, String tierName) throws ServerException {
        return setTransactionMonitoring(applicationName, tierName, "ASP_DOTNET", false);
    }

    public TransactionMatchPointConfig enableWebServicesMonitoring(String applicationName) throws ServerException {
        return setTransactionMonitoring(applicationName, "ASP_DOTNET_WEB_SERVICE", true);
    }

    public TransactionMatchPointConfig disableWebServicesMonitoring(String applicationName) throws ServerException {
        return setTransactionMonitoring(applicationName, "ASP_DOTNET_WEB_SERVICE", false);
    }

    /**
     * Same effect as disableAspDotNetWebServiceAutoDiscovery(String): both send
     * "ASP_DOTNET_WEB_SERVICE" with false to the application-level auto-discovery helper.
     */
    public TransactionMatchPointConfig disableWebServiceAutoDiscovery(String applicationName) throws ServerException {
        return setTransactionAutoDiscovery(applicationName, "ASP_DOTNET_WEB_SERVICE", false);
    }

    public TransactionMatchPointConfig disableWebServicesMonitoring(String applicationName, String tierName) throws ServerException {
        return setTransactionMonitoring(applicationName, tierName, "ASP_DOTNET_WEB_SERVICE", false);
    }

    public TransactionMatchPointConfig enableWcfMonitoring(String applicationName) throws ServerException {
        return setTransactionMonitoring(applicationName, "WCF", true);
    }

    public TransactionMatchPointConfig disableWcfMonitoring(String applicationName) throws ServerException {
        return setTransactionMonitoring(applicationName, "WCF", false);
    }

    public TransactionMatchPointConfig disableWcfMonitoring(String applicationName, String tierName) throws ServerException {
        return setTransactionMonitoring(applicationName, tierName, "WCF", false);
    }

    public TransactionMatchPointConfig enablePocoMonitoring(String applicationName) throws ServerException {
        return setTransactionMonitoring(applicationName, "POCO", true);
    }

    public TransactionMatchPointConfig enablePocoMonitoring(String applicationName, String tierName) throws ServerException {
        return setTransactionMonitoring(applicationName, tierName, "POCO", true);
    }

    /**
     * The tier lookup changes the passed definition in place, setting its attached entity and
     * agent type before it is sent, so the caller's object carries those values afterwards.
     */
    public CustomMatchPointDefinition createCustomMatchRule(String applicationName, String tierName, CustomMatchPointDefinition definition) throws ServerException {
        setEntityAndAgentType (applicationName, tierName, definition);
        return entryMatchPointConfigManager.createCustomMatchPointDefinition (definition);
    }

    /**
     * Same body as createCustomMatchRule; POCO in the name is not enforced here, so the
     * definition's own contents decide what kind of rule is created.
     */
    public CustomMatchPointDefinition createCustomPocoMatchRule(String applicationName, String tierName, CustomMatchPointDefinition definition) throws ServerException {
        setEntityAndAgentType (applicationName, tierName, definition);
        return entryMatchPointConfigManager.createCustomMatchPointDefinition (definition);
    }

    public CustomMatchPointDefinition createCustomPocoMatchRule(String applicationName, CustomMatchPointDefinition definition) throws ServerException {
        setEntityAndAgentType (applicationName, definition);
        return entryMatchPointConfigManager.createCustomMatchPointDefinition (definition);
    }

    /**
     * The single id is wrapped in a one-element array because the underlying delete takes a batch
     * of ids; deleteCustomPocoMatchRule does exactly the same.
     */
    public void deleteCustomMatchRule(long definitionId) throws ServerException {
        entryMatchPointConfigManager.deleteCustomMatchPointDefinitionById(new long[]{definitionId});
    }

    public void deleteCustomPocoMatchRule(long definitionId) throws ServerException {
        entryMatchPointConfigManager.deleteCustomMatchPointDefinitionById(new long[]{definitionId});
    }

    public TransactionMatchPointConfig createPocoExcludeRule(String applicationName, ExcludeRule excludeRule) throws ServerException {
        // Unlike the monitoring toggles, this passes DOT_NET_APP_AGENT straight to the inherited
        // createExcludeRule rather than going through a private overload.
        return createExcludeRule(applicationName, "POCO", excludeRule, AgentType.DOT_NET_APP_AGENT);
    }

    public TransactionMatchPointConfig disablePocoMonitoring(String applicationName) throws ServerException {
        return setTransactionMonitoring(applicationName, "POCO", false);
    }

    public TransactionMatchPointConfig disablePocoMonitoring(String applicationName, String tierName) throws ServerException {
        return setTransactionMonitoring(applicationName, tierName, "POCO", false);
    }

    public TransactionMatchPointConfig enableMessageQueueMonitoring(String applicationName) throws ServerException {
        return setTransactionMonitoring(applicationName, "DOTNET_JMS", true);
    }

    public TransactionMatchPointConfig disableMessageQueueMonitoring(String applicationName) throws ServerException {
        return setTransactionMonitoring(applicationName, "DOTNET_JMS", false);
    }

    public TransactionMatchPointConfig disableMessageQueueMonitoring(String applicationName, String tierName) throws ServerException {
        return setTransactionMonitoring(applicationName, tierName, "DOTNET_JMS", false);
    }

    /**
     * Tier-scoped toggle for "DOTNET_JMS" auto-discovery; enableMessageQueueAutoDiscovery below is
     * its counterpart with true.
     */
    public TransactionMatchPointConfig disableMessageQueueAutoDiscovery(String applicationName, String tierName) throws ServerException {
        return setTransactionAutoDiscovery(applicationName, tierName, "DOTNET_JMS", false);
    }

    public TransactionMatchPointConfig enableMessageQueueAutoDiscovery(String applicationName, String tierName) throws ServerException {
        return setTransactionAutoDiscovery(applicationName, tierName, "DOTNET_JMS", true);
    }

    public TransactionMatchPointConfig enableAspDotNetWebServiceAutoDiscovery(String applicationName, String tierName) throws ServerException {
        return setTransactionAutoDiscovery(applicationName, tierName, "ASP_DOTNET_WEB_SERVICE", true);
    }

    public TransactionMatchPointConfig disableAspDotNetWebServiceAutoDiscovery(String applicationName) throws ServerException {
        return setTransactionAutoDiscovery(applicationName, "ASP_DOTNET_WEB_SERVICE", false);
    }

    public TransactionMatchPointConfig disableAspDotNetWebServiceAutoDiscovery(String applicationName, String tierName) throws ServerException {
        return setTransactionAutoDiscovery(applicationName, tierName, "ASP_DOTNET_WEB_SERVICE", false);
    }

    /**
     * Takes the first of the application's .NET configs whose entry-point type string is
     * "ASP_DOTNET". It installs a fresh MatchPointDiscoveryConfig holding the given naming with
     * enabled set to true, then saves the config. Values of any earlier discovery config on that
     * entry are not copied into the new object.
     */
    public TransactionMatchPointConfig createCustomAspNetNaming(String applicationName, DiscoveryNamingConfig configuration) throws ServerException{
        MatchPointDiscoveryConfig discoveryConfig = new MatchPointDiscoveryConfig();
        TransactionMatchPointConfig[] configs = getTransactionMatchPointConfig(applicationName, AgentType.DOT_NET_APP_AGENT);
        for(TransactionMatchPointConfig config : configs) {
            // Returns on the first match, so any later config with the same type string is left
            // unchanged.
            if(config.getEntryPointTypeString().equals("ASP_DOTNET")){
                discoveryConfig.setNamingConfig(configuration);
                discoveryConfig.setEnabled(true);
                config.setDiscoveryConfig(discoveryConfig);
                return entryMatchPointConfigManager.updateTransactionMatchPointConfig(config);
            }
        }
        // Reached when no "ASP_DOTNET" config exists, including when the lookup returns an empty
        // array.
        throw new IllegalArgumentException("Could not find a corresponding Transaction Match Point Configuration");
    }

    /**
     * Same steps as the application-level overload, but the candidate configs come from the
     * tier-level lookup for tierName.
     */
    public TransactionMatchPointConfig createCustomAspNetNaming(String applicationName, String tierName, DiscoveryNamingConfig configuration) throws ServerException{
        MatchPointDiscoveryConfig discoveryConfig = new MatchPointDiscoveryConfig();
        TransactionMatchPointConfig[] configs = getTransactionMatchPointConfig(applicationName, tierName, AgentType.DOT_NET_APP_AGENT);
        for(TransactionMatchPointConfig config : configs) {
            if(config.getEntryPointTypeString().equals("ASP_DOTNET")){
                discoveryConfig.setNamingConfig(configuration);
                discoveryConfig.setEnabled(true);
                config.setDiscoveryConfig(discoveryConfig);
                return entryMatchPointConfigManager.updateTransactionMatchPointConfig(config);
            }
        }
        throw new IllegalArgumentException("Could not find a corresponding Transaction Match Point Configuration");
    }

    /**
     * Pins the agent type to DOT_NET_APP_AGENT so the public monitoring toggles only have to
     * supply the entry-point type and the flag.
     */
    private TransactionMatchPointConfig setTransactionMonitoring(String applicationName, String entryPointType, boolean enable) throws ServerException
    {
       return setTransactionMonitoring(applicationName, entryPointType, enable, AgentType.DOT_NET_APP_AGENT);
    }

    /**
     * Tier-scoped form of the same pinning, forwarding tierName to the inherited five-argument
     * helper.
     */
    private TransactionMatchPointConfig setTransactionMonitoring(String applicationName, String tierName, String entryPointType, boolean enable) throws ServerException
    {
        return setTransactionMonitoring(applicationName, tierName, entryPointType, enable, AgentType.DOT_NET_APP_AGENT);
    }

    /**
     * Relies on setEntityAndAgentType returning the same definition object after it has been
     * attached to the application entity.
     */
    public CustomMatchPointDefinition createCustomAspNetMatchRule(String applicationName, CustomMatchPointDefinition definition) throws ServerException {
        return entryMatchPointConfigManager.createCustomMatchPointDefinition (setEntityAndAgentType (applicationName, definition));
    }

    public CustomMatchPointDefinition createCustomAspNetMatchRule(String applicationName, String tierName, CustomMatchPointDefinition definition) throws ServerException {
        setEntityAndAgentType (applicationName, tierName, definition);
        return entryMatchPointConfigManager.createCustomMatchPointDefinition (definition);
    }

    /**
     * Auto-discovery counterpart of setTransactionMonitoring, routed to the inherited
     * setTransactionMonitoringAutoDiscovery with the .NET agent type.
     */
    private TransactionMatchPointConfig setTransactionAutoDiscovery(String applicationName, String entryPointType, boolean enable) throws ServerException
    {
        return setTransactionMonitoringAutoDiscovery(applicationName, entryPointType, enable, AgentType.DOT_NET_APP_AGENT);
    }

    private TransactionMatchPointConfig setTransactionAutoDiscovery(String applicationName, String tierName, String entryPointType, boolean enable) throws ServerException
    {
        return setTransactionMonitoringAutoDiscovery(applicationName, tierName, entryPointType, enable, AgentType.DOT_NET_APP_AGENT);
    }

    public TransactionMatchPointConfig enableWcfAutoDiscovery(String applicationName) throws ServerException {
        return setTransactionAutoDiscovery(applicationName, "WCF", true);
    }

    public TransactionMatchPointConfig disableWcfAutoDiscovery(String applicationName) throws ServerException {
        return setTransactionAutoDiscovery(applicationName, "WCF", false);
    }

    public TransactionMatchPointConfig disableWcfAutoDiscovery(String applicationName, String tierName) throws ServerException {
        return setTransactionAutoDiscovery(applicationName, tierName, "WCF", false);
    }

    /**
     * Declared final, like disableAspNetAutoDiscovery, so subclasses cannot change what these two
     * methods send.
     */
    final public TransactionMatchPointConfig enableAspNetAutoDiscovery(String applicationName) throws ServerException {
        return setTransactionAutoDiscovery(applicationName, "ASP_DOTNET", true);
    }

    final public TransactionMatchPointConfig disableAspNetAutoDiscovery(String applicationName) throws ServerException {
        return setTransactionAutoDiscovery (applicationName, "ASP_DOTNET", false);
    }

    /**
     * No entity or agent type is set here, so whatever definition.getDTO() carries is exactly what
     * the controller receives.
     */
    public CustomMatchPointDefinition createCustomWCFMatchRule(WCFMatchPointDefinition definition) throws ServerException {
        return entryMatchPointConfigManager.createCustomMatchPointDefinition (definition.getDTO ());
    }

    /**
     * Attaches the rule to the APPLICATION entity by the looked-up id. What happens for an unknown
     * name depends on applicationManager.getApplicationByName.
     */
    private CustomMatchPointDefinition setEntityAndAgentType (String applicationName, CustomMatchPointDefinition definition) throws ServerException {
        long applicationId = applicationManager.getApplicationByName(applicationName).getId();
        definition.setAttachedEntity(new EntityDefinition(EntityType.APPLICATION, applicationId));
        definition.setAgentType(AgentType.DOT_NET_APP_AGENT);
        return definition;
    }

    private CustomMatchPointDefinition setEntityAndAgentType (String applicationName, String tierName, CustomMatchPointDefinition definition) throws ServerException {
        ApplicationComponent appComponent = applicationComponentManager.getApplicationComponentByTierName(applicationName, tierName);
        // A null component means the tier was not found in the application; the method fails
        // before the definition is touched, so it stays unmodified.
        if(appComponent == null)
            throw new RuntimeException("Application Component " + tierName + " not found in application " + applicationName);
        // Tier rules attach to an APPLICATION_COMPONENT entity with the component's id, not to the
        // application.
        definition.setAttachedEntity(new EntityDefinition(EntityType.APPLICATION_COMPONENT, appComponent.getId()));
        definition.setAgentType(AgentType.DOT_NET_APP_AGENT);
        return definition;
    }

    /**
     * Returns the first config whose entry-point type string equals entryPointType; for example,
     * "WCF" with DOT_NET_APP_AGENT yields the WCF config. A ServerException and a missing match
     * both become RuntimeException with the same message, and only the former keeps a cause.
     */
    final public TransactionMatchPointConfig getTransactionMatchPointConfig(String applicationName, AgentType agentType, String entryPointType) {
        // Built before the lookup so both failure paths report identical text.
        final String errorMessage = "Unable to get match point config for " + agentType.toString() + ":" + entryPointType + " in " + applicationName;
        try {
            TransactionMatchPointConfig[] configs = getTransactionMatchPointConfig(applicationName, agentType);
            for(TransactionMatchPointConfig config : configs)
                if (config.getEntryPointTypeString().equals(entryPointType)) {
                    return config;
                }
        } catch (ServerException e) { throw new RuntimeException(errorMessage, e); }
        // Reached when the loop finds no matching type, including when the array is empty.
        throw new RuntimeException(errorMessage);
    }

    public CustomMatchPointDefinition createCustomWebServiceMatchRule(WebServiceMatchPointDefinition definition) throws ServerException {
        return entryMatchPointConfigManager.createCustomMatchPointDefinition (definition.getDTO ());
    }

    /**
     * Attaches the definition to the tier's component and the .NET agent type in place, then
     * submits its getDTO() form.
     */
    public CustomMatchPointDefinition createCustomWebServiceMatchRule(String applicationName, String tierName, WebServiceMatchPointDefinition definition) throws ServerException {
        setEntityAndAgentType (applicationName, tierName, definition);
        return entryMatchPointConfigManager.createCustomMatchPointDefinition (definition.getDTO ());
    }
}
