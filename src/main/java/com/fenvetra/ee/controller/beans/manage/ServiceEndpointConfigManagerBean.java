/*
 * Manages service endpoint configuration stored in a two-level hierarchy of applications and
 * tiers, where each key pairs an attached entity with an agent type. Under each key sit one
 * container, persisted as the global config, and two kinds of sub configs: definitions and match
 * configs. All of them are stored through the inherited hierarchical persistor. Public methods
 * check rights first: VIEW on the owning application for reads, and CONFIG_SERVICE_ENDPOINTS on
 * the attached entity for writes. The Internal variants skip those checks for use during cache
 * refresh. A metadata cache holds per-tier definitions and match configs with timestamps, and the
 * refresh methods reload them only when the container timestamp differs. The cached getters
 * compare a caller's timestamp with the cached one so that unchanged data is not sent again.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.DefaultTransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinitionContainer;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinitionsWrapper;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointMatchConfig;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointsConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;
import com.fenvetra.ee.controller.api.services.manage.IServiceEndpointConfigManager;
import com.fenvetra.ee.controller.beans.manage.permissions.PermissionsManager;
import com.fenvetra.ee.controller.beans.model.AHierarchicalConfigObjectPersistorBean;
import com.fenvetra.ee.controller.beans.model.GlobalConfig;
import com.fenvetra.ee.controller.beans.model.HierarchicalConfig;
import com.fenvetra.ee.controller.beans.model.Hierarchy;
import com.fenvetra.ee.controller.beans.model.SubConfig;
import com.fenvetra.ee.controller.entity.ASubHierarchicalConfigEntity;
import com.fenvetra.ee.controller.entity.HierarchicalConfigKeyEmbeddable;
import com.fenvetra.ee.controller.entity.ServiceEndpointDefinitionContainerEntity;
import com.fenvetra.ee.controller.entity.ServiceEndpointDefinitionEntity;
import com.fenvetra.ee.controller.entity.ServiceEndpointMatchConfigEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;

import org.apache.commons.lang.ArrayUtils;

/**
 * The implementation of the {@link IServiceEndpointConfigManager} interface
 * that is used to manage
 * {@link com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition}
 * and
 * {@link ServiceEndpointMatchConfig}
 * entities.
 */
@Hierarchy({EntityType.APPLICATION, EntityType.APPLICATION_COMPONENT})
@HierarchicalConfig(
        globalConfig = @GlobalConfig(
                entity = ServiceEndpointDefinitionContainerEntity.class,
                dto = ServiceEndpointDefinitionContainer.class),
        subConfig = {
                @SubConfig(
                        entity = ServiceEndpointDefinitionEntity.class,
                        dto = ServiceEndpointDefinition.class),
                @SubConfig(
                        entity = ServiceEndpointMatchConfigEntity.class,
                        dto = ServiceEndpointMatchConfig.class)
        })
