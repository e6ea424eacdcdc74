/*
 * A stateless session bean that stores entry match point configuration as a hierarchy: one global
 * entry config per attached entity and agent type, with transaction match point configs and custom
 * match point definitions as its two kinds of sub config. Calls about tiers with negative ids, or
 * sub configs with negative ids, go to transactionDiscoveryManager. Other calls check the
 * CONFIG_TRANSACTION_DETECTION permission and then use the inherited hierarchical persistor
 * methods. New applications get default configs through onCreate, while batch import builds the
 * same defaults into a data wrapper without persisting them. Deleting custom match point
 * definitions also deletes the business transactions bound to them, and enable or background
 * changes bump the global config's change timestamp.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.DefaultTransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.constants.SimplifiedAgentType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.EntryMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ExcludeRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MatchPointDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IEntryMatchPointConfigManager;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.agent.event.ITransactionDiscoveryManagerInternal;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.EntryMatchPointConfigDataWrapper;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AHierarchicalConfigEntity;
import com.fenvetra.ee.controller.entity.ASubHierarchicalConfigEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.CustomMatchPointDefinitionEntity;
import com.fenvetra.ee.controller.entity.EntryMatchPointConfigEntity;
import com.fenvetra.ee.controller.entity.TransactionMatchPointConfigEntity;
import com.fenvetra.ee.transactiondefinition.config.BTRuleConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * The annotations pair each entity class with its DTO class: one global pair and two sub config
 * pairs, on the application and application component levels. The class arguments used in the
 * persistor calls below are drawn from these same pairs.
 */
@Hierarchy({EntityType.APPLICATION, EntityType.APPLICATION_COMPONENT})
@HierarchicalConfig(globalConfig = @GlobalConfig(
        entity = EntryMatchPointConfigEntity.class, dto = EntryMatchPointConfig.class), subConfig = {
        @SubConfig(entity = TransactionMatchPointConfigEntity.class, dto = TransactionMatchPointConfig.class),
        @SubConfig(entity = CustomMatchPointDefinitionEntity.class, dto = CustomMatchPointDefinition.class) })
@Stateless
@Local({
        // Both the public interface and the internal one are exposed locally, so callers in the
        // container may reach this bean through either view.
        IEntryMatchPointConfigManager.class,
        IEntryMatchPointConfigManagerInternal.class
})
@Interceptors(GuiceInterceptor.class)
public class EntryMatchPointConfigManagerBean extends AHierarchicalConfigObjectPersistorBean implements IEntryMatchPointConfigManagerInternal {

    // Logger for the agent configuration category, tagged with the agent configuration marker. It
    // is shared by all instances and is used only by the match rule comparison helper near the
    // end.
    private static final Logger LOGGER = RepetitiveMessageLogManager.getLogger(
            "com.appdynamics.AGENT.AGENT_CONFIGURATION", 100, 10000L, new Marker[]{Markers.AGENT_CONFIGURATION});

    // JPQL that finds every business transaction whose match point has the given id. It is used
    // both to delete and to re-flag the transactions bound to a custom match point definition.
    private static final String FIND_BT_BY_MATCH_POINT_ID =
            "select e from BusinessTransactionEntity e where e.matchPoint.id = :matchPointId";

    // Deletes business transactions in bulk by id when the custom match point definitions they
    // hang off are deleted.
    @Inject
    private BtService btService;

    // Receives every call about transient discovery configs: tiers with negative ids, or sub
    // configs with negative ids.
    @EJB
    private ITransactionDiscoveryManagerInternal transactionDiscoveryManager;

    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;


