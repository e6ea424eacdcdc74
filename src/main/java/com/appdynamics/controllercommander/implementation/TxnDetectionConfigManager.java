/*
 * Reads and rewrites the controller's entry-point (transaction detection) settings for an
 * application or one of its tiers, along with custom match rules and exclude rules. Most writes
 * follow one path: turn the application name, and optionally the tier name, into an id, wrap it in
 * an EntityDefinition and a HierarchicalConfigKey with the agent type, and fetch the
 * TransactionMatchPointConfig array. The code then picks the entry whose type string equals the
 * requested one, changes it in memory and sends it back through updateTransactionMatchPointConfig.
 * The on/off toggles pass a Guava Function through the modifyTransactionDetection overloads into
 * applyTransactionConfigModification, which does the match-and-save step. The service references
 * are created in the constructor and reused by every call.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.google.common.base.Function;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.EntryMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ExcludeRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IEntryMatchPointConfigManager;

import org.apache.commons.lang.ArrayUtils;

import java.util.Arrays;

public class TxnDetectionConfigManager extends ControllerManager {

    /**
     * Key of the naming-config property that toggleServletFilterDetection sets or adds. It is
     * matched with a case-sensitive equals.
     */
    private static final String ENABLE_SERVLET_FILTER = "enable-servlet-filter";

    /**
     * Taken from the base class once in the constructor. Every fetch, update, create, copy and
     * delete in this class goes through this one reference.
     */
    protected final IEntryMatchPointConfigManager entryMatchPointConfigManager;
    /**
     * Turns application names into ids. Some methods use getApplicationId and others use
     * getApplicationByName(...).getId().
     */
    protected final ApplicationManager applicationManager;
    protected final ApplicationComponentManager applicationComponentManager;

    public TxnDetectionConfigManager() {
        // Delegates to the client constructor with the shared default client.
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public TxnDetectionConfigManager(ControllerClient controllerClient) {
        super(controllerClient);
        entryMatchPointConfigManager = getEntryMatchPointConfigManager();
        applicationManager = new ApplicationManager(controllerClient);
        applicationComponentManager = new ApplicationComponentManager(controllerClient);
    }

    //enabling turns on entry point detection only; disabling turns off both
    //entry point detection and auto-discovery

    protected TransactionMatchPointConfig setTransactionMonitoring(final String applicationName, String entryPointType,
                                                                   final boolean enable, AgentType agentType)
            throws ServerException {

        // The flag pairs differ on purpose. Enabling passes (true, false), so only the entry-point
        // flag changes. Disabling passes (true, true), so the discovery config's flag is also set
        // to false.
        if (enable) {
            return modifyTransactionDetection(applicationName, entryPointType, enable, agentType, true, false);
        } else {
            return modifyTransactionDetection(applicationName, entryPointType, enable, agentType, true, true);
        }
    }

    //turns entry point detection on or off for the tier

    protected TransactionMatchPointConfig setTransactionMonitoring(final String applicationName, final String tierName,
                                                                   String entryPointType, final boolean enable, AgentType agentType)
            throws ServerException {

        // Unlike the application-level overload, this always leaves the discovery config as it is,
        // whether enabling or disabling.
        return modifyTransactionDetection(applicationName, tierName, entryPointType, enable, agentType, true, false);
    }

    //turns discovery config for automatic detection on or off

    protected TransactionMatchPointConfig setTransactionMonitoringAutoDiscovery(String applicationName,
                                                                                String entryPointType, final boolean enable, AgentType agentType)
            throws ServerException {

        // Passes (false, true): only the discovery config's enabled flag takes 'enable', and the
        // entry-point flag keeps its stored value.
        return modifyTransactionDetection(applicationName, entryPointType, enable, agentType, false, true);
    }

    //turns discovery config for automatic detection on or off

    protected TransactionMatchPointConfig setTransactionMonitoringAutoDiscovery(String applicationName, String tierName,
                                                                                String entryPointType, final boolean enable, AgentType agentType)
            throws ServerException {

        // Same flags as the application-level auto-discovery overload, but the configs are fetched
        // with the tier's key.
        return modifyTransactionDetection(applicationName, tierName, entryPointType, enable, agentType, false, true);
    }

    public final TransactionMatchPointConfig modifyTransactionDetection(final String applicationName, String entryPointType,
                                                                        final AgentType agentType,
                                                                        Function<TransactionMatchPointConfig, Object> modificationFunction) throws ServerException {

        // The key is scoped to the whole application for this agent type.
        TransactionMatchPointConfig[] configs = getTransactionMatchPointConfig(applicationName, agentType);

        // Returns null when no fetched config has this entry point type.
        return applyTransactionConfigModification(configs, entryPointType, modificationFunction);
    }

    public final TransactionMatchPointConfig modifyTransactionDetection(String applicationName, String tierName,
                                                                        String entryPointType, AgentType agentType,
                                                                        Function<TransactionMatchPointConfig, Object> modificationFunction) throws ServerException {

        // The key is scoped to one tier of the application, so only that tier's configs are
        // searched and changed.
        TransactionMatchPointConfig[] configs = getTransactionMatchPointConfig(applicationName, tierName, agentType);

        return applyTransactionConfigModification(configs, entryPointType, modificationFunction);
    }

    /**
     * Only the first config whose type string equals entryPointType is changed and saved. The
     * function runs on the in-memory object before the update call, and its return value is
     * ignored. For example, with configs of types A, B and C and a request for B, the second
     * config is changed and sent, and C is never looked at. An empty array, or no match, gives
     * null without any server call.
     */
    public final TransactionMatchPointConfig applyTransactionConfigModification(TransactionMatchPointConfig[] configs,
                                                                                String entryPointType, Function<TransactionMatchPointConfig, Object> modificationFunction) throws ServerException {
        for (TransactionMatchPointConfig config : configs) {
            // The comparison is case-sensitive. A config whose type string is null would make this
            // call throw NullPointerException.
            if (config.getEntryPointTypeString().equals(entryPointType)) {
                modificationFunction.apply(config);
                // Saving inside the loop and returning at once means a later config with the same
                // type string is left untouched.
                return entryMatchPointConfigManager.updateTransactionMatchPointConfig(config);
            }
        }
        return null;
    }

    //if modifyEntryPointDetection is true, you are turning Entry Point detection on or off based on 'enable' param
    //if modifyAutodiscovery is true, then you are turning Auto Discovery on or off based on 'enable' param

    public final TransactionMatchPointConfig modifyTransactionDetection(final String applicationName,
                                                                        final String entryPointType, final boolean enable,
                                                                        final AgentType agentType, final boolean modifyEntryPointDetection,
                                                                        final boolean modifyAutodiscovery) throws ServerException {

        // The anonymous Function reads the captured parameters, which is why they are declared
        // final. Each flag decides whether its switch takes 'enable'. For example, enable=false
        // with both flags true sets both to false. Both flags false still re-saves the matched
        // config unchanged.
        return modifyTransactionDetection(applicationName, entryPointType, agentType, new Function<TransactionMatchPointConfig, Object>() {
            @Override
            public Object apply(TransactionMatchPointConfig transactionMatchPointConfig) {
                if (modifyEntryPointDetection) {
                    transactionMatchPointConfig.setEnabled(enable);
                }
                if (modifyAutodiscovery) {
                    // Changes the discovery config object held inside the fetched config, so the
                    // change goes out in the same update.
                    transactionMatchPointConfig.getDiscoveryConfig().setEnabled(enable);
                }
                return null;
            }
        });
    }

    //if modifyEntryPointDetection is true, you are turning Entry Point detection on or off based on 'enable' param
    //if modifyAutodiscovery is true, then you are turning Auto Discovery on or off based on 'enable' param

    public final TransactionMatchPointConfig modifyTransactionDetection(String applicationName, String tierName,
                                                                        final String entryPointType, final boolean enable ,final AgentType agentType, final boolean modifyEntryPointDetection,
                                                                        final boolean modifyAutodiscovery) throws ServerException {

        // Same logic as the application-level version, but the fetch uses the tier-scoped key.
        return modifyTransactionDetection(applicationName, tierName, entryPointType, agentType, new Function<TransactionMatchPointConfig, Object>() {
            @Override
            public Object apply(TransactionMatchPointConfig transactionMatchPointConfig) {
                if (modifyEntryPointDetection) {
                    transactionMatchPointConfig.setEnabled(enable);
                }
                if (modifyAutodiscovery) {
                    transactionMatchPointConfig.getDiscoveryConfig().setEnabled(enable);
                }
                return null;
            }
        });
    }

    /**
     * Sends the definition exactly as given, with no agent type or attached entity added, unlike
     * createCustomRule. A ServerException becomes an unchecked RuntimeException that carries the
     * rule name.
     */
    public final CustomMatchPointDefinition createCustomMatchRule(final CustomMatchPointDefinition customMatchPointDefinition) {
        try {
            return entryMatchPointConfigManager.createCustomMatchPointDefinition(customMatchPointDefinition);
        } catch (ServerException e) {
            throw new RuntimeException("Unable to create custom bt for: " + customMatchPointDefinition.getName(), e);
        }
    }

    /**
     * Synchronized on this instance, so concurrent calls through the same object run their
     * read-append-write one at a time. Writers using other instances are not covered.
     */
    public final synchronized TransactionMatchPointConfig createExcludeRule(String applicationName, String entryPointType, ExcludeRule excludeRule, AgentType agentType) throws ServerException {
        TransactionMatchPointConfig[] configs = getTransactionMatchPointConfig(applicationName, agentType);

        TransactionMatchPointConfig transactionMatchPointConfig = null;

        for (final TransactionMatchPointConfig config : configs) {

            if (config.getEntryPointTypeString().equals(entryPointType)) {
                transactionMatchPointConfig = config;

                ExcludeRule[] existingExcludes = transactionMatchPointConfig.getDiscoveryConfig().getExcludes();
                // The rule is added at the end. Nothing checks for an existing rule with the same
                // name, so calling this twice adds it twice.
                ExcludeRule[] newExcludeRules = appendExcludeRuleToExistingRules(existingExcludes, excludeRule);

                transactionMatchPointConfig.getDiscoveryConfig().setExcludes(newExcludeRules);
                break;
            }
        }

        // Called after the loop in every case. When no type matched, the argument is still its
        // initial null.
        return entryMatchPointConfigManager.updateTransactionMatchPointConfig(transactionMatchPointConfig);
    }

    /**
     * Mirrors createExcludeRule but removes by name through the helper. If no rule has that name,
     * the same array is set back and the config is re-saved unchanged. Null or empty excludes
     * become null.
     */
    public final TransactionMatchPointConfig deleteExcludeRule(String applicationName, String entryPointType, ExcludeRule excludeRule, AgentType agentType) throws ServerException {
        TransactionMatchPointConfig[] configs = getTransactionMatchPointConfig(applicationName, agentType);

        TransactionMatchPointConfig transactionMatchPointConfig = null;

        for (final TransactionMatchPointConfig config : configs) {

            if (config.getEntryPointTypeString().equals(entryPointType)) {
                transactionMatchPointConfig = config;

                ExcludeRule[] existingExcludes = transactionMatchPointConfig.getDiscoveryConfig().getExcludes();
                ExcludeRule[] newExcludeRules = deleteExcludeRuleFromExistingRules(existingExcludes, excludeRule);

                transactionMatchPointConfig.getDiscoveryConfig().setExcludes(newExcludeRules);
                break;
            }
        }

        return entryMatchPointConfigManager.updateTransactionMatchPointConfig(transactionMatchPointConfig);
    }

    /**
     * Tier-level fetch. The application name gives the app id, the tier name is looked up within
     * that app, and the key is typed APPLICATION_COMPONENT with the tier's id.
     */
    protected final TransactionMatchPointConfig[] getTransactionMatchPointConfig(String applicationName, String tierName
            , AgentType agentType) throws ServerException {
        long applicationId = applicationManager.getApplicationByName(applicationName).getId();
        IApplicationComponentManager applicationComponentManager = getAppComponentManager();

        ApplicationComponent component = applicationComponentManager.getApplicationComponentByName(applicationId, tierName);

        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT, component.getId());
        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, agentType);
        TransactionMatchPointConfig[] configs = entryMatchPointConfigManager.getTransactionMatchPointConfigs(key, false);
        return configs;
    }

    /**
     * Application-level fetch. The key is typed APPLICATION with the app id.
     */
    protected final TransactionMatchPointConfig[] getTransactionMatchPointConfig(String applicationName, AgentType agentType) throws ServerException {
        long applicationId = applicationManager.getApplicationId(applicationName);

        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, applicationId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, agentType);

        return entryMatchPointConfigManager.getTransactionMatchPointConfigs(key, false);
    }

    /**
     * Finds the config whose type string is exactly "SERVLET" and sets its enable-servlet-filter
     * naming property to "true" or "false". The property is added if it is absent. For example,
     * properties [x=1] with enable true become [x=1, enable-servlet-filter=true], and a second
     * call with false only rewrites the existing value.
     */
    protected TransactionMatchPointConfig toggleServletFilterDetection(String applicationName, boolean enable, AgentType agentType) throws ServerException {
        long applicationId = applicationManager.getApplicationId(applicationName);

        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, applicationId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, agentType);

        TransactionMatchPointConfig[] configs = entryMatchPointConfigManager.getTransactionMatchPointConfigs(key, false);
        TransactionMatchPointConfig transactionMatchPointConfig = null;

        for (TransactionMatchPointConfig config : configs) {

            if (config.getEntryPointTypeString().equals("SERVLET")) {
                transactionMatchPointConfig = config;
                DiscoveryNamingConfig namingConfig = transactionMatchPointConfig.getDiscoveryConfig().getNamingConfig();
                boolean propertyObtained = false;
                for (NameValuePair nameValuePair : namingConfig.getProperties()) {
                    if (nameValuePair.getName().equals(ENABLE_SERVLET_FILTER)) {
                        // Changes the existing pair in place. The break stops the search after the
                        // first pair with that name.
                        nameValuePair.setValue(String.valueOf(enable));
                        propertyObtained = true;
                        break;
                    }
                }

                //add the property when it is not present yet
                if (!propertyObtained) {
                    // ArrayUtils.add returns a new array, one longer, with the pair at the end.
                    // The cast holds because the new array keeps the input array's component type.
                    namingConfig.setProperties((NameValuePair[]) ArrayUtils.add(namingConfig.getProperties(),
                            new NameValuePair(ENABLE_SERVLET_FILTER, String.valueOf(enable))));
                }

                // Stores back the same naming-config object that was edited above.
                transactionMatchPointConfig.getDiscoveryConfig().setNamingConfig(namingConfig);

                break; //found the servlet entry node and set it, let's return
            }
        }

        return entryMatchPointConfigManager.updateTransactionMatchPointConfig(transactionMatchPointConfig);
    }

    /**
     * Searches the application-level definitions for the first exact name match. The value -1
     * marks "not found", so only a real id (zero or more) triggers the delete. Returns true once
     * the delete call returns without an exception, and false when no name matched.
     */
    protected boolean deleteCustomMatchRule(String applicationName, String customRuleName, AgentType agentType) throws ServerException {
        long applicationId = applicationManager.getApplicationId(applicationName);

        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, applicationId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, agentType);

        CustomMatchPointDefinition[] definitions = entryMatchPointConfigManager.getCustomMatchPointDefinitions(key, false);
        long definitionId = -1L;

        for (CustomMatchPointDefinition definition : definitions) {
            if (definition.getName().equals(customRuleName)) {
                definitionId = definition.getId();
                break;
            }
        }

        if (definitionId >= 0L) {
            entryMatchPointConfigManager.deleteCustomMatchPointDefinitionById(new long[]{definitionId});
            return true;
        }

        return false;
    }

    /**
     * Sets the first definition with this exact name to disabled on its match-point rule, then
     * saves it. The definition is re-saved even if it was already disabled. Returns null when no
     * name matched.
     */
    protected CustomMatchPointDefinition disableCustomMatchRule(String applicationName, String customRuleName, AgentType agentType) throws ServerException {
        long applicationId = applicationManager.getApplicationByName(applicationName).getId();

        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, applicationId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, agentType);

        CustomMatchPointDefinition[] definitions = entryMatchPointConfigManager.getCustomMatchPointDefinitions(key, false);
        CustomMatchPointDefinition definitionFound = null;

        for (CustomMatchPointDefinition definition : definitions) {
            if (definition.getName().equals(customRuleName)) {
                definition.getMatchPointRule().setEnabled(false);
                definitionFound = definition;
                break;
            }
        }

        if (definitionFound != null) {
            return entryMatchPointConfigManager.updateCustomMatchPointDefinition(definitionFound);
        }
        return null;
    }

    /**
     * Copies the application's entry-point configuration onto the named tier of the same
     * application, for the same agent type. Returns true whenever the copy call returns; failures
     * surface as ServerException.
     */
    public final boolean copyAppConfigToTier(String applicationName, String tierName, AgentType agentType) throws ServerException {
        long applicationId = applicationManager.getApplicationByName(applicationName).getId();
        EntityDefinition srcEntity = new EntityDefinition(EntityType.APPLICATION, applicationId);
        HierarchicalConfigKey srcKey = new HierarchicalConfigKey(srcEntity, agentType);

        IApplicationComponentManager applicationComponentManager = getAppComponentManager();
        EntityDefinition destEntity = new EntityDefinition(EntityType.APPLICATION_COMPONENT
                , applicationComponentManager.getApplicationComponentByName(applicationId, tierName).getId());
        HierarchicalConfigKey destKey = new HierarchicalConfigKey(destEntity, agentType);

        entryMatchPointConfigManager.copyEntryMatchPointConfiguration(srcKey, destKey);
        return true;
    }

    /**
     * Builds a new array one longer than the input and leaves the input unchanged. For example,
     * [a, b] plus c gives [a, b, c], and a null or empty input gives [c].
     */
    private ExcludeRule[] appendExcludeRuleToExistingRules(ExcludeRule[] originalExcludes, ExcludeRule ruleToAdd) {

        if (originalExcludes == null || originalExcludes.length == 0) {
            return new ExcludeRule[]{ruleToAdd};
        } else {
            ExcludeRule[] tempArray = new ExcludeRule[originalExcludes.length + 1];
            int index = 0;
            for (ExcludeRule arrayElement : originalExcludes) {
                tempArray[index++] = arrayElement;
            }
            tempArray[index] = ruleToAdd;
            return tempArray;
        }
    }

    /**
     * Rules are matched by name, not by identity. A null or empty input returns null. If no name
     * matches, the very same array instance is returned. Otherwise a new array without every
     * rule of that name is built with order kept, so [a, b, c] minus b gives [a, c].
     */
    private ExcludeRule[] deleteExcludeRuleFromExistingRules(ExcludeRule[] originalExcludes, ExcludeRule ruleToDelete) {

        if (originalExcludes == null || originalExcludes.length == 0) {
            return null;
        } else {
            //if the rule doesn't exist return the original rules
            boolean ruleFound = false;

            for (ExcludeRule arrayElement : originalExcludes) {
                if (arrayElement.getName().equals(ruleToDelete.getName())) {
                    ruleFound = true;
                    break;
                }
            }

            if (!ruleFound) {
                return originalExcludes;
            }

            //construct the new rules, excluding the one that is to be deleted
            ExcludeRule[] tempArray = new ExcludeRule[originalExcludes.length - 1];

            if (ruleFound) {
                int index = 0;
                for (ExcludeRule arrayElement : originalExcludes) {
                    if (!arrayElement.getName().equals(ruleToDelete.getName())) {
                        tempArray[index++] = arrayElement;
                    }
                }
                // Handles names that repeat. For example, [a, b, b] minus b sizes tempArray at 2,
                // index stops at 1, and the result is trimmed to [a].
                if (index < tempArray.length) {
                    tempArray = Arrays.copyOf(tempArray, index);
                }
            }

            return tempArray;
        }
    }


    /**
     * Changes the caller's definition by setting its agent type and attaching it to the
     * application's entity, then creates it on the server. Synchronized on this instance.
     */
    public synchronized CustomMatchPointDefinition createCustomRule(String applicationName, CustomMatchPointDefinition definition, AgentType agentType) throws ServerException {
        definition.setAgentType(agentType);
        return entryMatchPointConfigManager.createCustomMatchPointDefinition(setEntityType(applicationName, definition));
    }

    /**
     * Attaches the definition to the APPLICATION entity of the named app and returns the same
     * object.
     */
    private CustomMatchPointDefinition setEntityType(String applicationName, CustomMatchPointDefinition definition) throws ServerException {
        long applicationId = applicationManager.getApplicationId(applicationName);

        definition.setAttachedEntity(new EntityDefinition(EntityType.APPLICATION, applicationId));
        return definition;
    }

    public synchronized CustomMatchPointDefinition[] fetchCustomMatchPointDefinitionArray(String applicationName) throws ServerException, IllegalArgumentException {
        // The key always uses APP_AGENT, whatever agent the rules were created for.
        long appId = applicationManager.getApplicationByName(applicationName).getId();

        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, appId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, AgentType.APP_AGENT);
        return entryMatchPointConfigManager.getCustomMatchPointDefinitions(key, false);
    }

    /**
     * Passes through to the service, synchronized on this instance.
     */
    public synchronized EntryMatchPointConfig updateEntryMatchPointConfiguration(EntryMatchPointConfig entryMatchPointConfig) throws ServerException {
        return entryMatchPointConfigManager.updateEntryMatchPointConfiguration(entryMatchPointConfig);
    }

    /**
     * Builds the key from the given entity and agent type and returns that entity's configuration.
     */
    public EntryMatchPointConfig getEntryMatchPointConfigsByEntityDef(EntityDefinition entityDefinition, AgentType agentType) throws ServerException {
        HierarchicalConfigKey hierarchicalConfigKey = new HierarchicalConfigKey(entityDefinition, agentType);
        return entryMatchPointConfigManager.getEntryMatchPointConfiguration(hierarchicalConfigKey, false);
    }
}
