/*
 * Turns per-tier requests for Java application agents into calls on the inherited transaction
 * detection logic, so callers can toggle monitoring and auto-discovery for each Java entry point
 * kind, add exclude and custom match rules, and set servlet naming on a transient tier. Nearly
 * every public method is a one-line wrapper that picks an entry point string such as "SERVLET" or
 * "JMS" and fixes the agent type to the app agent before delegating to the parent or to its
 * entryMatchPointConfigManager. All public methods are synchronized on the instance, so calls
 * through one manager run one at a time, and the private helpers are reached only from inside
 * those locked methods.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ExcludeRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MatchPointDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.discovery.TransientDiscoverySession;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Adds no fields of its own; all shared state, including entryMatchPointConfigManager and the
 * controller client, lives in the parent.
 */
public class TransientJavaTxnDetectionConfigManager extends TransientTxnDetectionConfigManager
{

    /**
     * Uses ControllerClient.DEFAULT_CONTROLLER_CLIENT, so every instance built this way talks
     * through that same client object.
     */
    public TransientJavaTxnDetectionConfigManager()
    {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    /**
     * Passes the client straight to the parent, which holds it; use this form to point the manager
     * at a client other than the default.
     */
    public TransientJavaTxnDetectionConfigManager(ControllerClient controllerClient)
    {
        super(controllerClient);
    }

    /**
     * Each enable/disable monitoring pair below differs only in the entry point string and the
     * flag; for example enableServletMonitoring(42) becomes setTransactionMonitoring(42,
     * "SERVLET", true) and then the parent call with AgentType.APP_AGENT added. The config
     * returned is whatever the parent hands back.
     */
    public synchronized TransactionMatchPointConfig enableServletMonitoring(long transientTierId)
            throws ServerException
    {
        return setTransactionMonitoring(transientTierId, "SERVLET", true);
    }

    public synchronized TransactionMatchPointConfig disableServletMonitoring(long transientTierId)
            throws ServerException
    {
        return setTransactionMonitoring(transientTierId, "SERVLET", false);
    }

    /**
     * The entry point strings are passed on unchanged and are never checked here, so the spelling
     * in each wrapper is exactly what the parent receives.
     */
    public synchronized TransactionMatchPointConfig enableBinaryRemotingMonitoring(long transientTierId)
            throws ServerException
    {
        return setTransactionMonitoring(transientTierId, "BINARY_REMOTING", true);
    }

    public synchronized TransactionMatchPointConfig disableBinaryRemotingMonitoring(long transientTierId)
            throws ServerException
    {
        return setTransactionMonitoring(transientTierId, "BINARY_REMOTING", false);
    }

    /**
     * Struts maps to "STRUTS_ACTION" rather than "STRUTS", and Spring further down maps to
     * "SPRING_BEAN".
     */
    public synchronized TransactionMatchPointConfig enableStrutsMonitoring(long transientTierId)
            throws ServerException
    {
        return setTransactionMonitoring(transientTierId, "STRUTS_ACTION", true);
    }

    public synchronized TransactionMatchPointConfig disableStrutsMonitoring(long transientTierId)
            throws ServerException
    {
        return setTransactionMonitoring(transientTierId, "STRUTS_ACTION", false);
    }

    public synchronized TransactionMatchPointConfig enablePojoMonitoring(long transientTierId) throws ServerException
    {
        return setTransactionMonitoring(transientTierId, "POJO", true);
    }

    public synchronized TransactionMatchPointConfig disablePojoMonitoring(long transientTierId) throws ServerException
    {
        return setTransactionMonitoring(transientTierId, "POJO", false);
    }

    public synchronized TransactionMatchPointConfig enableEjbMonitoring(long transientTierId) throws ServerException
    {
        return setTransactionMonitoring(transientTierId, "EJB", true);
    }

    public synchronized TransactionMatchPointConfig disableEjbMonitoring(long transientTierId) throws ServerException
    {
        return setTransactionMonitoring(transientTierId, "EJB", false);
    }

    public synchronized TransactionMatchPointConfig enableJMSMonitoring(long transientTierId) throws ServerException
    {
        return setTransactionMonitoring(transientTierId, "JMS", true);
    }

    public synchronized TransactionMatchPointConfig disableJMSMonitoring(long transientTierId) throws ServerException
    {
        return setTransactionMonitoring(transientTierId, "JMS", false);
    }

    public synchronized TransactionMatchPointConfig enableWebServiceMonitoring(long transientTierId)
            throws ServerException
    {
        return setTransactionMonitoring(transientTierId, "WEB_SERVICE", true);
    }

    public synchronized TransactionMatchPointConfig disableWebServiceMonitoring(long transientTierId)
            throws ServerException
    {
        return setTransactionMonitoring(transientTierId, "WEB_SERVICE", false);
    }

    public synchronized TransactionMatchPointConfig enableSpringMonitoring(long transientTierId)
            throws ServerException
    {
        return setTransactionMonitoring(transientTierId, "SPRING_BEAN", true);
    }

    public synchronized TransactionMatchPointConfig disableSpringMonitoring(long transientTierId)
            throws ServerException
    {
        return setTransactionMonitoring(transientTierId, "SPRING_BEAN", false);
    }

    /**
     * The auto-discovery pairs use the same entry point strings as the monitoring pairs, but they
     * go through setTransactionAutoDiscovery, which forwards to the parent's
     * setTransactionMonitoringAutoDiscovery instead of setTransactionMonitoring.
     */
    public synchronized TransactionMatchPointConfig enableServletAutoDiscovery(long transientTierId)
            throws ServerException
    {
        return setTransactionAutoDiscovery(transientTierId, "SERVLET", true);
    }

    public synchronized TransactionMatchPointConfig disableServletAutoDiscovery(long transientTierId)
            throws ServerException
    {
        return setTransactionAutoDiscovery(transientTierId, "SERVLET", false);
    }

    public synchronized TransactionMatchPointConfig enableBinaryRemotingAutoDiscovery(long transientTierId)
            throws ServerException
    {
        return setTransactionAutoDiscovery(transientTierId, "BINARY_REMOTING", true);
    }

    public synchronized TransactionMatchPointConfig disableBinaryRemotingAutoDiscovery(long transientTierId)
            throws ServerException
    {
        return setTransactionAutoDiscovery(transientTierId, "BINARY_REMOTING", false);
    }

    public synchronized TransactionMatchPointConfig enableStrutsAutoDiscovery(long transientTierId)
            throws ServerException
    {
        return setTransactionAutoDiscovery(transientTierId, "STRUTS_ACTION", true);
    }

    public synchronized TransactionMatchPointConfig disableStrutsAutoDiscovery(long transientTierId)
            throws ServerException
    {
        return setTransactionAutoDiscovery(transientTierId, "STRUTS_ACTION", false);
    }

    public synchronized TransactionMatchPointConfig enablePojoAutoDiscovery(long transientTierId)
            throws ServerException
    {
        return setTransactionAutoDiscovery(transientTierId, "POJO", true);
    }

    public synchronized TransactionMatchPointConfig disablePojoAutoDiscovery(long transientTierId)
            throws ServerException
    {
        return setTransactionAutoDiscovery(transientTierId, "POJO", false);
    }

    public synchronized TransactionMatchPointConfig enableEjbAutoDiscovery(long transientTierId)
            throws ServerException
    {
        return setTransactionAutoDiscovery(transientTierId, "EJB", true);
    }

    public synchronized TransactionMatchPointConfig disableEjbAutoDiscovery(long transientTierId)
            throws ServerException
    {
        return setTransactionAutoDiscovery(transientTierId, "EJB", false);
    }

    public synchronized TransactionMatchPointConfig enableJMSAutoDiscovery(long transientTierId)
            throws ServerException
    {
        return setTransactionAutoDiscovery(transientTierId, "JMS", true);
    }

    public synchronized TransactionMatchPointConfig disableJMSAutoDiscovery(long transientTierId)
            throws ServerException
    {
        return setTransactionAutoDiscovery(transientTierId, "JMS", false);
    }

    public synchronized TransactionMatchPointConfig enableWebServiceAutoDiscovery(long transientTierId)
            throws ServerException
    {
        return setTransactionAutoDiscovery(transientTierId, "WEB_SERVICE", true);
    }

    public synchronized TransactionMatchPointConfig disableWebServiceAutoDiscovery(long transientTierId)
            throws ServerException
    {
        return setTransactionAutoDiscovery(transientTierId, "WEB_SERVICE", false);
    }

    public synchronized TransactionMatchPointConfig enableSpringAutoDiscovery(long transientTierId)
            throws ServerException
    {
        return setTransactionAutoDiscovery(transientTierId, "SPRING_BEAN", true);
    }

    public synchronized TransactionMatchPointConfig disableSpringAutoDiscovery(long transientTierId)
            throws ServerException
    {
        return setTransactionAutoDiscovery(transientTierId, "SPRING_BEAN", false);
    }

    /**
     * The create-custom-rule methods for POJO, JMS, servlet, Struts, web service, Spring and EJB
     * all run the same code. The method name sets no entry point kind on the definition, so
     * whatever kind the caller's definition already holds is what gets created.
     */
    public synchronized CustomMatchPointDefinition createCustomPOJOMatchRule(long transientTierId,
            CustomMatchPointDefinition definition) throws ServerException
    {
        // The definition is stamped with the tier and the app agent type before it is sent; the
        // result is the object entryMatchPointConfigManager returns.
        return entryMatchPointConfigManager.createCustomMatchPointDefinition(setEntityAndAgentType(transientTierId,
                definition));
    }

    public synchronized CustomMatchPointDefinition createCustomJMSMatchRule(long transientTierId,
            CustomMatchPointDefinition definition) throws ServerException
    {
        return entryMatchPointConfigManager.createCustomMatchPointDefinition(setEntityAndAgentType(transientTierId,
                definition));
    }

    public synchronized CustomMatchPointDefinition createCustomServletMatchRule(long transientTierId,
            CustomMatchPointDefinition definition) throws ServerException
    {
        return entryMatchPointConfigManager.createCustomMatchPointDefinition(setEntityAndAgentType(transientTierId,
                definition));
    }

    /**
     * Only the definition's id is used, so a definition with just its id filled in is enough; a
     * null definition throws a NullPointerException before any call is made.
     */
    public synchronized void deleteCustomMatchRule(CustomMatchPointDefinition definition) throws ServerException
    {
        // The manager's delete method takes an array of ids, so the single id is wrapped in a
        // one-element array.
        long[] id = { definition.getId() };
        entryMatchPointConfigManager.deleteCustomMatchPointDefinitionById(id);
    }

    /**
     * Looks up custom rules by the session's application component id rather than by a tier id
     * argument, and always for the app agent type.
     */
    public synchronized CustomMatchPointDefinition[] getCustomMatchPointDefinitionsForSession(
            final TransientDiscoverySession session) throws ServerException
    {
        // A null session throws a NullPointerException here, before any request goes through the
        // manager.
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT,
                session.getApplicationComponentIdForConfig());
        // The true flag is passed through unchanged, and the array is returned as the manager
        // gives it, with no filtering by entry point kind.
        CustomMatchPointDefinition[] defs = entryMatchPointConfigManager.getCustomMatchPointDefinitions(
                new HierarchicalConfigKey(entityDefinition, AgentType.APP_AGENT), true);
        return defs;
    }