    /**
     * Creates the default entry, transaction and custom match point configurations
     * for a newly created application.
     *
     * @param object an application; any other object is rejected
     */
    @Override
    public void onCreate(APersistentObject object) throws ServerException {

        if (object instanceof Application) {
            // The defaults attach at the application level, keyed by the new application's id.
            EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, object.getId());
            createDefaultConfigurationInternal(entityDefinition);
        } else {
            throw new IllegalStateException();
        }
    }

    // Runs in a REQUIRED transaction, so the global configs and both kinds of sub config are
    // created in the caller's transaction or in a new one. First every app agent type gets its
    // global config and transaction match point defaults; after that, POJO custom definitions are
    // added for APP_AGENT only.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void createDefaultConfigurationInternal(EntityDefinition entityDefinition) throws ServerException {

        // The helper creates each agent type's global config inside its loop, before the single
        // call that creates all the transaction sub configs.
        createDefaultTransactionMatchPointConfigurationOfAgentTypes(entityDefinition, SimplifiedAgentType.getAppAgentTypes());

        // create the default custom match point definitions only for the app agent.
        if (SimplifiedAgentType.getAppAgentTypes().contains(AgentType.APP_AGENT))
            createDefaultCustomMatchPointConfigForAppAgent(entityDefinition, false);
    }

    // Loops over the agent types, persisting each global entry config and gathering that type's
    // default transaction configs, each stamped with its agent type and entity. All sub configs of
    // all types are then persisted in one call at the end.
    private void createDefaultTransactionMatchPointConfigurationOfAgentTypes(EntityDefinition entityDefinition,
                                                                             List<AgentType> agentTypes) throws ServerException {
        Map<AgentType, List<TransactionMatchPointConfig>> subConfigs = new HashMap<AgentType, List<TransactionMatchPointConfig>>();

        for (AgentType agentType : agentTypes) {
            createDefaultEntryMatchPointConfigOfAgentType(entityDefinition, agentType, false);

            List<TransactionMatchPointConfig> subConfig = new ArrayList<TransactionMatchPointConfig>();
            // Each agent type gets a map entry, an empty list when the provider returns null, so
            // every type in the input reaches createSubHierarchicalConfigs.
            subConfigs.put(agentType, subConfig);

            List<TransactionMatchPointConfig> defaultTransactionMatchPointConfigs = DefaultTransactionMatchPointConfig
                    .getDefaultTransactionMatchPointConfigs(agentType, entityDefinition);
            if (defaultTransactionMatchPointConfigs != null) {
                for (TransactionMatchPointConfig config : defaultTransactionMatchPointConfigs) {
                    // Defaults are stamped here so every persisted sub config carries the agent
                    // type and entity it is filed under in the map.
                    config.setAgentType(agentType);
                    config.setAttachedEntity(entityDefinition);
                    subConfig.add(config);
                }
            }
        }
        createSubHierarchicalConfigs(TransactionMatchPointConfigEntity.class, subConfigs, entityDefinition, true);
    }

    // Builds the global entry config keyed by (entity, agent type) with override set. It is
    // persisted only outside batch import, but it is returned either way so batch import can key
    // it and put it in the wrapper.
    private EntryMatchPointConfig createDefaultEntryMatchPointConfigOfAgentType(EntityDefinition attachedEntity,
                                                                                AgentType agentType, boolean isBatchImport) throws ServerException {
        HierarchicalConfigKey configKey = new HierarchicalConfigKey(attachedEntity, agentType);

        EntryMatchPointConfig globalConfig = new EntryMatchPointConfig();
        globalConfig.setHierarchicalConfigKey(configKey);
        // the default entry match point config is always in effect
        globalConfig.setOverride(true);

        // In batch import nothing is written here; the caller collects the unsaved DTO instead.
        if (!isBatchImport) {
            super.createGlobalHierarchicalConfig(globalConfig, false);
        }

        return globalConfig;
    }

    /**
     * Retrieve default transaction match point configuration of all agent types. It's used by batch
     * import.
     */
    private Map<AgentType, List<TransactionMatchPointConfig>> createDefaultTransactionMatchPointConfigOfAgentTypes(
            EntityDefinition attachedEntity, List<AgentType> agentTypes) throws ServerException {
        // Unlike the persisting path, an agent type whose provider returns null gets no map entry
        // here, and the configs are returned as the provider built them, without setting the agent
        // type or entity on them.
        Map<AgentType, List<TransactionMatchPointConfig>> agentSubConfigs = new HashMap<AgentType, List<TransactionMatchPointConfig>>();

        for (AgentType agentType : agentTypes) {
            HierarchicalConfigKey configKey = new HierarchicalConfigKey(attachedEntity, agentType);
            List<TransactionMatchPointConfig> defaultConfigs = DefaultTransactionMatchPointConfig
                    .getDefaultTransactionMatchPointConfigs(agentType, configKey.getAttachedEntity());
            if (defaultConfigs != null) {
                agentSubConfigs.put(agentType, defaultConfigs);
            }
        }

        return agentSubConfigs;
    }

    /**
     * Creates the default custom match point definitions for the app agent. In batch import they
     * are only returned, not persisted.
     */
    private Collection<CustomMatchPointDefinition> createDefaultCustomMatchPointConfigForAppAgent(
            EntityDefinition attachedEntity, boolean isBatchImport) throws ServerException {
        Collection<CustomMatchPointDefinition> subConfigs = new HashSet<CustomMatchPointDefinition>();
        Map<AgentType, List<CustomMatchPointDefinition>> agentSubConfigs = new HashMap<AgentType, List<CustomMatchPointDefinition>>();

        // load the default POJO configurations.
        subConfigs = DefaultTransactionMatchPointConfig.getDefaultPOJORules();
        // The same objects go into the map and are returned, so stamping them once here covers
        // both the persisted and the batch import uses.
        for (CustomMatchPointDefinition config : subConfigs) {
            config.setAttachedEntity(attachedEntity);
            config.setAgentType(AgentType.APP_AGENT);
        }
        // createSubHierarchicalConfigs takes per-agent lists, so the set is copied into a list
        // under APP_AGENT, the only agent type these POJO rules get.
        agentSubConfigs.put(AgentType.APP_AGENT, new ArrayList<CustomMatchPointDefinition>(subConfigs));

        if (!isBatchImport) {
            // The last argument is false here, while the transaction sub config call passes true.
            createSubHierarchicalConfigs(CustomMatchPointDefinitionEntity.class, agentSubConfigs, attachedEntity, false);
        }

        return subConfigs;
    }

    // Runs with SUPPORTS and writes nothing. It fills the wrapper's three maps with unsaved
    // default DTOs keyed by string. Entry configs are skipped when their key is already in
    // uniqueConstraintKeys; transaction and custom defaults are not checked against that set.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void getDefaultConfigurationOfAgentTypeForBatchImport(EntityDefinition attachedEntity,
                                                                 Set<String> uniqueConstraintKeys, EntryMatchPointConfigDataWrapper wrapper) throws ServerException {
        // get default entry match point configuration.
        for (AgentType agentType : SimplifiedAgentType.getAppAgentTypes()) {

            // create entry match point config.
            EntryMatchPointConfig entryMatchPointConfig = createDefaultEntryMatchPointConfigOfAgentType(
                    attachedEntity, agentType, true);

            // Key is entity type name, then entity id, then agent type name; for example
            // APPLICATION, id 7 and APP_AGENT give "APPLICATION7APP_AGENT".
            StringBuffer uniqueConstraintKey = new StringBuffer();
            uniqueConstraintKey.append(entryMatchPointConfig.getAttachedEntity().getEntityType().name())
                    .append(entryMatchPointConfig.getAttachedEntity().getEntityId()).append(agentType.name());

            // An entry config whose key is already in the given set is left out of the wrapper, so
            // the defaults add only what that set lacks.
            if (uniqueConstraintKeys.contains(uniqueConstraintKey.toString())) {
                continue;
            }

            wrapper.getEntryMatchPointConfigMap().put(uniqueConstraintKey.toString(), entryMatchPointConfig);
        }

        // get default transaction match point configuration.
        Map<AgentType, List<TransactionMatchPointConfig>> agentToSubConfig = createDefaultTransactionMatchPointConfigOfAgentTypes(
                attachedEntity, SimplifiedAgentType.getAppAgentTypes());

        // Only agent types that had defaults appear as keys, because the helper skips types whose
        // provider returns null.
        for (AgentType agentType : agentToSubConfig.keySet())
            for (TransactionMatchPointConfig config : agentToSubConfig.get(agentType)) {

                StringBuffer uniqueConstraintKey = new StringBuffer();
                // Same prefix as the entry key with the config name appended, such as
                // "APPLICATION7APP_AGENT" plus the name. A later config with an equal key replaces
                // an earlier one in the map.
                uniqueConstraintKey.append(config.getAttachedEntity().getEntityType().name())
                        .append(config.getAttachedEntity().getEntityId())
                        .append(config.getAgentType().name() + config.getName());

                wrapper.getMapForTransactionMatchPointDef().put(uniqueConstraintKey.toString(), config);
            }

        // Passing true returns the stamped POJO defaults without persisting them.
        for (CustomMatchPointDefinition customDefinition : createDefaultCustomMatchPointConfigForAppAgent(
                attachedEntity, true)) {

            StringBuffer uniqueConstraintKey = new StringBuffer();
            uniqueConstraintKey.append(customDefinition.getAttachedEntity().getEntityType().name())
                    .append(customDefinition.getAttachedEntity().getEntityId())
                    .append(customDefinition.getAgentType().name() + customDefinition.getName());

            // Keyed like the transaction defaults: entity type, entity id, agent type name and
            // definition name.
            wrapper.getMapForCustomMatchPointDef().put(uniqueConstraintKey.toString(), customDefinition);

        }

    }

    // Bumps the change timestamp of the entry config that applies to the tier. An unknown
    // component, where the key lookup returns null, is ignored with no error.
    @Override
    public void updateEntryMatchPointConfigTimestampForComponent(long componentId) throws ServerException {
        HierarchicalConfigKey key = getHierarchicalConfigKeyByComponentId(componentId);

        if (key == null) {
            return;
        }

        EntryMatchPointConfigEntity config = getEntryMatchPointConfigurationEntity(key, true);
        config.updateConfigChangeTimestamp();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public TransactionMatchPointConfig updateTransactionMatchPointConfig(TransactionMatchPointConfig config)
            throws ServerException {

        // Transient tiers bypass the permission check and persistence here; the discovery manager
        // handles the whole update.
        if (this.isTransientBTDiscoveryConfig(config.getAttachedEntity())) {
            return this.transactionDiscoveryManager.updateTransactionMatchPointConfig(config);
        }

        checkPermission(config.getAttachedEntity(), PermissionAction.CONFIG_TRANSACTION_DETECTION, true);

        // The final false argument is the same flag passed by every create, update and copy call
        // in this bean.
        TransactionMatchPointConfig updatedTransaction = updateSubHierarchicalConfig(
                TransactionMatchPointConfigEntity.class, config, false);

        MatchPointDiscoveryConfig discoveryConfig = config.getDiscoveryConfig();

        // When the caller sent no discovery config or no excludes, the returned DTO gets an empty
        // excludes array, so callers see an empty array rather than null.
        if (discoveryConfig == null || discoveryConfig.getExcludes() == null) {
            updatedTransaction.getDiscoveryConfig().setExcludes(new ExcludeRule[0]);
        }

        return updatedTransaction;
    }

    @Override
    protected void deleteSubHierarchicalEntities(Class subConfigEntityCls, List<Long> ids) throws ServerException {
        // Only custom match point definitions have business transactions bound to them through the
        // match point id. Transaction match point sub configs fall straight through to the
        // inherited delete.
        if (subConfigEntityCls == CustomMatchPointDefinitionEntity.class) {
            List<BusinessTransactionEntity> btsToRemove = new ArrayList<BusinessTransactionEntity>();

            for (Long id : ids) {
                // Gathers the bound transactions of every id first, then deletes them in one
                // service call, before the definitions themselves are removed by super.
                btsToRemove.addAll(getBTsOfMatchPoint(id));
            }
            // Skips the service call when no transaction is bound, for example when ids is empty.
            if (btsToRemove.size() > 0) {
                btService.deleteBusinessTransactionObjects(AEntity.getIds(btsToRemove));
            }
        }
        super.deleteSubHierarchicalEntities(subConfigEntityCls, ids);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TransactionMatchPointConfig[] getTransactionMatchPointConfigs(HierarchicalConfigKey key, boolean safe)
            throws ServerException {
        // Transient tiers are answered by the discovery manager; others are read through the
        // hierarchy with the third filter flag set to true, unlike the Internal variant below.
        if (this.isTransientBTDiscoveryConfig(key.getAttachedEntity())) {
            return this.transactionDiscoveryManager.getTransactionMatchPointConfigs(key, safe);
        }

        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(safe,
                TransactionMatchPointConfig.class, true);
        return (TransactionMatchPointConfig[]) safeGetGlobalAndSubConfigurationsAt(key, filter, TransactionMatchPointConfig.class);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TransactionMatchPointConfig[] getTransactionMatchPointConfigsInternal(HierarchicalConfigKey key, boolean safe)
            throws ServerException {
        // Same read as getTransactionMatchPointConfigs, but with no transient routing and with the
        // third filter flag set to false.
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(safe,
                TransactionMatchPointConfig.class, false);
        return (TransactionMatchPointConfig[]) safeGetGlobalAndSubConfigurationsAt(key, filter, TransactionMatchPointConfig.class);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EntryMatchPointConfig getEntryMatchPointConfiguration(HierarchicalConfigKey key, boolean safe)
            throws ServerException {
        // Same routing as the transaction getter. With a null sub config class in the filter, only
        // the global entry config is asked for.
        if (this.isTransientBTDiscoveryConfig(key.getAttachedEntity())) {
            return this.transactionDiscoveryManager.getEntryMatchPointConfiguration(key, safe);
        }

        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(safe, null,
                true);
        APersistentObject[] entryMatchPointConfigArray = safeGetGlobalAndSubConfigurationsAt(key, filter,
                EntryMatchPointConfig.class);

        // No config at or above the key yields null; otherwise the first element of the result is
        // the answer.
        if (entryMatchPointConfigArray.length == 0)
            return null;

        return (EntryMatchPointConfig) entryMatchPointConfigArray[0];
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void copyEntryMatchPointConfiguration(HierarchicalConfigKey srcKey, HierarchicalConfigKey destKey)
            throws ServerException {
        // The destination key decides the routing, because that is where the copy is written.
        if (this.isTransientBTDiscoveryConfig(destKey.getAttachedEntity())) {
            this.transactionDiscoveryManager.copyEntryMatchPointConfiguration(srcKey, destKey);
            return;
        }

        // Permission is checked on the destination entity only; the source is read without a check
        // here.
        checkPermission(destKey.getAttachedEntity(), PermissionAction.CONFIG_TRANSACTION_DETECTION, true);
        // The global config is copied first, then the transaction match point sub configs. Custom
        // match point definitions are not copied by this method.
        copyGlobalConfiguration(srcKey, destKey, false);
        copySubConfiguration(TransactionMatchPointConfigEntity.class, srcKey, destKey, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected void setCustomPropertiesOnSubConfigAfterCopy(APersistentObject srcObj, APersistentObject destObj) {
        // Hook run by the inherited copy logic. For custom definitions it records the source id to
        // destination id mapping in CopyHelper; other sub config types need nothing.
        if (srcObj instanceof CustomMatchPointDefinition) {
            CopyHelper.registerCopy(CustomMatchPointDefinition.class, srcObj.getId(), destObj.getId());
        }
    }

    @Override
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> ids) throws ServerException {

        Collection<AgentType> agentTypes = new ArrayList<AgentType>();
        agentTypes.add(AgentType.APP_AGENT);
        agentTypes.add(AgentType.DOT_NET_APP_AGENT);

        // Only classes that map to a known entity type may be deleted. Any other class throws
        // IllegalOperationException before anything is removed.
        EntityType entityType = classToEntityType(objectClass);

        if (entityType == null) {
            throw new IllegalOperationException("Class to be deleted is not" + "supported");
        }
        // Removes every agent type's config attached to the given entities of this class.
        deleteConfigOfAllAgentTypesOfAttachedEntities(objectClass, ids);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TransactionMatchPointConfig getTransactionMatchPointConfigById(long id)
            throws ObjectNotFoundException {

        // Negative ids belong to transient discovery configs and are served by the discovery
        // manager.
        if (id < 0)
            return this.transactionDiscoveryManager.getTransactionMatchPointConfigById(id);

        // The false flag lets the lookup return null for an unknown id, which the next check turns
        // into a null result.
        ASubHierarchicalConfigEntity subConfigEntity = getSubConfigEntityById(TransactionMatchPointConfig.class, id,
                false);

        if (subConfigEntity == null)
            return null;

        return (TransactionMatchPointConfig) subConfigEntity.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TransactionMatchPointConfig getTransactionMatchPointConfigByName(HierarchicalConfigKey key,
                                                                            String name) throws ServerException {
        // A plain delegation; unlike the custom definition lookup by name, there is no rule
        // parsing.
        TransactionMatchPointConfig dto = (TransactionMatchPointConfig) this.getSubConfigByName(key,
                name, TransactionMatchPointConfig.class);
        return dto;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void overrideEntryMatchPointConfigurations(HierarchicalConfigKey key)
            throws ServerException {
        // Permission is checked on the entity whose configs are pushed down before the children
        // are overridden.
        checkPermission(key.getAttachedEntity(), PermissionAction.CONFIG_TRANSACTION_DETECTION, true);
        overrideChildrenConfigurations(key);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EntryMatchPointConfig[] getAllSummaryEntryMatchConfigurationsUnderApplication(long applicationId)
            throws ServerException {
        // Returns the global entry configs of the application and the entities below it, as the
        // inherited method finds them.
        return (EntryMatchPointConfig[]) super.getAllGlobalConfigurations(new EntityDefinition(EntityType.APPLICATION, applicationId));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void enableTransactionMatchPointConfig(boolean enable, long transactionId)
            throws ServerException {
        // Only an id is given, so the entity is loaded first to find its key. The permission check
        // needs the attached entity from that key.
        TransactionMatchPointConfigEntity entity = (TransactionMatchPointConfigEntity) getSubConfigEntityById(
                TransactionMatchPointConfig.class, transactionId, true);
        HierarchicalConfigKey key = entity.getHierarchicalConfigKey().toDTO();
        checkPermission(key.getAttachedEntity(), PermissionAction.CONFIG_TRANSACTION_DETECTION, true);

        entity.setEnabled(enable);
        // The global config owning this sub config gets a new change timestamp, so readers can see
        // that the configuration changed.
        getGlobalConfigEntityByKey(key, true).updateConfigChangeTimestamp();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void enableMatchPointDiscoveryConfig(boolean enable, long transactionId)
            throws ServerException {

        // Same steps as enableTransactionMatchPointConfig, but this one toggles the discovery
        // config flag.
        TransactionMatchPointConfigEntity entity = (TransactionMatchPointConfigEntity) getSubConfigEntityById(
                TransactionMatchPointConfig.class, transactionId, true);
        HierarchicalConfigKey key = entity.getHierarchicalConfigKey().toDTO();
        checkPermission(key.getAttachedEntity(), PermissionAction.CONFIG_TRANSACTION_DETECTION, true);

        try {
            entity.setEnableDiscoveryConfig(enable);
        } catch (IllegalArgumentException e) {
            // A rejection from the entity setter becomes IllegalOperationException, keeping the
            // message and the cause.
            throw new IllegalOperationException(e.getMessage(), e);
        }
        getGlobalConfigEntityByKey(key, true).updateConfigChangeTimestamp();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteEntryMatchPointConfig(HierarchicalConfigKey key) throws ServerException {
        checkPermission(key.getAttachedEntity(), PermissionAction.CONFIG_TRANSACTION_DETECTION, true);
        // The root config may not be deleted, and this check runs before any delete.
        validateNotRoot(key);
        // Deletes the global config of a single agent type on a single entity, both taken from the
        // key.
        deleteGlobalHierarchicalConfig(key.getAttachedEntity().getEntityType(), Collections.singleton(key
                .getAgentType()), Collections.singleton(key.getAttachedEntity().getEntityId()));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomMatchPointDefinition[] getCustomMatchPointDefinitions(HierarchicalConfigKey key, boolean safe)
            throws ServerException {
        if (this.isTransientBTDiscoveryConfig(key.getAttachedEntity())) {
            return this.transactionDiscoveryManager.getCustomMatchPointDefinitions(key, safe);
        }

        // The safe flag is passed as both the first and the third filter argument here.
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(safe,
                CustomMatchPointDefinition.class, safe);
        CustomMatchPointDefinition[] defs = (CustomMatchPointDefinition[]) safeGetGlobalAndSubConfigurationsAt(key, filter,
                CustomMatchPointDefinition.class);

        return defs;
    }

    // Parses each definition's XML rule string into a match point rule object and sets it on that
    // same definition.
    private void setMatchPointRuleOnDefinitions(CustomMatchPointDefinition... definitions) {
        for (CustomMatchPointDefinition entryPoint : definitions) {
            entryPoint.setMatchPointRule(BTRuleConverter.readFromXMLString(entryPoint, entryPoint.getMatchRuleString()));
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomMatchPointDefinition getCustomMatchPointDefinitionById(long id) throws ObjectNotFoundException {

        // Negative ids go to the discovery manager; others are looked up with the null-on-missing
        // flag.
        if (id < 0)
            return this.transactionDiscoveryManager.getCustomMatchPointDefinitionById(id);

        ASubHierarchicalConfigEntity subConfigEntity = getSubConfigEntityById(CustomMatchPointDefinition.class, id,
                false);
        if (subConfigEntity == null)
            return null;

        return (CustomMatchPointDefinition) subConfigEntity.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CustomMatchPointDefinition updateCustomMatchPointDefinition(CustomMatchPointDefinition config)
            throws ServerException {

        if (this.isTransientBTDiscoveryConfig(config.getAttachedEntity()))
            return this.transactionDiscoveryManager.updateCustomMatchPointDefinition(config);

        checkPermission(config.getAttachedEntity(), PermissionAction.CONFIG_TRANSACTION_DETECTION, true);
        CustomMatchPointDefinition updatedTransaction = updateSubHierarchicalConfig(
                CustomMatchPointDefinitionEntity.class, config, false);

        // The returned DTO is given the caller's rule object, so the result carries the same
        // parsed rule that was sent in.
        updatedTransaction.setMatchPointRule(config.getMatchPointRule());

        return updatedTransaction;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteAllCustomMatchPointDefinitions(HierarchicalConfigKey configKey, boolean checkAncestors)
            throws ServerException {
        // checkAncestors is passed as the safe flag of the getter. A null or empty result deletes
        // nothing.
        CustomMatchPointDefinition[] defs = getCustomMatchPointDefinitions(configKey, checkAncestors);
        if (null != defs && defs.length > 0) {
            long[] idsToDelete = new long[defs.length];
            for (int i = 0; i < defs.length; i++) {
                idsToDelete[i] = defs[i].getId();
            }
            // Deleting through the by-id method means each id gets its own transient routing and
            // permission check.
            deleteCustomMatchPointDefinitionById(idsToDelete);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteCustomMatchPointDefinitionById(long[] ids) throws ServerException {
        for (long id : ids) {

            // A negative id is handed to the discovery manager, and the loop goes on with the next
            // id.
            if (id < 0) {
                this.transactionDiscoveryManager.deleteCustomMatchPointDefinitionById(id);
                continue;
            }
            // The entity is loaded so the permission check can use the entity its key is attached
            // to.
            ASubHierarchicalConfigEntity<?> entity = getSubConfigEntityById(CustomMatchPointDefinition.class, id, true);

            checkPermission(entity.getHierarchicalConfigKey().toDTO().getAttachedEntity(),
                    PermissionAction.CONFIG_TRANSACTION_DETECTION, true);

            deleteSubHierarchicalConfig(CustomMatchPointDefinition.class, id);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CustomMatchPointDefinition createCustomMatchPointDefinition(CustomMatchPointDefinition dto)
            throws SecurityException, ServerException {

        // Transient tiers are created by the discovery manager without the permission check below.
        if (this.isTransientBTDiscoveryConfig(dto.getAttachedEntity()))
            return this.transactionDiscoveryManager.createCustomMatchPointDefinition(dto);

        checkPermission(dto.getAttachedEntity(), PermissionAction.CONFIG_TRANSACTION_DETECTION, true);
        return createSubHierarchicalConfig(CustomMatchPointDefinitionEntity.class, dto, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public EntryMatchPointConfig createEntryMatchPointConfiguration(EntryMatchPointConfig dto)
            throws ServerException {
        // Creation of a global entry config is not routed for transient tiers, unlike the getters
        // above.
        checkPermission(dto.getAttachedEntity(), PermissionAction.CONFIG_TRANSACTION_DETECTION, true);
        return createGlobalHierarchicalConfig(dto, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public EntryMatchPointConfig updateEntryMatchPointConfiguration(EntryMatchPointConfig dto)
            throws ServerException {
        checkPermission(dto.getAttachedEntity(), PermissionAction.CONFIG_TRANSACTION_DETECTION, true);
        return updateGlobalHierarchicalConfig(dto, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void markCustomMatchPointDefinitionsAsBackground(boolean background, long... ids) throws ServerException {
        // A null array is a no-op, and so is an empty one, since the loop then never runs.
        if (ids == null) {
            return;
        }

        for (long id : ids) {
            CustomMatchPointDefinitionEntity entity = (CustomMatchPointDefinitionEntity) getSubConfigEntityById(
                    CustomMatchPointDefinition.class, id, true);

            HierarchicalConfigKey key = entity.getHierarchicalConfigKey().toDTO();
            // Permission is checked for every id, even when the flag is already at the requested
            // value.
            checkPermission(key.getAttachedEntity(), PermissionAction.CONFIG_TRANSACTION_DETECTION, true);

            // Only a real change writes anything. For example, marking an already-background
            // definition as background leaves the timestamp and its transactions untouched.
            if (entity.isBackground() != background) {
                entity.setBackground(background);
                getGlobalConfigEntityByKey(key, true).updateConfigChangeTimestamp();

                // propagate the background status to all BusinessTransactions configured with this match point.
                for (BusinessTransactionEntity bt : getBTsOfMatchPoint(id))
                    bt.setBackground(background);
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomMatchPointDefinition getCustomMatchPointDefinitionByName(HierarchicalConfigKey key, String name)
            throws ServerException {

        CustomMatchPointDefinition dto = (CustomMatchPointDefinition) getSubConfigByName(key, name,
                CustomMatchPointDefinition.class);

        // A missing definition returns null before any rule parsing is tried.
        if (dto == null) {
            return null;
        }

        setMatchPointRuleOnDefinitions(dto);

        return dto;
    }

    // Runs the business-transaction-by-match-point query in this bean's entity manager and returns
    // an empty list when nothing is bound.
    private List<BusinessTransactionEntity> getBTsOfMatchPoint(long matchPointId) {
        EntityManager entityManager = getEntityManager();
        Query query = entityManager.createQuery(FIND_BT_BY_MATCH_POINT_ID);
        query.setParameter("matchPointId", matchPointId);

        @SuppressWarnings("unchecked")
        List<BusinessTransactionEntity> bts = query.getResultList();
        return bts;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomMatchPointDefinition[] getCustomMatchPointDefinitionEntitiesByComponentId(Long componentId)
            throws ServerException {
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(true,
                CustomMatchPointDefinition.class, true);

        // The key comes from the component id; an unknown component gives an empty array rather
        // than null.
        HierarchicalConfigKey key = getHierarchicalConfigKeyByComponentId(componentId);

        if (key == null) {
            return new CustomMatchPointDefinition[0];
        }
        CustomMatchPointDefinition[] dtos = (CustomMatchPointDefinition[]) safeGetGlobalAndSubConfigurationsAt(key, filter,
                CustomMatchPointDefinition.class);

        return dtos;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EntryMatchPointConfigEntity getEntryMatchPointConfigurationEntity(
            HierarchicalConfigKey key, boolean safe) throws ServerException {
        // Asks for the global entry config entity only, since the sub config class is null. The
        // result map is keyed by DTO class.
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(safe,
                null, true);
        Map<Class, List<AHierarchicalConfigEntity>> entityMap = safeGetGlobalAndSubConfigurationEntitiesAt(key, filter,
                false);

        List<AHierarchicalConfigEntity> list = entityMap.get(EntryMatchPointConfig.class);

        // An empty list for the entry config class gives null; otherwise the first entity is
        // returned.
        if (list.isEmpty()) {
            return null;
        }

        return (EntryMatchPointConfigEntity) list.get(0);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EntryMatchPointConfig[] getEntryMatchPointConfigsByEntityDef(EntityDefinition entityDef) {
        // Returns the global entry configs of exactly this entity definition, as the inherited
        // lookup finds them.
        return (EntryMatchPointConfig[]) getGlobalConfigsByEntityDef(entityDef);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public TransactionMatchPointConfig createTransactionMatchPointConfiguration(
            TransactionMatchPointConfig dto) throws ServerException {
        // Transaction match point creation is not routed for transient tiers, unlike
        // updateTransactionMatchPointConfig.
        checkPermission(dto.getAttachedEntity(), PermissionAction.CONFIG_TRANSACTION_DETECTION, true);
        return createSubHierarchicalConfig(TransactionMatchPointConfigEntity.class, dto, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EntryMatchPointConfig getEntryMatchPointConfigurationInternal(HierarchicalConfigKey key, boolean safe)
            throws ServerException {
        // Same as getEntryMatchPointConfiguration, but with no transient routing and with the
        // third filter flag set to false.
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(safe,
                null, false);
        APersistentObject[] entryMatchPointConfigArray = safeGetGlobalAndSubConfigurationsAt(key, filter,
                EntryMatchPointConfig.class);

        if (entryMatchPointConfigArray.length == 0)
            return null;

        return (EntryMatchPointConfig) entryMatchPointConfigArray[0];
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteEntryMatchPointConfig(long id) throws ServerException {
        // The entity is loaded by id to find the key used for the permission and root checks.
        EntryMatchPointConfigEntity entity = (EntryMatchPointConfigEntity) getGlobalConfigEntityById(
                EntryMatchPointConfig.class, id, true);
        HierarchicalConfigKey key = entity.getHierarchicalConfigKey().toDTO();
        checkPermission(key.getAttachedEntity(), PermissionAction.CONFIG_TRANSACTION_DETECTION, true);
        validateNotRoot(key);
        // Unlike the key-based overload, this deletes only the config with this id, passed as a
        // singleton list.
        deleteGlobalHierarchicalConfigEntities(key.getAttachedEntity().getEntityType(),
                Collections.singleton(key.getAgentType()), Collections
                .singleton(key.getAttachedEntity().getEntityId()), Collections.singletonList(id));
    }

    // Static, so it is shared by every bean instance; volatile, so a value assigned by one thread
    // is seen by the others. It starts as null.
    private static volatile LoadingCache<Long, CustomMatchPointDefinition> customMatchPointCache = null;

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomMatchPointDefinition[] getCustomMatchPointDefinitionEntitiesByComponentIdInternal(
            Long id) throws ServerException {

        // Same as the public component lookup, but with the third filter flag set to false.
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(true,
                CustomMatchPointDefinition.class, false);

        HierarchicalConfigKey key = getHierarchicalConfigKeyByComponentId(id);

        if (key == null) {
            return new CustomMatchPointDefinition[0];
        }
        CustomMatchPointDefinition[] dtos = (CustomMatchPointDefinition[]) safeGetGlobalAndSubConfigurationsAt(key, filter,
                CustomMatchPointDefinition.class);

        return dtos;
    }

    // Builds log text holding the id, the version and the definition's own toString.
    private String customMatchPointDefinitionAsString(CustomMatchPointDefinition definition) {

        return "id " + definition.getId() +
                ", version " + definition.getVersion() +
                ", " + definition.toString();
    }

    // Compares only the match rule strings. A mismatch is logged as an error and not thrown, so
    // the caller goes on either way.
    private void validateMatchPointRule(CustomMatchPointDefinition expected, CustomMatchPointDefinition actual) {

        // The debug text is built only when debug is enabled, which avoids the string work
        // otherwise.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(Markers.AGENT_CONFIGURATION,
                    "Comparting custom_match_point_definition. Expected: " + customMatchPointDefinitionAsString(expected) + ", Actual: " + customMatchPointDefinitionAsString(actual)
            );
        }

        if (!expected.getMatchRuleString().equals(actual.getMatchRuleString())) {
            LOGGER.error(Markers.AGENT_CONFIGURATION,
                    "Cached custom_match_point_definition doesn't match DB value. Expected: "
                            + customMatchPointDefinitionAsString(expected) + ", Actual: " + customMatchPointDefinitionAsString(actual)
            );
        }
    }

    // transient discovery configs are attached to tiers with negative ids
    private boolean isTransientBTDiscoveryConfig(EntityDefinition entityDefinition) {
        // Both conditions are needed: tier id -3 gives true, tier id 3 gives false, and an
        // APPLICATION with a negative id also gives false.
        return entityDefinition.getEntityType() == EntityType.APPLICATION_COMPONENT &&
                entityDefinition.getEntityId() < 0;

    }
}
