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
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ExcludeRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IEntryMatchPointConfigManager;

import org.apache.commons.lang.ArrayUtils;

/**
 * Definition of base meta manager functionality and base API entry points no matter appserver types
 */
public class TransientTxnDetectionConfigManager extends ControllerManager
{
    private static final String ENABLE_SERVLET_FILTER = "enable-servlet-filter";
    /**
     * This initializer runs after the superclass constructor returns and before the assignments in
     * the constructor body, so getEntryMatchPointConfigManager() can use whatever state
     * super(controllerClient) sets up.
     */
    protected final IEntryMatchPointConfigManager entryMatchPointConfigManager = getEntryMatchPointConfigManager();
    protected final ApplicationManager applicationManager;
    protected final ApplicationComponentManager applicationComponentManager;

    public TransientTxnDetectionConfigManager()
    {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public TransientTxnDetectionConfigManager(ControllerClient controllerClient)
    {
        super(controllerClient);

        this.applicationManager    = new ApplicationManager(controllerClient);
        this.applicationComponentManager    = new ApplicationComponentManager(controllerClient);
    }

    /**
     * Enables or disables monitoring of transactions of this entry point type. Enabling turns on entry point
     * detection only; disabling turns off both entry point detection and auto discovery
     * 
     * @param transientTierId tier id 
     * @param entryPointType transaction type, e.g. EJB, etc.
     * @param enable       enable or disable monitoring
     * @param agentType    agent type for which to create rule
     * 
     * @return the updated configuration, or null
     * @throws ServerException if the REST layer couldn't complete the request. See error
     *                         message for further details
     */
    protected TransactionMatchPointConfig setTransactionMonitoring(long transientTierId, String entryPointType, boolean enable, AgentType agentType)
        throws ServerException
    {
    	// Enabling sets only the entry point flag, while disabling clears both flags. So enabling
    	// after a disable leaves auto discovery off until setTransactionMonitoringAutoDiscovery
    	// turns it back on.
    	if (enable) {
    		//When setting monitoring as enabled, enable the entry point detection 
    		return modifyTransactionDetection(transientTierId, entryPointType, enable, agentType, true, false);
    	} else {
    		//When disabling monitoring, disable both entry point detection and auto discovery
    		return modifyTransactionDetection(transientTierId, entryPointType, enable, agentType, true, true);
    	}
    }
    /**
     * Enables or disables entry point detection of transactions of this entry point type
     * 
     * @param applicationName application name
     * @param tierName tier name 
     * @param entryPointType transaction type, e.g. EJB, etc.
     * @param enable       enable or disable monitoring
     * @param agentType    agent type for which to create rule
     * 
     * @return the updated configuration, or null
     * @throws ServerException if the REST layer couldn't complete the request. See error
     *                         message for further details
     */
    protected TransactionMatchPointConfig setTransactionMonitoring(String applicationName, String tierName, String entryPointType, boolean enable, AgentType agentType)
        throws ServerException
    {
        // Unlike the tier-id overload, this one changes only entry point detection, even when
        // disabling, and never touches auto discovery.
        return modifyTransactionDetection(applicationName, tierName, entryPointType, enable, agentType, true, false);
    }
    /**
     * Enables or disables auto-discovery for this entry point type 
     * 
     * @param transientTierId tier id 
     * @param entryPointType transaction type, e.g. EJB, etc.
     * @param enable       enable or disable
     * @param agentType    agent type for which to create rule
     * 
     * @return the updated configuration, or null
     * @throws ServerException if the REST layer couldn't complete the request. See error
     *                         message for further details
     */
    protected TransactionMatchPointConfig setTransactionMonitoringAutoDiscovery(long transientTierId, String entryPointType, boolean enable, AgentType agentType)
        throws ServerException
    {
        return modifyTransactionDetection(transientTierId, entryPointType, enable, agentType, false, true);
    }
    /**
     * Enables or disables auto-discovery for this entry point type 
     * 
     * @param applicationName application name
     * @param tierName tier name 
     * @param entryPointType transaction type, e.g. EJB, etc.
     * @param enable       enable or disable
     * @param agentType    agent type for which to create rule
     * 
     * @return the updated configuration, or null
     * @throws ServerException if the REST layer couldn't complete the request. See error
     *                         message for further details
     */
    protected TransactionMatchPointConfig setTransactionMonitoringAutoDiscovery(String applicationName, String tierName, String entryPointType, boolean enable, AgentType agentType)
        throws ServerException
    {
        return modifyTransactionDetection(applicationName, tierName, entryPointType, enable, agentType, false, true);
    }
    
    /**
     * Gets the configuration for the entry point type given and applies a transformation to the result, then posts it back. 
     * @param transientTierId tier id
     * @param entryPointType transaction type, e.g. EJB, etc.
     * @param agentType agent type of the configuration
     * @param modificationFunction transformation applied to the matching configuration
     * @return the updated configuration, or null if no configuration matches the entry point type
     * @throws ServerException if the REST layer couldn't complete the request
     */
    public final TransactionMatchPointConfig modifyTransactionDetection(long transientTierId, String entryPointType, AgentType agentType, Function<TransactionMatchPointConfig, Object> modificationFunction) throws ServerException {
    	TransactionMatchPointConfig[] configs = getTransactionMatchPointConfig(transientTierId, agentType);
        return applyTransactionConfigModification(configs, entryPointType, modificationFunction);
    }
    /**
     * Gets the configuration for the entry point type given and applies a transformation to the result, then posts it back. 
     * @param applicationName application name
     * @param tierName tier name
     * @param entryPointType transaction type, e.g. EJB, etc.
     * @param agentType agent type of the configuration
     * @param modificationFunction transformation applied to the matching configuration
     * @return the updated configuration, or null if no configuration matches the entry point type
     * @throws ServerException if the REST layer couldn't complete the request
     */
    private final TransactionMatchPointConfig modifyTransactionDetection(String applicationName, String tierName, String entryPointType, AgentType agentType, Function<TransactionMatchPointConfig, Object> modificationFunction) throws ServerException {
        TransactionMatchPointConfig[] configs = getTransactionMatchPointConfig(applicationName, tierName, agentType);
        return applyTransactionConfigModification(configs, entryPointType, modificationFunction);
    }
    private final TransactionMatchPointConfig applyTransactionConfigModification(TransactionMatchPointConfig[] configs, String entryPointType, Function<TransactionMatchPointConfig, Object> modificationFunction) throws ServerException {
    	// Only the first config whose type matches exactly, with case, is changed and posted. If
    	// nothing matches, no update is sent and null is returned.
    	for (TransactionMatchPointConfig config : configs) {
            if (config.getEntryPointTypeString().equals(entryPointType)) {
            	// The function mutates the config in place and its return value is ignored. The
            	// same object is then sent to the update call.
            	modificationFunction.apply(config);
            	return entryMatchPointConfigManager.updateTransactionMatchPointConfig(config);
            }
        }
    	return null;
    }
    /**
     * Toggles the transaction detection and auto discovery configuration for the entry point type given
     *
     * @param transientTierId tier id
     * @param entryPointType transaction type, e.g. EJB, etc.
     * @param enable       enable or disable detection and discovery
     * @param agentType    agent type for which to create rule
     * @param modifyEntryPointDetection should modify the entry point detection setting
     * @param modifyAutodiscovery should modify the auto discovery setting
     *
     * @return the updated configuration, or null
     * @throws ServerException if the REST layer couldn't complete the request. See error
     *                         message for further details
     */
    private final TransactionMatchPointConfig modifyTransactionDetection(long transientTierId, String entryPointType, boolean enable, AgentType agentType, boolean modifyEntryPointDetection, boolean modifyAutodiscovery) throws ServerException {
    	
    	// The anonymous Function reads enable and the two modify flags from the enclosing call, so
    	// those parameters must stay effectively final.
    	return modifyTransactionDetection(transientTierId, entryPointType, agentType, new Function<TransactionMatchPointConfig, Object>() {
			@Override
			public Object apply(TransactionMatchPointConfig transactionMatchPointConfig) {
				if (modifyEntryPointDetection) {
					transactionMatchPointConfig.setEnabled(enable);
				}
				if (modifyAutodiscovery) {
					// This expects every matching config to carry a discovery config. A null one
					// would throw NullPointerException here.
					transactionMatchPointConfig.getDiscoveryConfig().setEnabled(enable);
				}
				return null;
			}
		});
    }
    /**
     * Toggles the transaction detection and auto discovery configuration for the entry point type given
     * 
     * @param applicationName application name
     * @param tierName tier name
     * @param entryPointType transaction type, e.g. EJB, etc.
     * @param enable       enable or disable detection and discovery
     * @param agentType    agent type for which to create rule
     * @param modifyEntryPointDetection should modify the entry point detection setting
     * @param modifyAutodiscovery should modify the auto discovery setting
     * 
     * @return the updated configuration, or null
     * @throws ServerException if the REST layer couldn't complete the request. See error
     *                         message for further details
     */
    private final TransactionMatchPointConfig modifyTransactionDetection(String applicationName, String tierName, String entryPointType, boolean enable, AgentType agentType, boolean modifyEntryPointDetection, boolean modifyAutodiscovery) throws ServerException {

    	// This has the same body as the tier-id variant, but the tier is resolved from the
    	// application and tier names first.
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
     * Creates a custom match rule to monitor transactions for the given entry point type
     * 
     * @param customMatchPointDefinition complete definition of a custom rule
     * 
     * @return the created rule configuration represented by an Architecture Console object, or null
     * @throws RuntimeException if the REST layer couldn't complete the request
     */
    public final CustomMatchPointDefinition createCustomMatchRule(CustomMatchPointDefinition customMatchPointDefinition)
    {
    	try {
    		return entryMatchPointConfigManager.createCustomMatchPointDefinition(customMatchPointDefinition);
    	} catch(ServerException e) {
    		// The checked ServerException is wrapped so this public method declares no checked
    		// exception. The message uses the definition's name, so customMatchPointDefinition
    		// must not be null.
    		throw new RuntimeException("Unable to create custom bt for: " + customMatchPointDefinition.getName(), e);
    	}
    }

    /**
     * Creates an exclude rule  to prevent tomcat binaries from creating business transactions for example
     * Exclusions are possible only for entry points that have auto discoverable transactions
     * 
     * @param transientTierId tier id 
     * @param entryPointType transaction type, e.g. EJB, etc.
     * @param excludeRule - type of filter and what to exclude
     * @param agentType - what agent type is this for
     * 
     * @return the updated configuration, or null
     * @throws ServerException if the REST layer couldn't complete the request. See error
     *                         message for further details
     */
    public final TransactionMatchPointConfig createExcludeRule(long transientTierId, String entryPointType, ExcludeRule     excludeRule,    AgentType agentType)
        throws ServerException
    {
    	
        TransactionMatchPointConfig[] configs = getTransactionMatchPointConfig(transientTierId, agentType);

        TransactionMatchPointConfig transactionMatchPointConfig = null;
        // Only the first config with a matching entry point type gets the new exclude rule.
        for (TransactionMatchPointConfig config : configs) {
            if (config.getEntryPointTypeString().equals(entryPointType))
            {
                transactionMatchPointConfig = config;

                ExcludeRule[] existingExcludes = transactionMatchPointConfig.getDiscoveryConfig().getExcludes();
                // A new array is built, and the existing rules stay in their original order with
                // the new one last. No duplicate check is done, so adding the same rule twice
                // stores it twice.
                ExcludeRule[] newExcludeRules   = appendExcludeRuleToExistingRules(existingExcludes, excludeRule);
                // The new array must be set back because appendExcludeRuleToExistingRules never
                // writes into the array it was given.
                transactionMatchPointConfig.getDiscoveryConfig().setExcludes(newExcludeRules);
                break;
            }
        }
        
        return entryMatchPointConfigManager.updateTransactionMatchPointConfig(transactionMatchPointConfig);
    }

    /**
     * generic call that gives a partial config for the tier given
     * @param applicationName application name
     * @param tierName tier name
     * @param agentType agent type of the configuration
     * @return the transaction match point configurations of the tier
     */
    protected final TransactionMatchPointConfig[] getTransactionMatchPointConfig(String applicationName, String tierName, AgentType agentType)
        throws ServerException
    {
    	// The tier is looked up by name inside this application, so tier names are resolved per
    	// application.
    	long applicationId = applicationManager.getApplicationByName(applicationName).getId();
        // This local variable is the IApplicationComponentManager from getAppComponentManager()
        // and hides the applicationComponentManager field for the rest of the method.
        IApplicationComponentManager applicationComponentManager = getAppComponentManager();
        final ApplicationComponent component = applicationComponentManager.getApplicationComponentByName(applicationId, tierName);
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT, component.getId());
        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, agentType);

        // get the config
        TransactionMatchPointConfig[] configs =
                entryMatchPointConfigManager.getTransactionMatchPointConfigs(key, false);

        return configs;
    }