    /**
     * Finds the tier's servlet match point config, replaces its discovery settings with a fresh
     * config that holds only the given naming and an enabled flag, then saves it.
     */
    public synchronized TransactionMatchPointConfig createCustomServletNaming(long transientTierId,
            DiscoveryNamingConfig configuration) throws ServerException, IllegalArgumentException
    {
        // A new discovery config is built rather than editing the existing one, so any other
        // discovery settings on the servlet config are dropped when it is replaced.
        MatchPointDiscoveryConfig discoveryConfig = new MatchPointDiscoveryConfig();
        // Fetches only the app agent configs; if none of them has the "SERVLET" type, the loop
        // falls through to the exception.
        TransactionMatchPointConfig[] configs = getTransactionMatchPointConfig(transientTierId, AgentType.APP_AGENT);
        for (TransactionMatchPointConfig config : configs)
        {
            // Matching is an exact, case-sensitive string comparison, and only the first servlet
            // config found is updated, because the method returns inside the loop.
            if (config.getEntryPointTypeString().equals("SERVLET"))
            {
                discoveryConfig.setNamingConfig(configuration);
                // Discovery is forced on whenever custom naming is set, so this call also turns
                // servlet auto-discovery back on if it was off.
                discoveryConfig.setEnabled(true);
                config.setDiscoveryConfig(discoveryConfig);
                // This update is the only write the method makes; its result is returned as is.
                return entryMatchPointConfigManager.updateTransactionMatchPointConfig(config);

            }
        }
        // Reached when no config has the "SERVLET" type, including when the array is empty;
        // nothing has been changed at that point.
        throw new IllegalArgumentException("Could not find a corresponding Transaction Match Point Configuration");
    }