@Stateless
@Local({
        IServiceEndpointConfigManager.class,
        IServiceEndpointConfigManagerInternal.class
})
@Interceptors(GuiceInterceptor.class)
public class ServiceEndpointConfigManagerBean extends AHierarchicalConfigObjectPersistorBean
        implements IServiceEndpointConfigManagerInternal {

    // Shared zero-length result for the paths that find no definitions or detect no change, so
    // those callers get an empty array instead of null.
    private static final ServiceEndpointDefinition[] EMPTY_SED_ARRAY = new ServiceEndpointDefinition[0];

    // Per-tier cache of definitions and match configs with their timestamps. It also resolves
    // tiers and nodes to their application. The cached getters read it, and the refresh methods
    // update its entries in place.
    @Inject
    private IMetadataCache rulesCache;

    // Builds the key strings and maps used to assemble ServiceEndpointsConfiguration results for
    // an application or a tier.
    @Inject
    private ServiceEndpointConfigHelper serviceEndpointConfigHelper;

    private static final Logger logger = Logger.getLogger(ServiceEndpointConfigManagerBean.class.getName());

    /* Helper method to create default SEPMatchCOnfig */
    private static List<ServiceEndpointMatchConfig> createDefaultServiceEndpointMatchConfig(AgentType agentType, EntityDefinition attachedEntity) {

        // Builds one match config for each entry-point type in the agent type's default set, so an
        // empty set gives an empty list. Each config is named after its entry-point type. Because
        // the set holds each type at most once, the names are distinct within an agent type, and
        // the upsert code can later find them by name.
        List<ServiceEndpointMatchConfig> serviceEndpointMatchConfigs = new ArrayList<ServiceEndpointMatchConfig>();

        Set<String> entryPointTypes = ServiceEndpointConfigHelper.getDefaultSetFor(agentType);
        for (String epType : entryPointTypes) {
            // The enabled state depends on the entry-point type alone, not on the agent type it is
            // created for.
            boolean bEnabledByDefault = ServiceEndpointConfigHelper.isAutoDetectionEnabled(epType);
            // The default discovery naming scheme is looked up by entry-point type, the same
            // string that is used as the config's name.
            DiscoveryNamingConfig discoveryNamingConfig = DefaultTransactionMatchPointConfig.getEntryTypeVsDefaultNamingScheme().get(epType);

            ServiceEndpointMatchConfig sepMatchConfig = new ServiceEndpointMatchConfig();
            sepMatchConfig.setAttachedEntity(attachedEntity);
            sepMatchConfig.setAgentType(agentType);
            sepMatchConfig.setEnabled(bEnabledByDefault);
            sepMatchConfig.setEntryPointTypeString(epType);
            sepMatchConfig.setName(epType);
            sepMatchConfig.setDiscoveryConfig(discoveryNamingConfig);

            serviceEndpointMatchConfigs.add(sepMatchConfig);

        }

        return serviceEndpointMatchConfigs;
    }

    @Override
    public void onCreate(APersistentObject object) throws ServerException {
        // Only applications get default configuration here; any other created object type is
        // rejected with an IllegalStateException rather than ignored.
        if(!(object instanceof Application)) {
            throw new IllegalStateException();
        }

        // The defaults are attached at application level, using the id of the newly created
        // object.
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, object.getId());
        createDefaultConfigurationInternal(entityDefinition);
    }

    @Override
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> ids) throws ServerException {

        // On tier deletion, the tier's cached definitions and match configs are evicted first, so
        // the cache stops serving rules for removed tiers. Deletions of other classes skip this
        // step.
        if (ApplicationComponent.class.isAssignableFrom(objectClass)) {
            for (Long tierId : ids) {
                rulesCache.removeSEPDefinitionsForTier(tierId);
                rulesCache.removeSEPConfigsForTier(tierId);
            }
        }

        // The supported-class check runs after the eviction above, then configs of every agent
        // type attached to the given ids are removed.
        EntityType entityType = classToEntityType(objectClass);
        if (entityType == null) {
            throw new IllegalOperationException("Class to be deleted is not supported");
        }
        this.deleteConfigOfAllAgentTypesOfAttachedEntities(objectClass, ids);

    }


    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void createDefaultConfigurationInternal(EntityDefinition applicationEntityDefinition)
            throws ServerException {
        // Creates one container plus its default match configs for each agent type in
        // agentTypesForSepMatchPointConfig. It runs in the caller's transaction, or in a new one
        // when there is none.
        for (AgentType agentType : ServiceEndpointConfigHelper.agentTypesForSepMatchPointConfig) {
            createDefaultConfigurationOfAgentType(applicationEntityDefinition, agentType);
        }
    }

    private void createDefaultConfigurationOfAgentType(EntityDefinition applicationEntityDefinition, AgentType agentType) throws ServerException {
        // This key joins the application with one agent type. It is used for the container, and
        // its attached entity is used for every default match config.
        HierarchicalConfigKey applicationKey = new HierarchicalConfigKey(applicationEntityDefinition, agentType);

        //1. create the service endpoint container.
        ServiceEndpointDefinitionContainer sepContainer = new ServiceEndpointDefinitionContainer();
        // The container is created first, so the match configs created below already have a global
        // config under the same key.
        sepContainer.setHierarchicalConfigKey(applicationKey);
        sepContainer.setOverride(true);
        super.createGlobalHierarchicalConfig(sepContainer, false);

        //2. create default auto discovered service endpoint rules.
        List<ServiceEndpointMatchConfig> subConfigs = createDefaultServiceEndpointMatchConfig(agentType,
                applicationKey.getAttachedEntity());
        for (ServiceEndpointMatchConfig subConfig : subConfigs) {
            createSubHierarchicalConfig(ServiceEndpointMatchConfigEntity.class, subConfig, false);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void copyServiceEndpointMatchConfig(HierarchicalConfigKey srcKey, HierarchicalConfigKey destKey) throws ServerException {
        // The destination needs configure rights; the source's application needs view rights.
        checkPermission(destKey.getAttachedEntity(), PermissionAction.CONFIG_SERVICE_ENDPOINTS, true);
        // Source read rights are checked against the source's owning application, so a tier or
        // node key is first resolved through the cache. An unknown tier or node fails with
        // ObjectNotFoundException before anything is copied.
        checkPermission(getAppEntityDefinition(srcKey.getAttachedEntity()), PermissionAction.VIEW, true);

        // The container is copied before the sub configs. Match configs are the only sub config
        // class passed to the copy.
        super.copyGlobalConfiguration(srcKey, destKey, false);
        super.copySubConfiguration(ServiceEndpointMatchConfigEntity.class, srcKey, destKey, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void overrideServiceEndpointMatchConfigs(HierarchicalConfigKey key) throws ServerException {
        // Needs config rights on the key's entity before the inherited persistor overrides its
        // child configurations.
        checkPermission(key.getAttachedEntity(), PermissionAction.CONFIG_SERVICE_ENDPOINTS, true);
        super.overrideChildrenConfigurations(key);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ServiceEndpointDefinitionContainer[] getAllSummaryServiceEndpointDefinitionContainerUnderApplication(long applicationId)
            throws ServerException {
        // No permission check here. getServiceEndpointsConfigurationForApplication reads tier ids
        // from this result, so it also expects containers attached to tiers of the application.
        return super.getAllGlobalConfigurations(new EntityDefinition(EntityType.APPLICATION, applicationId));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ServiceEndpointMatchConfig[] getServiceEndpointMatchConfigs(
            HierarchicalConfigKey key, boolean checkAncestors)
            throws ServerException {
        // Reads need VIEW on the owning application even when the key names a tier or a node; an
        // unresolvable tier or node throws before the lookup.
        checkPermission(getAppEntityDefinition(key.getAttachedEntity()), PermissionAction.VIEW, true);
        // The public path validates the key. The Internal variant below passes false and checks no
        // rights, and it is the one the match-config cache refresh uses.
        boolean validateKey = true;
        return _getServiceEndpointMatchConfigs(key, checkAncestors, validateKey);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ServiceEndpointMatchConfig[] getServiceEndpointMatchConfigsInternal(
            HierarchicalConfigKey key, boolean checkAncestors)
            throws ServerException {
        boolean validateKey = false;
        return _getServiceEndpointMatchConfigs(key, checkAncestors, validateKey);

    }

    private ServiceEndpointMatchConfig[] _getServiceEndpointMatchConfigs(
            HierarchicalConfigKey key, boolean checkAncestors,
            boolean validateKey) throws ServerException {
        // Unlike getAllConfigsForClass, this gives the class to the filter as well as to the
        // lookup; checkAncestors is passed through unchanged.
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(checkAncestors,
                ServiceEndpointMatchConfig.class, validateKey);
        // The cast relies on the lookup returning an array whose component type is
        // ServiceEndpointMatchConfig.
        return (ServiceEndpointMatchConfig[]) safeGetGlobalAndSubConfigurationsAt(key, filter, ServiceEndpointMatchConfig.class);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ServiceEndpointMatchConfig getServiceEndpointMatchConfigById(long id) throws ServerException, ObjectNotFoundException {
        checkPermission(new EntityDefinition(EntityType.SERVICE_ENDPOINT_MATCH_CONFIG, id),
                PermissionAction.VIEW, true);
        // Rights are checked on the match config id itself before loading. The lookup is told not
        // to throw, so an unknown id returns null.
        ASubHierarchicalConfigEntity subConfigEntity =
                getSubConfigEntityById(ServiceEndpointMatchConfig.class, id, false);
        if (subConfigEntity == null) return null;
        return (ServiceEndpointMatchConfig) subConfigEntity.toDTO();
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public ServiceEndpointMatchConfig[] getCachedServiceEndpointMatchConfigsUpdatedAfter(long componentId, long timestamp) {

        // Debug text is built only when FINE logging is enabled, so the string work is skipped on
        // ordinary calls.
        if (logger.isLoggable(Level.FINE)) {
            StringBuffer debugstr = new StringBuffer(256);
            debugstr.append("\n****** _getCachedConfigs() for componentId:").append(componentId);
            debugstr.append(",   after this timestamp:").append(timestamp).append(" ******\n");
            logger.fine(debugstr.toString());
        }

        TimestampedObject<ServiceEndpointMatchConfig[]> timestampedObject =
                rulesCache.getSEPConfigsForTier(componentId);

        ServiceEndpointMatchConfig[] serviceEndpointMatchConfig = null;
        // Returns the cached array only when the caller's timestamp differs from the cached one;
        // an equal timestamp returns null. For example, if the cache holds timestamp 500 and the
        // caller passes 500, the result is null. If the caller passes 400, the result is the
        // cached array, which can itself be null when nothing is cached.
        if (timestamp != timestampedObject.getLastModifiedTimestamp()) {
            if (timestampedObject.getObject() != null) {
                serviceEndpointMatchConfig = timestampedObject.getObject();
            }
        }

        if (logger.isLoggable(Level.FINE)) {
            StringBuffer debugstr = new StringBuffer(256);
            debugstr.append("_getCachedConfigs() return for ").append("componentId:");
            debugstr.append(componentId).append(" timestamp:").append(timestamp).append("\n");
            String tsStr = Long.toString(timestampedObject.getLastModifiedTimestamp());
            debugstr.append(" vs. previously recorded timestamp:").append(tsStr).append("\n");
            debugstr.append(" serviceEndpointMatchConfig:").append(serviceEndpointMatchConfig).append("\n");
            logger.fine(debugstr.toString());
        }

        return serviceEndpointMatchConfig;
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ServiceEndpointMatchConfig updateServiceEndpointMatchConfig(ServiceEndpointMatchConfig config) throws ServerException {
        // Config rights are checked on the attached entity given in the incoming DTO before the
        // persistor writes the update.
        checkPermission(config.getAttachedEntity(), PermissionAction.CONFIG_SERVICE_ENDPOINTS, true);
        return super.updateSubHierarchicalConfig(ServiceEndpointMatchConfigEntity.class, config, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ServiceEndpointDefinition[] getServiceEndpointDefinitions(
            HierarchicalConfigKey key, boolean checkAncestors)
            throws ServerException {
        // Runs under a required transaction, unlike the match-config getter. It makes the same
        // VIEW-on-application check and also validates the key.
        checkPermission(getAppEntityDefinition(key.getAttachedEntity()), PermissionAction.VIEW, true);
        boolean validateKey = true;
        return _getServiceEndpointDefinitions(key, checkAncestors, validateKey);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ServiceEndpointDefinition[] getServiceEndpointDefinitionsInternal(HierarchicalConfigKey key, boolean checkAncestors) throws ServerException {
        // Called by refreshServiceEndpointDefinitionCache. It checks no rights and does not
        // validate the key.
        boolean validateKey = false;
        return _getServiceEndpointDefinitions(key, checkAncestors, validateKey);
    }

    private ServiceEndpointDefinition[] _getServiceEndpointDefinitions(
            HierarchicalConfigKey key, boolean checkAncestors,
            boolean validateKey) throws ServerException {
        // The filter carries no class, so only configClass restricts the lookup. The cast assumes
        // the returned array was created with the definition component type.
        APersistentObject[] serviceEndpointConfigArray = getAllConfigsForClass(key, checkAncestors, validateKey, ServiceEndpointDefinition.class);
        return (ServiceEndpointDefinition[]) serviceEndpointConfigArray;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ServiceEndpointDefinitionsWrapper getServiceEndpointDefinitionsIfUpdatedAfter(
            HierarchicalConfigKey key, boolean checkAncestors,
            long lastUpdateTime) throws ServerException {
        checkPermission(getAppEntityDefinition(key.getAttachedEntity()), PermissionAction.VIEW, true);
        boolean validateKey = true;
        // Definitions and containers are fetched with the same key, ancestor flag and validation.
        // The container's timestamp then stands for the whole set of definitions.
        APersistentObject[] serviceEndpointDefinitions = getAllConfigsForClass(key, checkAncestors, validateKey, ServiceEndpointDefinition.class);
        ServiceEndpointDefinitionContainer[] serviceEndpointContainerArray =
                (ServiceEndpointDefinitionContainer[])
                        getAllConfigsForClass(key, checkAncestors, validateKey, ServiceEndpointDefinitionContainer.class);
        // No container means no configuration: the result has empty definitions and echoes the
        // caller's own timestamp back.
        if(serviceEndpointContainerArray.length == 0) {
            return new ServiceEndpointDefinitionsWrapper(EMPTY_SED_ARRAY, lastUpdateTime);
        } else {
            // Only the first container is read. For example, a container timestamp of 900 with
            // lastUpdateTime 800 returns the definitions stamped 900. A lastUpdateTime of 900 or
            // 1000 returns an empty array stamped 900, so the caller keeps its copy and takes the
            // stored timestamp.
            long timestamp = serviceEndpointContainerArray[0].getTimestamp();
            if(serviceEndpointDefinitions != null && timestamp > lastUpdateTime) {
                return new ServiceEndpointDefinitionsWrapper((ServiceEndpointDefinition[]) serviceEndpointDefinitions, timestamp);
            } else {
                return new ServiceEndpointDefinitionsWrapper(EMPTY_SED_ARRAY, timestamp);
            }
        }
    }

    private APersistentObject[] getAllConfigsForClass(HierarchicalConfigKey key, boolean checkAncestors,
                                                      boolean validateKey, Class configClass) throws ServerException {
        HierarchicalConfigurationFilter filter =
                new HierarchicalConfigurationFilter(checkAncestors, null, validateKey);
        return safeGetGlobalAndSubConfigurationsAt(key, filter, configClass);

    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void refreshCaches() {
        // Refreshes each active application in turn. Inside refreshCache, a failure for one tier
        // is logged and does not stop the other tiers.
        for (long appId : appMgr.getAllActiveApplicationIds()) {
            refreshCache(appId);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void refreshCache(long appId) {

        // The metadata cache is obtained from the injector here, not from the injected field, and
        // supplies the application's tiers.
        IMetadataCache metadataCache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
        EntityManager em = this.getEntityManager();
        // Clearing the persistence context makes the reads below load rows from the database
        // instead of reusing entities this entity manager already holds.
        em.clear();
        Collection<TierProto.Tier> components = metadataCache.getTiersByAppId(appId).values();

        try {
            // Permission checks stay off for the whole tier loop. The finally block turns them
            // back on even when an exception escapes the loop.
            PermissionsManager.disablePermissionChecks();
            for (TierProto.Tier component : components) {
                try {
                    // Definitions are refreshed before match configs. An exception in either is
                    // logged and the loop moves on to the next tier, so when the definition
                    // refresh fails, that tier's match configs are not refreshed in this pass.
                    refreshServiceEndpointDefinitionCache(component.getId());
                    refreshServiceEndpointMatchConfigCache(component);
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Failed to refresh caches information for component " + component.getId(), e);
                }
            }
        } finally {
            PermissionsManager.reenablePermissionChecks();
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ServiceEndpointDefinition getServiceEndpointDefinitionById(long id) throws ServerException {
        // Passes true for the not-found flag. The array variant below passes the inverse of
        // errorsOK instead.
        return getServiceEndpointDefinitionById(id, true);
    }

    private ServiceEndpointDefinition getServiceEndpointDefinitionById(long id, boolean throwObjectNotFoundException) throws ServerException {
        //This code doesn't go through the cache
        ServiceEndpointDefinitionEntity sepEntity = (ServiceEndpointDefinitionEntity) getSubConfigEntityById(ServiceEndpointDefinition.class, id, throwObjectNotFoundException);
        // A null entity from the lookup is passed back as null. The permission check comes after
        // loading because the owning entity is only known from the stored key.
        if (sepEntity == null) return null;
        HierarchicalConfigKeyEmbeddable key = sepEntity.getHierarchicalConfigKey();
        EntityDefinition entity = new EntityDefinition(key.getAttachedEntityType(), key.getAttachedEntityId());
        checkPermission(getAppEntityDefinition(entity), PermissionAction.VIEW, true);
        return sepEntity.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ServiceEndpointDefinition[] getServiceEndpointDefinitionByIds(long... ids) throws ServerException {
        return getServiceEndpointDefinitionByIdsErrorsOK(ids, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ServiceEndpointDefinition[] getServiceEndpointDefinitionByIdsErrorsOK(long[] ids, boolean errorsOK) throws ServerException {
        // A null or empty ids array returns the shared empty array at once.
        if (ArrayUtils.isEmpty(ids)) return EMPTY_SED_ARRAY;
        List<ServiceEndpointDefinition> sepList = new ArrayList<ServiceEndpointDefinition>(ids.length);
        for (long id : ids) {
            ServiceEndpointDefinition sepDTO =
                    getServiceEndpointDefinitionById(id, !errorsOK);
            if (sepDTO != null) {
                checkPermission(getAppEntityDefinition(sepDTO.getAttachedEntity()), PermissionAction.VIEW, true);
                sepList.add(sepDTO);
            }
        }
        // When every id was skipped, the shared constant is returned instead of a new empty array.
        if (sepList.isEmpty()) return EMPTY_SED_ARRAY;
        return sepList.toArray(new ServiceEndpointDefinition[sepList.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteServiceEndpointDefinitions(long... ids) throws ServerException {
        // Ids are processed in order, and each is loaded with the not-found flag set. An exception
        // on one id stops the loop there, after the earlier ids have been processed.
        for (long id : ids) {
            ASubHierarchicalConfigEntity<?> entity = getSubConfigEntityById(ServiceEndpointDefinition.class, id, true);
            // Rights are checked against the entity stored with the definition, not against
            // anything the caller supplies.
            checkPermission(entity.getHierarchicalConfigKey().toDTO().getAttachedEntity(), PermissionAction.CONFIG_SERVICE_ENDPOINTS, true);
            super.deleteSubHierarchicalConfig(ServiceEndpointDefinition.class, id);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ServiceEndpointDefinition createServiceEndpointDefinition(ServiceEndpointDefinition definition)
            throws ServerException {
        checkPermission(definition.getAttachedEntity(), PermissionAction.CONFIG_SERVICE_ENDPOINTS, true);
        EntityDefinition entity = definition.getAttachedEntity();
        // A definition attached to a tier needs a tier container under its own key. When none
        // exists, the application's container for the same agent type is copied to the tier;
        // otherwise the existing tier container is updated with override set. Other entity types
        // skip this and create the definition directly.
        switch (entity.getEntityType()) {
            case APPLICATION_COMPONENT:
                HierarchicalConfigKey configKey = new HierarchicalConfigKey(entity, definition.getAgentType());
                ServiceEndpointDefinitionContainerEntity globalEntity =
                        (ServiceEndpointDefinitionContainerEntity) getGlobalConfigEntityByKey(configKey, false);
                if (globalEntity == null) {
                    //we have to create global entity first
                    ApplicationComponent component = appCompMgr.getApplicationComponentById(entity.getEntityId());

                    HierarchicalConfigKey sourceKey =
                            new HierarchicalConfigKey(new EntityDefinition(EntityType.APPLICATION, component.getApplicationId()),
                                    definition.getAgentType());
                    copyGlobalConfiguration(sourceKey, configKey, false);

                } else {
                    ServiceEndpointDefinitionContainer container = globalEntity.toDTO();
                    container.setOverride(true);
                    // The update goes through the public method, so config rights are checked once
                    // more on the container's attached entity.
                    updateServiceEndpointDefinitionContainer(container);

                }
                break;
        }
        return super.createSubHierarchicalConfig(ServiceEndpointDefinitionEntity.class, definition, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ServiceEndpointDefinition updateServiceEndpointDefinition(ServiceEndpointDefinition serviceEndpointDefinition)
            throws ServerException {
        // Same check-then-update pattern as updateServiceEndpointMatchConfig, applied to
        // definitions.
        checkPermission(serviceEndpointDefinition.getAttachedEntity(), PermissionAction.CONFIG_SERVICE_ENDPOINTS, true);
        return super.updateSubHierarchicalConfig(ServiceEndpointDefinitionEntity.class, serviceEndpointDefinition, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void upsertServiceEndpointConfigs(
            ServiceEndpointsConfiguration[] serviceEndpointsConfigurations)
            throws ServerException {

        // Null or empty input does nothing.
        if (serviceEndpointsConfigurations == null || serviceEndpointsConfigurations.length == 0) {
            return;
        }

        // A single key instance is reused. Each iteration resets its agent type and attached
        // entity before the first use, so every helper call sees the current element's values.
        HierarchicalConfigKey key = new HierarchicalConfigKey();

        for (ServiceEndpointsConfiguration serviceEndpointsConfiguration : serviceEndpointsConfigurations) {
            //Setup te key for a particular agent type.
            key.setAgentType(serviceEndpointsConfiguration.getAgentType());
            key.setAttachedEntity(new EntityDefinition(serviceEndpointsConfiguration.getEntityType(), serviceEndpointsConfiguration.getEntityId()));

            // Rights are checked for each element before its writes; when a later check fails,
            // earlier elements have already been processed. Match configs go first because that
            // step creates a missing container, definitions come next, and the container's
            // override flag is synced last.
            checkPermission(key.getAttachedEntity(), PermissionAction.CONFIG_SERVICE_ENDPOINTS, true);
            /*
      	   *  Service Endpoint MatchConfig  Insert
      	   */
            upsertServiceEndPointMatchConfig(serviceEndpointsConfiguration.getServiceEndpointMatchConfigs(),
                    key);

            /*
      	   *  Service Endpoint Definition Insert
      	   */
            upsertServiceEndpointDefinitions(serviceEndpointsConfiguration.getServiceEndpointDefinitions(),
                    key);

    	    /*
      	   *  Service Endpoint Definition Container Update
      	   */
            updateServiceEndPointDefinitionContainer(key, serviceEndpointsConfiguration);
        }
    }

    /* Helper method to create ServiceEndpoint Definitions. */
    private void upsertServiceEndpointDefinitions(
            ServiceEndpointDefinition[] serviceEndpointDefinitions, HierarchicalConfigKey key) throws ServerException {

        // A null or empty definitions array does nothing.
        if (serviceEndpointDefinitions == null || serviceEndpointDefinitions.length == 0) {
            return;
        }

        for (ServiceEndpointDefinition serviceEndpointDefinition : serviceEndpointDefinitions) {
            // Existing definitions are matched by name under this key. Only the entry-point type
            // and the match rule are copied onto the stored one; its other fields keep their
            // stored values.
            ServiceEndpointDefinition def = getSubConfigByName(key, serviceEndpointDefinition.getName(), ServiceEndpointDefinition.class);
            // New names go through createServiceEndpointDefinition, which checks rights on the
            // definition's own attached entity and sets up a tier container when needed.
            if (def != null) {
                def.setEntryPointTypeString(serviceEndpointDefinition.getEntryPointTypeString());
                def.setMatchPointRule(serviceEndpointDefinition.getMatchPointRule());
                //use entity manager to invoke Update on the hierarchical pojo.
                super.updateSubHierarchicalConfig(ServiceEndpointDefinitionEntity.class, def, false);

            } else {
                //This entity does not exist, create a new one.
                createServiceEndpointDefinition(serviceEndpointDefinition);
            }
        }
    }

    /* Helper method to create or update ServiceEndpoint MatchConfigs. */
    private void upsertServiceEndPointMatchConfig(ServiceEndpointMatchConfig[] matchConfigs, HierarchicalConfigKey key) throws ServerException {
        // A null or empty array returns early, so no container is created for this key either.
        if (matchConfigs == null || matchConfigs.length == 0) {
            return;
        }

        checkPermission(key.getAttachedEntity(), PermissionAction.CONFIG_SERVICE_ENDPOINTS, true);
        // A missing container for this key is created, with override set, before any match config
        // is written under it.
        ServiceEndpointDefinitionContainerEntity globalEntity = (ServiceEndpointDefinitionContainerEntity) getGlobalConfigEntityByKey(key, false);
        if (globalEntity == null) {
            //Create global entity
            ServiceEndpointDefinitionContainer sepContainer = new ServiceEndpointDefinitionContainer();
            sepContainer.setHierarchicalConfigKey(key);
            sepContainer.setOverride(true);
            super.createGlobalHierarchicalConfig(sepContainer, false);
        }

        //create sub configs
        for (ServiceEndpointMatchConfig subConfig : matchConfigs) {
            // Matched by name under the key. A new config is checked against the entity in the
            // incoming DTO, which need not be the key's entity. For an existing config, only the
            // entry-point type, discovery config and enabled flag are copied; its name and
            // attached entity stay as stored.
            ServiceEndpointMatchConfig config = getSubConfigByName(key, subConfig.getName(), ServiceEndpointMatchConfig.class);
            if (config == null) {
                checkPermission(subConfig.getAttachedEntity(), PermissionAction.CONFIG_SERVICE_ENDPOINTS, true);
                super.createSubHierarchicalConfig(ServiceEndpointMatchConfigEntity.class, subConfig, false);
            } else {
                config.setEntryPointTypeString(subConfig.getEntryPointTypeString());
                config.setDiscoveryConfig(subConfig.getDiscoveryConfig());
                config.setEnabled(subConfig.isEnabled());
                //use entity manager to invoke Update on the hierarchical pojo.
                super.updateSubHierarchicalConfig(ServiceEndpointMatchConfigEntity.class, config, false);
            }
        }
    }

    private void updateServiceEndPointDefinitionContainer(HierarchicalConfigKey key, ServiceEndpointsConfiguration serviceEndpointsConfiguration) throws ServerException {
        ServiceEndpointDefinitionContainerEntity globalEntity = (ServiceEndpointDefinitionContainerEntity) getGlobalConfigEntityByKey(key, false);
        // Only an existing container whose override flag differs from the requested one is
        // updated, and no container is created here. For example, stored true and requested false
        // gives one update; stored and requested both true gives none.
        if (globalEntity != null && globalEntity.isOverride() != serviceEndpointsConfiguration.isOverride()) {
            ServiceEndpointDefinitionContainer serviceEndpointDefinitionContainer = globalEntity.toDTO();
            serviceEndpointDefinitionContainer.setOverride((serviceEndpointsConfiguration.isOverride()));
            updateServiceEndpointDefinitionContainer(serviceEndpointDefinitionContainer);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ServiceEndpointDefinitionContainer getServiceEndpointDefinitionContainer(
            HierarchicalConfigKey key,
            boolean checkAncestors)
            throws ServerException {
        // VIEW is checked on the owning application, then the Internal lookup does the read.
        checkPermission(getAppEntityDefinition(key.getAttachedEntity()), PermissionAction.VIEW, true);
        return getServiceEndpointDefinitionContainerInternal(key, checkAncestors);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ServiceEndpointDefinitionContainer getServiceEndpointDefinitionContainerInternal(
            HierarchicalConfigKey key,
            boolean checkAncestors) throws ServerException {
        //This code does not go through caching
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(checkAncestors, null, false);
        // The filter carries no class and key validation is off. The result map is keyed by DTO
        // class, and only the container entry is read.
        Map<Class, APersistentObject[]> configsMap = safeGetGlobalConfigurationAt(key, filter, false);
        APersistentObject[] sepContainerArray = configsMap.get(ServiceEndpointDefinitionContainer.class);
        // Returns null when the map has no container entry or that entry is empty; otherwise the
        // first element is returned.
        if (sepContainerArray == null || sepContainerArray.length == 0) return null;
        return (ServiceEndpointDefinitionContainer) sepContainerArray[0];
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ServiceEndpointDefinitionContainer updateServiceEndpointDefinitionContainer(ServiceEndpointDefinitionContainer dto) throws ServerException {
        //This code does not go through caching
        checkPermission(dto.getAttachedEntity(), PermissionAction.CONFIG_SERVICE_ENDPOINTS, true);
        return super.updateGlobalHierarchicalConfig(dto, false);
    }


    /** Resolves the APPLICATION entity definition for an application, tier or node entity definition. */
    private EntityDefinition getAppEntityDefinition(EntityDefinition entityDefinition) throws ServerException {
        // Tiers and nodes are resolved to their application through the metadata cache, and one
        // missing there fails with ObjectNotFoundException. Any entity type other than
        // application, tier or node throws IllegalArgumentException.
        switch (entityDefinition.getEntityType()) {
            case APPLICATION_COMPONENT: {
                ApplicationProto.Application application = rulesCache.getApplicationForTier(entityDefinition.getEntityId());
                if (application == null) {
                    throw new ObjectNotFoundException("Cannot find an application component with id: " + entityDefinition.getEntityId());
                }
                return new EntityDefinition(EntityType.APPLICATION, application.getId());
            }
            case APPLICATION_COMPONENT_NODE: {
                ApplicationProto.Application application = rulesCache.getApplicationForNode(entityDefinition.getEntityId());
                if (application == null) {
                    throw new ObjectNotFoundException("Cannot find an application component node with id: " + entityDefinition.getEntityId());
                }
                return new EntityDefinition(EntityType.APPLICATION, application.getId());
            }
            // An application definition is returned as given, with no lookup.
            case APPLICATION:
                return entityDefinition;
            default:
                throw new IllegalArgumentException("Entity type: " + entityDefinition.getEntityType() +
                        " is not handled to return the application entity definition.");
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<String, ServiceEndpointDefinitionsWrapper> getCachedServiceEndpointDefinitionsForApp(long applicationId,
                                                                                                    Map<String, Long> tierVsTimestamp) throws ServerException {

        // The result has one entry per tier of the application as listed by the metadata cache,
        // keyed by tier name.
        IMetadataCache metadataCache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
        Map<String, ServiceEndpointDefinitionsWrapper> configs = new HashMap<String, ServiceEndpointDefinitionsWrapper>();
        // A null map is treated as no known timestamps, so every tier gets its cached wrapper.
        if (tierVsTimestamp == null) {
            tierVsTimestamp = new HashMap<String, Long>();
        }

        for (TierProto.Tier component : metadataCache.getTiersByAppId(applicationId).values()) {
            String componentName = component.getName();
            ServiceEndpointDefinitionsWrapper sepdWrapperCached = rulesCache.getSEPDefinitionsForTier(component.getId());
            Long timestamp = tierVsTimestamp.get(componentName);
            // A tier maps to null only when a cached wrapper exists and the caller's timestamp for
            // that tier name equals the cached one. For example, a caller value of 700 with a
            // cached 700 maps the tier to null. A cached 750, or no caller entry, maps it to the
            // wrapper, which is null when nothing is cached.
            if (sepdWrapperCached != null && (timestamp != null && timestamp == sepdWrapperCached.getLastUpdatedTimestamp())) {
                // not modified for this component
                configs.put(componentName, null);
            } else {
                configs.put(componentName, sepdWrapperCached);
            }
        }

        return configs;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ServiceEndpointDefinitionsWrapper getCachedServiceEndpointDefinitionsUpdatedAfter(long tierId, long timestamp) {


        ServiceEndpointDefinitionsWrapper sepdWrapperCached = rulesCache.getSEPDefinitionsForTier(tierId);
        ServiceEndpointDefinitionsWrapper returningSepDefWrapper = new ServiceEndpointDefinitionsWrapper();

        // With nothing cached for the tier, a new default-constructed wrapper is returned instead
        // of null.
        if (sepdWrapperCached == null) {
            return returningSepDefWrapper;
        }

        // Equal timestamps give a fresh wrapper with the empty array and the same timestamp, which
        // tells the caller nothing changed. Otherwise the cached wrapper object itself is
        // returned.
        if (timestamp == sepdWrapperCached.getLastUpdatedTimestamp()) {
            returningSepDefWrapper.setLastUpdatedTimestamp(sepdWrapperCached.getLastUpdatedTimestamp());
            returningSepDefWrapper.setServiceEndpointDefinitions(EMPTY_SED_ARRAY);
            return returningSepDefWrapper;
        } else {
            return sepdWrapperCached;
        }


    }


    /**
     * Service endpoint definition is getting refreshed per component.
     *
     * @param componentId
     * @throws ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void refreshServiceEndpointDefinitionCache(long componentId) throws ServerException {

        // A tier whose key cannot be resolved is skipped, with only a FINE log.
        HierarchicalConfigKey key = getHierarchicalConfigKeyByComponentId(componentId);

        if (key == null) {
            logger.log(Level.FINE, "Null component key during refresh service endpoint definition; thus returning.");
            return;
        }

        // The container is looked up with checkAncestors true and no permission check. When none
        // is found, the cache entry for the tier is left unchanged.
        ServiceEndpointDefinitionContainer containerConfig = getServiceEndpointDefinitionContainerInternal(key, true);
        if (containerConfig == null) {
            if (logger.isLoggable(Level.FINE)) logger.fine("ServiceEndpointDefinitionContainer [" + key + "] not found.  SEP Definition Cache not refreshed.");
            return;
        }

        /* The container's timestamp is used as the timestamp of the definitions */
        long latestTimestamp = containerConfig.getTimestamp();

        ServiceEndpointDefinitionsWrapper cachedSEPDefinition = rulesCache.getSEPDefinitionsForTier(componentId);

        // The cached wrapper is updated in place, so the cache must already hold a wrapper object
        // for the tier. Refresh keys only on the container timestamp: if definitions change while
        // the container timestamp stays the same, the cached definitions are left as they are. The
        // definitions are written before the timestamp.
        if (latestTimestamp != cachedSEPDefinition.getLastUpdatedTimestamp()) {
            /* Get the Service endpoint definitions and timestamp under this component */
            ServiceEndpointDefinition[] sepDefs = getServiceEndpointDefinitionsInternal(key, true);

            /* replace the value with the new one */
            cachedSEPDefinition.setServiceEndpointDefinitions(sepDefs);
            cachedSEPDefinition.setLastUpdatedTimestamp(latestTimestamp);

            if (logger.isLoggable(Level.FINE)) logger.fine("Refreshing cache with "
                    + (sepDefs == null ? "null/deleted" : sepDefs.length) + " Service Endpoint Definition(s) with timestamp:"
                    + latestTimestamp);
        }
    }

    // Match configs follow the same rule as definitions: they are reloaded only when the container
    // timestamp differs from the one in the cached TimestampedObject. The cache entry is read
    // before the key and is expected to exist for the tier.
    private void refreshServiceEndpointMatchConfigCache(TierProto.Tier component) throws ServerException {
        TimestampedObject cachedTimestampedObject = rulesCache.getSEPConfigsForTier(component.getId());
        HierarchicalConfigKey key = getHierarchicalConfigKeyByComponentId(component.getId());
        if (key == null) {
            logger.log(Level.FINE, "Null component key during cache refresh;  No ServiceEndpointMatchConfig is refreshed.");
            return;
        }
        ServiceEndpointDefinitionContainer containerConfig = getServiceEndpointDefinitionContainerInternal(key, true);
        if (containerConfig == null) {
            if (logger.isLoggable(Level.FINE)) {
                Long entityId = key.getAttachedEntity() != null ? key.getAttachedEntity().getEntityId() : null;
                EntityType entityType = key.getAttachedEntity() != null ? key.getAttachedEntity().getEntityType() : null;
                logger.fine("ServiceEndpointDefinitionContainer is null.  No ServiceEndpointMatchConfig is refreshed for: "
                        + entityType + " - " + entityId);
            }
            return;
        }

        /* The container's timestamp is used as the timestamp of the match configs */
        long lastTimestamp = containerConfig.getTimestamp();

        if (logger.isLoggable(Level.FINE)) logger.fine("Refreshing ServiceEndpoint MatchConfig Cache with lastTimestamp:"
                + lastTimestamp + " and cached timestamp:" + cachedTimestampedObject.getLastModifiedTimestamp());

        // For example, a container timestamp of 1200 with 1100 cached reloads the configs and
        // stores them with 1200. A later refresh with both at 1200 does nothing, even if match
        // configs changed without the container timestamp changing.
        if (lastTimestamp != cachedTimestampedObject.getLastModifiedTimestamp()) {
            /* Get the ServiceEndpoint MatchConfigs from the repository */
            /* dont go through caching */
            ServiceEndpointMatchConfig[] configs =
                    getServiceEndpointMatchConfigsInternal(key, true);

            /* update the cache using setter */
            cachedTimestampedObject.setObject(configs, lastTimestamp);
            if (logger.isLoggable(Level.FINE)) {
                final String TAB = "\n     ";
                StringBuffer str = new StringBuffer(256);
                str.append("******** Refreshing Service Endpoint MatchConfig cache with timestamp:");
                str.append(lastTimestamp).append(" ********\n");
                str.append(TAB).append("component:").append(component.getId()).append(" , ").append(component.getName());
                // The agent type is logged only when the tier record carries one.
                if (component.hasAgentType()) str.append(" , ").append(AgentType.valueOf(component.getAgentType()));
                str.append("\n");
                str.append(TAB).append("containerConfig:").append(containerConfig).append("\n");
                str.append(TAB).append("cachedTimestampedObject:").append(cachedTimestampedObject).append("\n");
                logger.fine(str.toString());
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ServiceEndpointsConfiguration[] getServiceEndpointsConfigurationForApplication(long applicationId)
            throws ServerException {

        // Collect the tiers of the application that have their own container
        Set<Long> tierIds = new HashSet<Long>();
        // The application comes from the metadata cache and is used only for its name at the end.
        ApplicationProto.Application application = rulesCache.getApplicationById(applicationId);
        ServiceEndpointDefinitionContainer[] serviceEndpointDefinitionContainers =
                getAllSummaryServiceEndpointDefinitionContainerUnderApplication(applicationId);
        // Only containers attached to tiers contribute tier ids, so tiers that have no container
        // of their own are not read separately below.
        for (ServiceEndpointDefinitionContainer container : serviceEndpointDefinitionContainers) {
            if (EntityType.APPLICATION_COMPONENT.equals(container.getAttachedEntity().getEntityType())) {
                tierIds.add(container.getAttachedEntity().getEntityId());
            }
        }

        /* Containers keyed by agent type, attached entity type and attached entity id. */
        Map<String, ServiceEndpointDefinitionContainer> serviceEndpointDefinitionContainerMap =
                new HashMap<String, ServiceEndpointDefinitionContainer>();
        // The map key joins the agent type name, entity type name and entity id through the
        // helper. A later container with the same three parts replaces an earlier one.
        for (ServiceEndpointDefinitionContainer sepContainer : serviceEndpointDefinitionContainers) {
            String entityKey = serviceEndpointConfigHelper.generateKeyString(sepContainer.getAgentType().name(),
                    sepContainer.getAttachedEntity().getEntityType().name(),
                    Long.toString(sepContainer.getAttachedEntity().getEntityId()));
            serviceEndpointDefinitionContainerMap.put(entityKey, sepContainer);
        }

        // Process ServiceEndoint Configuration at the application level.

        EntityDefinition entityDefinitionForApp = new EntityDefinition(EntityType.APPLICATION, applicationId);

        Map<String, List<ServiceEndpointMatchConfig>> serviceEndpointMatchConfigMap =
                new HashMap<String, List<ServiceEndpointMatchConfig>>();

        Map<String, List<ServiceEndpointDefinition>> serviceEndpointDefMap =
                new HashMap<String, List<ServiceEndpointDefinition>>();

        for (AgentType agentType : ServiceEndpointConfigHelper.agentTypesForSepMatchPointConfig) {
            // Application-level match configs are read for each agent type through the public
            // getter, so VIEW is checked on every call. They are added with false, while the
            // tier-level results below are added with true.
            ServiceEndpointMatchConfig[] configs = getServiceEndpointMatchConfigs(new HierarchicalConfigKey(entityDefinitionForApp, agentType), false);
            serviceEndpointConfigHelper.addToServiceConfigMap(configs, serviceEndpointMatchConfigMap, false);
        }
        // Process ServiceEndoint Configuration at the tier level.
        for (Long tierId : tierIds) {
            EntityDefinition entityDefForTier = new EntityDefinition(EntityType.APPLICATION_COMPONENT, tierId);
            for (AgentType agentType : ServiceEndpointConfigHelper.agentTypesForSepMatchPointConfig) {
                ServiceEndpointMatchConfig[] configs = getServiceEndpointMatchConfigs(new HierarchicalConfigKey(entityDefForTier, agentType), false);
                serviceEndpointConfigHelper.addToServiceConfigMap(configs, serviceEndpointMatchConfigMap, true);
            }
            // Definitions are gathered only at tier level, for the separate
            // agentTypesForSepDefinitions list. putAll lets a later result replace an entry with
            // the same key.
            for (AgentType agentType : ServiceEndpointConfigHelper.agentTypesForSepDefinitions) {
                ServiceEndpointDefinition[] definitions = getServiceEndpointDefinitions(new HierarchicalConfigKey(entityDefForTier, agentType), false);
                serviceEndpointDefMap.putAll(serviceEndpointConfigHelper.addToServiceDefMap(definitions));
            }
        }

        return serviceEndpointConfigHelper.generateSEPConfigContainers(serviceEndpointDefinitionContainerMap,
                serviceEndpointMatchConfigMap, serviceEndpointDefMap,
                application.getName());

    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ServiceEndpointsConfiguration[] getServiceEndpointsConfigurationForTier(long applicationId, long tierId) throws ServerException {

        List<ServiceEndpointDefinition> serviceEndpointDefinitions = new ArrayList<ServiceEndpointDefinition>();
        List<ServiceEndpointMatchConfig> serviceEndpointMatchConfigs = new ArrayList<ServiceEndpointMatchConfig>();
        // The tier must be in the metadata cache. Its own agent type keys the container lookup,
        // while match configs and definitions are gathered for every agent type in the helper's
        // lists.
        ApplicationProto.Application application = rulesCache.getApplicationById(applicationId);

        TierProto.Tier tier = rulesCache.getTierById(tierId);
        if (tier == null) throw new ValidationException("Tier Id " + tierId + " is not in cache.  Abort getting service endpoint configuration.");

        HierarchicalConfigKey key = new HierarchicalConfigKey();
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT, tierId);
        key.setAgentType(AgentType.valueOf(tier.getAgentType()));
        key.setAttachedEntity(entityDefinition);

        ServiceEndpointDefinitionContainer serviceEndpointDefinitionContainer =
                getServiceEndpointDefinitionContainer(key, true);

        // When no container is found, the result is an empty array, not null. The public container
        // getter used above has already checked VIEW on the application.
        if (serviceEndpointDefinitionContainer == null) return new ServiceEndpointsConfiguration[0];

        // Match configs are read with checkAncestors false, unlike the container lookup above.
        for (AgentType agentType : ServiceEndpointConfigHelper.agentTypesForSepMatchPointConfig) {
            ServiceEndpointMatchConfig[] configs = getServiceEndpointMatchConfigs(new HierarchicalConfigKey(entityDefinition, agentType), false);
            serviceEndpointMatchConfigs.addAll(Arrays.asList(configs));
        }


         // The collected lists are copied into arrays of exactly their size for the helper's array
         // parameters.
         ServiceEndpointMatchConfig[] configs = new ServiceEndpointMatchConfig[serviceEndpointMatchConfigs.size()];
        serviceEndpointMatchConfigs.toArray(configs);

        for (AgentType agentType : ServiceEndpointConfigHelper.agentTypesForSepDefinitions) {
            ServiceEndpointDefinition[] definitions = getServiceEndpointDefinitions(new HierarchicalConfigKey(entityDefinition, agentType), false);
            serviceEndpointDefinitions.addAll(Arrays.asList(definitions));
        }

        ServiceEndpointDefinition[] definitions = new ServiceEndpointDefinition[serviceEndpointDefinitions.size()] ;
        serviceEndpointDefinitions.toArray(definitions);


        // The single result carries the application name, the tier key and the container's
        // override flag together with the gathered arrays.
        ServiceEndpointsConfiguration configuration =
                serviceEndpointConfigHelper.buildServiceEndPointConfigContainer(application.getName(),
                        key, serviceEndpointDefinitionContainer.isOverride(),
                        configs, definitions);
        return new ServiceEndpointsConfiguration[]{configuration};
    }

}