    /**
     * This takes the tier id as given and does no name lookups, so the id must belong to an
     * APPLICATION_COMPONENT.
     */
    protected final TransactionMatchPointConfig[] getTransactionMatchPointConfig(long transientTierId, AgentType agentType)
        throws ServerException
    {
    	EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT, transientTierId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, agentType);

        // get the config
        TransactionMatchPointConfig[] configs =
                entryMatchPointConfigManager.getTransactionMatchPointConfigs(key, false);

        return configs;
    }

    /**
     * Enables or disables servlet filter detection in the SERVLET naming configuration
     * 
     * @param transientTierId tier id 
     * @param enable       true for enable - false for disable
     * @param agentType    agent type of the configuration
     * 
     * @return updated TransactionMatchPointConfig
     * @throws ServerException if the REST layer couldn't complete the request. See error
     *                         message for further details
     */
    protected TransactionMatchPointConfig toggleServletFilterDetection(long transientTierId, boolean enable, AgentType agentType) throws ServerException {
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT, transientTierId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, agentType);

        // get the config
        TransactionMatchPointConfig[] configs =
                entryMatchPointConfigManager.getTransactionMatchPointConfigs(key, false);

        TransactionMatchPointConfig transactionMatchPointConfig = null;
        for (TransactionMatchPointConfig config : configs) {
            // The servlet filter flag lives only in the naming config of the entry point type
            // named exactly "SERVLET".
            if (config.getEntryPointTypeString().equals("SERVLET"))
            {
                transactionMatchPointConfig = config;
                DiscoveryNamingConfig namingConfig = transactionMatchPointConfig.getDiscoveryConfig().getNamingConfig();
                boolean propertyObtained = false;
                // An existing property is updated in place rather than appended, so the naming
                // config never gets a second entry with the same name.
                for(NameValuePair nameValuePair : namingConfig.getProperties()) {
                    if(nameValuePair.getName().equals(ENABLE_SERVLET_FILTER))
                    {
                        // String.valueOf turns the flag into "true" or "false".
                        nameValuePair.setValue(String.valueOf(enable));
                        propertyObtained = true;
                        break;
                    }
                }
                if(!propertyObtained) {
                    // ArrayUtils.add returns a new array one element longer, so it must be set
                    // back on the naming config. The cast is needed because this commons-lang
                    // method is declared to return Object[].
                    namingConfig.setProperties((NameValuePair[]) ArrayUtils.add(namingConfig.getProperties(), new NameValuePair(ENABLE_SERVLET_FILTER, String.valueOf(enable))));
                }
                // The naming config object was already changed in place. This call attaches it to
                // the discovery config again before the update.
                transactionMatchPointConfig.getDiscoveryConfig().setNamingConfig(namingConfig);
                break;
            }
        }

        return entryMatchPointConfigManager.updateTransactionMatchPointConfig(transactionMatchPointConfig);
    }

    /**
     * Deletes a custom match rule to monitor transactions for the given entry point type
     * 
     * @param transientTierId tier id 
     * @param customRuleName name of custom rule to delete
     * @param agentType    agent type of the rule
     * 
     * @return true if the rule was found and deleted
     * @throws ServerException if the REST layer couldn't complete the request. See error
     *                         message for further details
     */
    protected boolean deleteCustomMatchRule(long transientTierId, String customRuleName, AgentType agentType) throws ServerException {
    	EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT, transientTierId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, agentType);
        CustomMatchPointDefinition[] definitions = entryMatchPointConfigManager.getCustomMatchPointDefinitions(key, false);
        // -1 means "not found" because no real definition id is negative here, and the check below
        // relies on that.
        long definitionId = -1;
        // Names are compared exactly, and only the first definition with the name is deleted. Any
        // later definitions with the same name stay.
        for (CustomMatchPointDefinition definition : definitions) {
            if (definition.getName().equals(customRuleName))
            {
            	definitionId = definition.getId();
            	break;
            }
        }
        if (definitionId >= 0) {
        	// The delete call takes an array of ids, so the single id is wrapped in a one-element
        	// array.
        	entryMatchPointConfigManager.deleteCustomMatchPointDefinitionById(new long[] {definitionId});
        	return true;
        }

        return false;
    }

    /**
     * Disables a custom match rule to monitor transactions for the given entry point type
     * 
     * @param transientTierId tier id 
     * @param customRuleName name of custom rule to disable
     * @param agentType    agent type of the rule
     * 
     * @return updated CustomMatchPointDefinition, or null if no rule was found
     * @throws ServerException if the REST layer couldn't complete the request. See error
     *                         message for further details
     */
    protected CustomMatchPointDefinition disableCustomMatchRule(long transientTierId, String customRuleName, AgentType agentType) throws ServerException {
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT, transientTierId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, agentType);

        // get the definitions
        CustomMatchPointDefinition[] definitions =
                entryMatchPointConfigManager.getCustomMatchPointDefinitions(key, false);

        CustomMatchPointDefinition definitionFound = null;
        for (CustomMatchPointDefinition definition : definitions) {
            // Only the first definition with this exact name is disabled. Nothing else in the
            // definition changes.
            if (definition.getName().equals(customRuleName))
            {
                // disable it
                definition.getMatchPointRule().setEnabled(false);
                definitionFound = definition;
                break;
            }
        }
        // When no definition matches, no update is sent and null tells the caller nothing was
        // found.
        if (definitionFound!=null) {
        	return entryMatchPointConfigManager.updateCustomMatchPointDefinition(definitionFound);
        }
        
        return null;
    }

    /**
     * Copy (merge) the application configuration to tier
     * 
     * @param applicationName application name to copy from
     * @param tierName name of tier to copy config to
     * @param agentType    agent type of the configuration
     * 
     * @return true once the configuration is copied
     * @throws ServerException if the REST layer couldn't complete the request. See error
     *                         message for further details
     */
    public final boolean copyAppConfigToTier(String applicationName, String tierName, AgentType agentType) throws ServerException {
    	// The source key is the application level and the destination is the named tier in that
    	// application, both for the same agent type.
    	long applicationId = applicationManager.getApplicationByName(applicationName).getId();
        EntityDefinition srcEntity = new EntityDefinition(EntityType.APPLICATION, applicationId);
        HierarchicalConfigKey srcKey = new HierarchicalConfigKey(srcEntity, agentType);

        IApplicationComponentManager applicationComponentManager = getAppComponentManager();
        // The tier name is resolved within the source application, so the copy always stays inside
        // one application.
        EntityDefinition destEntity = new EntityDefinition(EntityType.APPLICATION_COMPONENT, applicationComponentManager.getApplicationComponentByName(applicationId, tierName).getId());
        HierarchicalConfigKey destKey = new HierarchicalConfigKey(destEntity, agentType);

        entryMatchPointConfigManager.copyEntryMatchPointConfiguration(srcKey, destKey);
        // A failed copy shows up only as a ServerException.
        return true;
    }

    /**
     * Utility method for appending a single exclude rule to an array of exclude rules
     * @param originalExcludes existing rules, may be null
     * @param ruleToAdd rule to append
     * @return a new array with the rule appended
     */
    private ExcludeRule[] appendExcludeRuleToExistingRules(ExcludeRule[] originalExcludes, ExcludeRule ruleToAdd) {
        // A null array and an empty array are handled the same way and both give a one-element
        // array holding ruleToAdd.
        if (originalExcludes!=null && originalExcludes.length>0) {
            int index = 0;
            // The result is one slot longer than the input. For example, with 2 existing rules it
            // has length 3, the old rules go in slots 0 and 1, and ruleToAdd goes in slot 2.
            ExcludeRule[] tempArray = new ExcludeRule[originalExcludes.length+1];
            for (ExcludeRule arrayElement : originalExcludes) {
                tempArray[index++] = arrayElement;
            }
            tempArray[index] = ruleToAdd; // append at end
            return tempArray;
        }
        else
            return new ExcludeRule[] {ruleToAdd};
    }
}