    public synchronized CustomMatchPointDefinition createCustomStrutsMatchRule(long transientTierId,
            CustomMatchPointDefinition definition) throws ServerException
    {
        return entryMatchPointConfigManager.createCustomMatchPointDefinition(setEntityAndAgentType(transientTierId,
                definition));
    }

    public synchronized CustomMatchPointDefinition createCustomWebServiceMatchRule(long transientTierId,
            CustomMatchPointDefinition definition) throws ServerException
    {
        return entryMatchPointConfigManager.createCustomMatchPointDefinition(setEntityAndAgentType(transientTierId,
                definition));
    }

    public synchronized CustomMatchPointDefinition createCustomSpringMatchRule(long transientTierId,
            CustomMatchPointDefinition definition) throws ServerException
    {
        return entryMatchPointConfigManager.createCustomMatchPointDefinition(setEntityAndAgentType(transientTierId,
                definition));
    }

    public synchronized CustomMatchPointDefinition createCustomEjbMatchRule(long transientTierId,
            CustomMatchPointDefinition definition) throws ServerException
    {
        return entryMatchPointConfigManager.createCustomMatchPointDefinition(setEntityAndAgentType(transientTierId,
                definition));
    }

    /**
     * Each exclude-rule method passes its entry point string and the app agent type to the
     * parent's createExcludeRule; for example createEjbExcludeRule(7, rule) becomes
     * createExcludeRule(7, "EJB", rule, AgentType.APP_AGENT).
     */
    public synchronized TransactionMatchPointConfig createWebServiceExcludeRule(long transientTierId,
            ExcludeRule excludeRule) throws ServerException
    {
        return createExcludeRule(transientTierId, "WEB_SERVICE", excludeRule, AgentType.APP_AGENT);
    }

    public synchronized TransactionMatchPointConfig createSpringExcludeRule(long transientTierId,
            ExcludeRule excludeRule) throws ServerException
    {
        return createExcludeRule(transientTierId, "SPRING_BEAN", excludeRule, AgentType.APP_AGENT);
    }

    public synchronized TransactionMatchPointConfig createEjbExcludeRule(long transientTierId,
            ExcludeRule excludeRule) throws ServerException
    {
        return createExcludeRule(transientTierId, "EJB", excludeRule, AgentType.APP_AGENT);
    }

    public synchronized TransactionMatchPointConfig createStrutsExcludeRule(long transientTierId,
            ExcludeRule excludeRule) throws ServerException
    {
        return createExcludeRule(transientTierId, "STRUTS_ACTION", excludeRule, AgentType.APP_AGENT);
    }

    public synchronized TransactionMatchPointConfig createServletExcludeRule(long transientTierId,
            ExcludeRule excludeRule) throws ServerException
    {
        return createExcludeRule(transientTierId, "SERVLET", excludeRule, AgentType.APP_AGENT);
    }

    public synchronized TransactionMatchPointConfig createPojoExcludeRule(long transientTierId, ExcludeRule excludeRule)
            throws ServerException
    {
        return createExcludeRule(transientTierId, "POJO", excludeRule, AgentType.APP_AGENT);
    }

    public synchronized TransactionMatchPointConfig createJMSExcludeRule(long transientTierId, ExcludeRule excludeRule)
            throws ServerException
    {
        return createExcludeRule(transientTierId, "JMS", excludeRule, AgentType.APP_AGENT);
    }

    /**
     * Servlet filter detection is toggled through its own parent method rather than through an
     * entry point string, with true here and false in the disable call below.
     */
    public synchronized TransactionMatchPointConfig enableServletFilterMonitoring(long transientTierId)
            throws ServerException
    {
        return toggleServletFilterDetection(transientTierId, true, AgentType.APP_AGENT);
    }

    public synchronized TransactionMatchPointConfig disableServletFilterMonitoring(long transientTierId)
            throws ServerException
    {
        return toggleServletFilterDetection(transientTierId, false, AgentType.APP_AGENT);
    }

    /**
     * Removes a custom rule on the tier by name; the boolean comes straight from the parent.
     */
    public synchronized boolean deleteJavaCustomMatchRule(long transientTierId, String customRuleName)
            throws ServerException
    {
        return deleteCustomMatchRule(transientTierId, customRuleName, AgentType.APP_AGENT);
    }

    /**
     * Disables the named rule instead of deleting it, and returns the definition the parent
     * reports.
     */
    public synchronized CustomMatchPointDefinition disableJavaCustomMatchRule(long transientTierId,
            String customRuleName) throws ServerException
    {
        return disableCustomMatchRule(transientTierId, customRuleName, AgentType.APP_AGENT);
    }

    /**
     * Fills in the app agent type for the parent's four-argument setTransactionMonitoring;
     * three-argument calls from the wrappers above land here.
     */
    private TransactionMatchPointConfig setTransactionMonitoring(long transientTierId, String entryPointType,
            boolean enable) throws ServerException
    {
        return setTransactionMonitoring(transientTierId, entryPointType, enable, AgentType.APP_AGENT);
    }

    /**
     * Follows the same pattern for auto-discovery, forwarding to the parent's
     * setTransactionMonitoringAutoDiscovery.
     */
    private TransactionMatchPointConfig setTransactionAutoDiscovery(long transientTierId, String entryPointType,
            boolean enable) throws ServerException
    {
        return setTransactionMonitoringAutoDiscovery(transientTierId, entryPointType, enable, AgentType.APP_AGENT);
    }

    /**
     * Changes the caller's definition in place and returns that same object, so the caller sees
     * the tier and agent type set even if the later create call fails.
     */
    private CustomMatchPointDefinition setEntityAndAgentType(long transientTierId,
            CustomMatchPointDefinition definition) throws ServerException
    {
        // Any entity already attached to the definition is overwritten with the tier, given as an
        // application component with the tier id.
        definition.setAttachedEntity(new EntityDefinition(EntityType.APPLICATION_COMPONENT, transientTierId));
        // Any agent type the caller set is replaced in the same way.
        definition.setAgentType(AgentType.APP_AGENT);
        return definition;
    }
}
