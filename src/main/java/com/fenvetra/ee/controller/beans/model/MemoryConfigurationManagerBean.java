/*
 * Manages an application component's memory-monitoring settings (instance trackers, one memory
 * configuration, one cache configuration and custom cache configurations) and serves them to nodes
 * with change detection. Instance trackers go through the inherited persistor methods. The other
 * three kinds are delegated to helper persistors built in postConstruct. Each write checks
 * CONFIG_MEMORY_MONITORING on the component and, for trackers and custom caches, records a change
 * on the component's single memory or cache row. Node-facing reads compare a caller's timestamp
 * with the newest stored timestamp and return null when nothing changed. refreshCache keeps two
 * static per-component maps current using one grouped query per kind.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.memory.CacheConfiguration;
import com.fenvetra.ee.controller.api.dto.memory.CustomCacheConfiguration;
import com.fenvetra.ee.controller.api.dto.memory.InstanceTrackerConfiguration;
import com.fenvetra.ee.controller.api.dto.memory.MemoryConfiguration;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IMemoryConfigurationManager;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.CacheConfigurationEntity;
import com.fenvetra.ee.controller.entity.CustomCacheConfigurationEntity;
import com.fenvetra.ee.controller.entity.InstanceTrackerConfigurationEntity;
import com.fenvetra.ee.controller.entity.MemoryConfigurationEntity;
import com.fenvetra.ee.rest.controller.request.CacheConfigurationInfo;
import com.fenvetra.ee.rest.controller.request.MemoryConfigurationInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.type.LongType;

/**
 * Stateless bean exposed through both the public and internal local interfaces. Its own
 * persistence type is InstanceTrackerConfiguration, so calls such as _create, _update and _getById
 * with no helper prefix act on instance trackers.
 */
@Stateless
@Local({IMemoryConfigurationManager.class, IMemoryConfigurationManagerInternal.class})
@Interceptors({GuiceInterceptor.class})
public class MemoryConfigurationManagerBean
        extends AAppComponentConfigObjectPersistorBean<InstanceTrackerConfiguration, InstanceTrackerConfigurationEntity>
        implements IMemoryConfigurationManagerInternal {

    // JPQL query giving the newest cache-configuration timestamp for one component. When the
    // component has no rows, MAX yields null, and the callers replace that with a sentinel.
    private final static String GET_LATEST_CACHE_CONFIG_TIMESTAMP = "select MAX(e.lastModifiedTimestamp) from CacheConfigurationEntity e where e.applicationComponent.id = :componentId";
    // Same as the cache query, but over memory-configuration rows only. Instance trackers have no
    // timestamp query of their own, which is why tracker writes record a change on the memory
    // configuration row.
    private final static String GET_LATEST_MEMORY_CONFIG_TIMESTAMP = "select MAX(e.lastModifiedTimestamp) from MemoryConfigurationEntity e where e.applicationComponent.id = :componentId";

    // Native SQL that returns one (tierId, maxConfigTimestamp) row per component in the IN list.
    // Components with no rows are simply absent from the result.
    private final static String GET_LATEST_CACHE_CONFIG_TIMESTAMP_FOR_TIERS = "select e.application_component_id as tierId, MAX(e.last_modified_timestamp) as maxConfigTimestamp from cache_configuration as e where e.application_component_id IN (:componentIds) GROUP BY e.application_component_id";
    private final static String GET_LATEST_MEMORY_CONFIG_TIMESTAMP_FOR_TIERS = "select e.application_component_id as tierId, MAX(e.last_modified_timestamp) as maxConfigTimestamp from memory_configuration as e where e.application_component_id IN (:componentIds) GROUP BY e.application_component_id";


    // The three helpers below are constructed in postConstruct rather than injected. They are null
    // until the container has called it.
    private MemoryConfigurationPersistorBean memConfigMgr;
    private CacheConfigurationManagerBean cacheConfigMgr;
    private CustomCacheConfigurationManagerBean customCacheConfigMgr;


    // Static, so every pooled instance of this stateless bean shares the same map. Both maps are
    // keyed by application component (tier) id and hold the last loaded info along with the
    // timestamp it was loaded for.
    final private static ConcurrentHashMap<Long, TimestampedObject<MemoryConfigurationInfo>> memoryConfigurationCacheMap = new ConcurrentHashMap<Long, TimestampedObject<MemoryConfigurationInfo>>();
    final private static ConcurrentHashMap<Long, TimestampedObject<CacheConfigurationInfo>> cacheConfigurationInfoMap = new ConcurrentHashMap<Long, TimestampedObject<CacheConfigurationInfo>>();
    private static Logger logger = Logger.getLogger(MemoryConfigurationManagerBean.class.getName());
    // Substitute used by the cached paths when no timestamp exists for a component. The non-cached
    // node methods use -1 instead.
    private static final Long INVALID_LATEST_TIMESTAMP = -22L;

    @EJB
    private IApplicationManagerInternal appMgr;
    @EJB
    private IApplicationComponentManagerInternal appCompMgr;
    @Inject
    private AuditLogService auditLogService;
    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    public MemoryConfigurationManagerBean() {
    }

    // Calls the base setup first, so context, applicationComponentManager and identityManager are
    // in place before they are handed to each helper persistor.
    @Override
    public void postConstruct() {
        super.postConstruct();
        memConfigMgr = new MemoryConfigurationPersistorBean(context, applicationComponentManager, identityManager, auditLogService);
        cacheConfigMgr = new CacheConfigurationManagerBean(context, applicationComponentManager, identityManager, auditLogService);
        customCacheConfigMgr = new CustomCacheConfigurationManagerBean(context, applicationComponentManager, identityManager, auditLogService);
    }

    public ConcurrentHashMap<Long, TimestampedObject<MemoryConfigurationInfo>> getMemoryConfigurationCacheMap() {
        return memoryConfigurationCacheMap;
    }

    public ConcurrentHashMap<Long, TimestampedObject<CacheConfigurationInfo>> getCacheConfigurationInfoMap() {
        return cacheConfigurationInfoMap;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public InstanceTrackerConfiguration createInstanceTrackerConfiguration(InstanceTrackerConfiguration definition)
            throws ObjectNotFoundException, IllegalObjectStateException, ServerException {
        // The permission check is against the owning application component, not the tracker
        // itself; the final true argument is passed the same way on every check in this class.
        checkPermission(new EntityDefinition(EntityType.APPLICATION_COMPONENT, definition.getApplicationComponentId()), PermissionAction.CONFIG_MEMORY_MONITORING, true);

        InstanceTrackerConfiguration dto = _create(definition);
        // Runs after _create so that the returned DTO supplies the component id.
        updateMemoryConfigTimestamp(dto.getApplicationComponentId());
        return dto;
    }

    // Expects exactly one memory configuration per component; onCreate sets this up. If none
    // exists, get(0) throws IndexOutOfBoundsException.
    private void updateMemoryConfigTimestamp(long applicationComponentId) {
        List<MemoryConfigurationEntity> memConfigArr = memConfigMgr._getAllEntitiesForApplicationComponent(applicationComponentId);
        // only one memory configuration per application component
        MemoryConfigurationEntity memConfig = memConfigArr.get(0);
        memConfig.updateConfigChangeTimestamp();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteInstanceTrackerConfiguration(long id)
            throws ObjectNotFoundException, IllegalOperationException, ServerException {
        // Loads the tracker entity only to find its component for the permission check. The
        // timestamp change is made in validateOnDelete, which this class overrides.
        checkPermission(new EntityDefinition(EntityType.APPLICATION_COMPONENT, getConfigEntity(id,true).getApplicationComponent().getId()), PermissionAction.CONFIG_MEMORY_MONITORING, true);
        _delete(id);
    }

    // Overrides the base delete validation. After the inherited checks pass, it records a change
    // on the component's memory configuration, so tracker deletes are marked within the same
    // transaction.
    protected void validateOnDelete(InstanceTrackerConfigurationEntity e)
            throws ServerException {
        super.validateOnDelete(e);
        updateMemoryConfigTimestamp(e.getApplicationComponent().getId());
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public InstanceTrackerConfiguration[] getAllInstanceTrackerConfigurations(long applicationComponentId) throws ObjectNotFoundException, ServerException {
        return _getAllForApplicationComponent(applicationComponentId);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public InstanceTrackerConfiguration getInstanceTrackerConfigurationById(long configId) throws ObjectNotFoundException, ServerException {
        return _getById(configId);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public InstanceTrackerConfiguration updateInstanceTrackerConfiguration(InstanceTrackerConfiguration config)
            throws ObjectNotFoundException, IllegalOperationException, ServerException {
        // No explicit timestamp call is needed here, because setCustomUpdateProperties below
        // records the change during the update.
        checkPermission(new EntityDefinition(EntityType.APPLICATION_COMPONENT, config.getApplicationComponentId()), PermissionAction.CONFIG_MEMORY_MONITORING, true);

        return _update(config);
    }

    // Overrides the base update hook. It keeps the inherited property handling, then records the
    // change on the memory configuration of the entity's component.
    protected void setCustomUpdateProperties(InstanceTrackerConfigurationEntity entity, InstanceTrackerConfiguration config, InstanceTrackerConfigurationEntity currentEntity) throws ServerException {
        super.setCustomUpdateProperties(entity, config, currentEntity);
        updateMemoryConfigTimestamp(entity.getApplicationComponent().getId());
    }

    // memory configuration related methods (update the 'memory' configuration)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public MemoryConfiguration updateMemoryConfiguration(MemoryConfiguration config)
            throws ServerException {

        checkPermission(new EntityDefinition(EntityType.APPLICATION_COMPONENT, config.getApplicationComponentId()), PermissionAction.CONFIG_MEMORY_MONITORING, true);

        // The name is always overwritten with the class simple name, so any name the caller
        // supplies is ignored.
        config.setName(MemoryConfiguration.class.getSimpleName());

        // The stored entity is loaded by id to compare its real owner against the component id the
        // caller claims. The permission check above only covered the claimed id.
        MemoryConfigurationEntity existingConfigEntity = memConfigMgr.getConfigEntity(config.getId(), true);
        long oldId = existingConfigEntity.getApplicationComponent().getId();
        long newId = config.getApplicationComponentId();

        // For example, a stored owner of 7 with a requested component of 9 throws an unchecked
        // IllegalArgumentException and updates nothing.
        if (oldId != newId) {
            // the owning application component of a memory configuration must not change
            throw new IllegalArgumentException("Attempt to change applicationComponentId from " + oldId + " to " + newId
                    + "in MemoryConfiguration" + config.getId());
        }
        return memConfigMgr._update(config);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MemoryConfiguration getMemoryConfiguration(long applicationComponentId) throws ServerException {
        // Returns element 0 because each component has a single memory configuration. An empty
        // result throws ArrayIndexOutOfBoundsException.
        return memConfigMgr._getAllForApplicationComponent(applicationComponentId)[0];
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CustomCacheConfiguration createCustomCacheConfiguration(CustomCacheConfiguration config)
            throws ObjectNotFoundException, IllegalObjectStateException, ServerException {
        checkPermission(new EntityDefinition(EntityType.APPLICATION_COMPONENT, config.getApplicationComponentId()), PermissionAction.CONFIG_MEMORY_MONITORING, true);
        CustomCacheConfiguration dto = customCacheConfigMgr._create(config);
        // Custom cache changes are recorded on the component's single cache configuration row,
        // which is the row GET_LATEST_CACHE_CONFIG_TIMESTAMP reads.
        updateCacheConfigTimestamp(dto.getApplicationComponentId());
        return dto;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteCustomCacheConfiguration(long id)
            throws ObjectNotFoundException, IllegalOperationException, ServerException {
        // The owning component id is read before deleting, because it can no longer be fetched
        // from the entity afterwards. It is needed for both the permission check and the timestamp
        // update.
        Long applicationComponentId = customCacheConfigMgr.getConfigEntity(id ,true).getApplicationComponent().getId();
        checkPermission(new EntityDefinition(EntityType.APPLICATION_COMPONENT, applicationComponentId.longValue()), PermissionAction.CONFIG_MEMORY_MONITORING, true);
        customCacheConfigMgr._delete(id);
        updateCacheConfigTimestamp(applicationComponentId);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomCacheConfiguration[] getAllCustomCacheConfigurations(long applicationComponentId) throws ObjectNotFoundException, ServerException {
        return customCacheConfigMgr._getAllForApplicationComponent(applicationComponentId);

    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CacheConfiguration getCacheConfiguration(long applicationComponentId) throws ServerException {
        // The single cache configuration of the component, which onCreate creates with default
        // values.
        return cacheConfigMgr._getAllForApplicationComponent(applicationComponentId)[0];
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomCacheConfiguration getCustomCacheConfigurationById(long id) throws ObjectNotFoundException, ServerException {
        return customCacheConfigMgr._getById(id);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CacheConfiguration updateCacheConfiguration(CacheConfiguration config)
            throws ServerException {
        checkPermission(new EntityDefinition(EntityType.APPLICATION_COMPONENT, config.getApplicationComponentId()), PermissionAction.CONFIG_MEMORY_MONITORING, true);

        // As with the memory configuration, the stored name is forced to the class simple name.
        config.setName(CacheConfiguration.class.getSimpleName());
        return cacheConfigMgr._update(config);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CustomCacheConfiguration updateCustomCacheConfiguration(CustomCacheConfiguration config)
            throws ObjectNotFoundException, IllegalOperationException, ServerException {
        checkPermission(new EntityDefinition(EntityType.APPLICATION_COMPONENT, config.getApplicationComponentId()), PermissionAction.CONFIG_MEMORY_MONITORING, true);
        CustomCacheConfiguration dto = customCacheConfigMgr._update(config);
        updateCacheConfigTimestamp(dto.getApplicationComponentId());
        return dto;
    }

    // Mirrors updateMemoryConfigTimestamp for the cache configuration. It relies on exactly one
    // row existing and throws when the list is empty.
    private void updateCacheConfigTimestamp(long applicationComponentId) {
        List<CacheConfigurationEntity> cacheConfigArr = cacheConfigMgr._getAllEntitiesForApplicationComponent(applicationComponentId);
        // only one cache configuration per application component
        CacheConfigurationEntity cacheConfig = cacheConfigArr.get(0);
        cacheConfig.updateConfigChangeTimestamp();
    }

    // Called before application components are deleted. It accepts only ApplicationComponent as
    // the object class and removes every tracker, memory, custom cache and cache configuration
    // belonging to any of the given ids.
    @SuppressWarnings("unchecked")
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> applicationComponentIds) throws ServerException {
        ConfigObjectListenerHelper.assertType(objectClass, ApplicationComponent.class);

        EntityManager entityManager = getEntityManager();
        deleteEntitiesHelper.deleteEntities(InstanceTrackerConfigurationEntity.class,
                getAllEntitiesForApplicationComponents(applicationComponentIds), entityManager);
        deleteEntitiesHelper.deleteEntities(MemoryConfigurationEntity.class,
                memConfigMgr.getAllEntitiesForApplicationComponents(applicationComponentIds), entityManager);
        deleteEntitiesHelper.deleteEntities(CustomCacheConfigurationEntity.class,
                customCacheConfigMgr.getAllEntitiesForApplicationComponents(applicationComponentIds), entityManager);
        deleteEntitiesHelper.deleteEntities(CacheConfigurationEntity.class,
                cacheConfigMgr.getAllEntitiesForApplicationComponents(applicationComponentIds), entityManager);

        // Cache entries are dropped only after a successful commit. A rolled-back delete therefore
        // leaves the cached infos in place, and nodes never lose entries for components that still
        // exist.
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                for (Long appComponentId : applicationComponentIds) {
                    memoryConfigurationCacheMap.remove(appComponentId);
                    cacheConfigurationInfoMap.remove(appComponentId);
                }
            }
        });
    }

    // Runs when an application component is created. It gives the component the one default memory
    // configuration and the one default cache configuration that the get(0) and [0] lookups
    // elsewhere depend on.
    public void onCreate(APersistentObject object) throws ServerException {
        ConfigObjectListenerHelper.assertAConfigObjectType(object, ApplicationComponent.class);
        long applicationComponentId = object.getId();
        // create memory configuration
        MemoryConfiguration memConfig = MemoryConfiguration.getDefaultConfiguration();
        memConfig.setApplicationComponentId(applicationComponentId);
        memConfigMgr._create(memConfig);
        // create cache configuration
        CacheConfiguration cacheConfig = CacheConfiguration.getDefaultConfiguration();
        cacheConfig.setApplicationComponentId(applicationComponentId);
        cacheConfigMgr._create(cacheConfig);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CacheConfigurationInfo getLatestCacheConfigurationInfoForNode(long componentNodeId, long timestamp) {
        EntityManager entityManager = getEntityManager();
        // JPA find returns null for an unknown id, so componentNodeId must name an existing node
        // before getComponent is called.
        ApplicationComponentNodeEntity node = entityManager.find(ApplicationComponentNodeEntity.class, componentNodeId);
        Query query = entityManager.createQuery(GET_LATEST_CACHE_CONFIG_TIMESTAMP);
        Long componentId = node.getComponent().getId();
        query.setParameter("componentId", componentId);
        // Marks the query as cacheable in the Hibernate query cache, since nodes poll this often.
        query.setHint("org.hibernate.cacheable", true);
        Long latestTimestamp = (Long) query.getSingleResult();
        // With no rows, the result becomes -1. A caller that sends -1 then gets null, and any
        // other value gets a fresh info carrying -1.
        if (latestTimestamp == null) {
            latestTimestamp = -1L;
        }

        // Change detection: if the node already holds timestamp 1500 and the newest row is also
        // 1500, null means the node should keep what it has.
        if (latestTimestamp.equals(timestamp)) {
            return null;
        }

        // Bundles the single cache configuration with all custom cache configurations, stamped
        // with the timestamp the node should send back next time.
        return new CacheConfigurationInfo(latestTimestamp, cacheConfigMgr._getAllForApplicationComponentInternal(componentId)[0],
                customCacheConfigMgr._getAllForApplicationComponentInternal(componentId));

    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MemoryConfigurationInfo getLatestMemoryConfigurationInfoForNode(long componentNodeId, long timestamp) {
        EntityManager entityManager = getEntityManager();
        // Same flow as the cache variant, but the payload is the memory configuration plus the
        // component's instance trackers from the inherited persistor.
        ApplicationComponentNodeEntity node = entityManager.find(ApplicationComponentNodeEntity.class, componentNodeId);
        Query query = entityManager.createQuery(GET_LATEST_MEMORY_CONFIG_TIMESTAMP);
        Long componentId = node.getComponent().getId();
        query.setParameter("componentId", componentId);
        query.setHint("org.hibernate.cacheable", true);
        Long latestTimestamp = (Long) query.getSingleResult();
        if (latestTimestamp == null) {
            latestTimestamp = -1L;
        }

        if (latestTimestamp.equals(timestamp)) {
            return null;
        }

        return new MemoryConfigurationInfo(latestTimestamp, memConfigMgr._getAllForApplicationComponentInternal(componentId)[0],
                _getAllForApplicationComponentInternal(componentId));

    }

    // Refreshes one component's memory entry from precomputed timestamps. putIfAbsent guarantees a
    // single TimestampedObject per component: either the existing entry or newObj once it is
    // stored. Its lock serializes refreshes, so two threads never reload the same component at
    // once.
    private void refreshMemCache(long componentId, Map<Long, Long> latestTimestampsMap) {
        TimestampedObject newObj = new TimestampedObject();
        TimestampedObject timestampedObject = memoryConfigurationCacheMap.putIfAbsent(componentId, newObj);
        // If the value was absent, then the hashmap would have newObj only and
        // we should use it
        if (timestampedObject == null) {
            timestampedObject = newObj;
        }

        timestampedObject.lock();
        try {
            Long latestTimestamp = getCachedLatestMemoryConfigTimestamp(componentId, latestTimestampsMap);
            // The entry is reloaded only when the timestamp has moved. For example, map value 1500
            // against cached 1200 reloads and stores 1500, and the next refresh with 1500 does
            // nothing. A component missing from the map compares as -22.
            if (latestTimestamp != timestampedObject.getLastModifiedTimestamp()) {
                TimestampedObject<MemoryConfigurationInfo> mcTimestampedObject = forceGetMemoryConfigurations(componentId, latestTimestamp);
                // The object and its timestamp are updated in place on the shared instance, so
                // readers holding this entry see the new content without a map replace.
                timestampedObject.setObject(mcTimestampedObject.getObject(), mcTimestampedObject.getLastModifiedTimestamp());
            }
        }
        finally {
            timestampedObject.unlock();
        }
    }


    // Uncached path: it runs the timestamp query first, then loads the info stamped with that
    // timestamp.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TimestampedObject<MemoryConfigurationInfo> forceGetMemoryConfigurations(long componentId) {
            Long latestTimestamp = getLatestMemoryConfigTimestamp(componentId);
            return forceGetMemoryConfigurations(componentId, latestTimestamp);
    }

    // Always returns a non-null wrapper. When the component has no memory configuration, the
    // wrapper holds a null object but still carries the timestamp, so repeated lookups can still
    // match it.
    private TimestampedObject<MemoryConfigurationInfo> forceGetMemoryConfigurations(long componentId, Long latestTimestamp) {
        TimestampedObject<MemoryConfigurationInfo> timestampedObject = new TimestampedObject<MemoryConfigurationInfo>();
        MemoryConfigurationInfo memoryConfigurationInfo = getMemoryConfigurations(componentId, latestTimestamp);
        if (memoryConfigurationInfo != null) {
            timestampedObject.setObject(memoryConfigurationInfo, latestTimestamp);
        } else {
            timestampedObject.setObject(null, latestTimestamp);
        }
        return timestampedObject;
    }


    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Long getLatestMemoryConfigTimestamp(long componentId) {
        // Uses the inherited helper for a cacheable query without auto-flush, in place of the
        // explicit hint and flush-mode setup in getLatestCacheConfigTimestamp.
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(GET_LATEST_MEMORY_CONFIG_TIMESTAMP);
        query.setParameter("componentId", componentId);
        Long latestTimestamp = (Long) query.getSingleResult();

        if (latestTimestamp == null) {
            latestTimestamp = INVALID_LATEST_TIMESTAMP;
        }
        return latestTimestamp;
    }


    // Reads the precomputed timestamp for one component. A component with no row in the grouped
    // query gets -22, matching what getLatestMemoryConfigTimestamp returns for the same case.
    private Long getCachedLatestMemoryConfigTimestamp(long componentId, Map<Long, Long> latestTimestampsMap) {
        Long latestTimestamp = latestTimestampsMap.get(componentId);
        if (latestTimestamp == null) {
            latestTimestamp = INVALID_LATEST_TIMESTAMP;
        }
        return latestTimestamp;
    }

    // Returns null instead of throwing when the component has no memory configuration, unlike
    // getMemoryConfiguration, which indexes [0] directly.
    private MemoryConfigurationInfo getMemoryConfigurations(long componentId, long latestTimestamp) {
        MemoryConfiguration[] memoryConfigurations = memConfigMgr._getAllForApplicationComponentInternal(componentId);

        if (memoryConfigurations.length > 0) {
            MemoryConfigurationInfo configs = new MemoryConfigurationInfo(latestTimestamp,
                    memoryConfigurations[0], _getAllForApplicationComponentInternal(componentId));

            return configs;
        }
        return null;
    }


    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void refreshCaches() {
        // Each application is refreshed separately. refreshCache catches its own exceptions, so
        // one failing application does not stop the remaining ones.
        Collection<Long> allActiveApplicationIds = appMgr.getAllActiveApplicationIds();
        for (long appId : allActiveApplicationIds) {
            refreshCache(appId);
        }

    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void refreshCache(long appId) {
        try {
            EntityManager em = getEntityManager();
            // Clearing the persistence context detaches previously loaded entities, so the reloads
            // below read current database state rather than copies already held in this context.
            em.clear();
            // Component ids come from the metadata cache, not from the database.
            Collection<Long> componentIds = metadataCache.getTierIdsByAppId(appId);
            // Precompute timestamps for all the components in one query
            Map<Long, Long> tierToMemoryConfigTimestampMap = getLatestTimestampMap(em, componentIds,
                    GET_LATEST_MEMORY_CONFIG_TIMESTAMP_FOR_TIERS);

            Map<Long, Long> tierToCacheConfigTimestampMap = getLatestTimestampMap(em, componentIds,
                    GET_LATEST_CACHE_CONFIG_TIMESTAMP_FOR_TIERS);

            // Both caches are refreshed for each component, each using its own timestamp map and
            // its own per-entry lock.
            for (Long compId : componentIds) {
                refreshMemCache(compId, tierToMemoryConfigTimestampMap);
                refreshCConfigCache(compId, tierToCacheConfigTimestampMap);
            }
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Failed to refresh caches information for component " + appId, e);
        }
    }


    // Returns null for an empty id collection. refreshCache then loops over no ids, so the null
    // map is never read.
    private Map<Long, Long> getLatestTimestampMap(EntityManager entityManager, Collection<Long> componentIds,
                                                  String queryStr) {
        if (componentIds.isEmpty()) {
            return null;
        }

        Query query = entityManager.createNativeQuery(queryStr);
        query.setParameter("componentIds", componentIds);
        // Unwraps to Hibernate's SQLQuery to declare both result columns as Long. Without this,
        // the column types would depend on what the JDBC driver returns, and the (Long) casts in
        // createTierIdToTimestampMapFromResults rely on them.
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addScalar("tierId", LongType.INSTANCE);
        sqlQuery.addScalar("maxConfigTimestamp", LongType.INSTANCE);
        sqlQuery.addSynchronizedQuerySpace("");
        // COMMIT flush mode keeps pending changes in the session from being flushed just to run
        // this read.
        query.setFlushMode(FlushModeType.COMMIT);
        List<Object> queryResults = query.getResultList();

        return createTierIdToTimestampMapFromResults(queryResults);
    }


    // Each result row is an Object[] of {tierId, maxConfigTimestamp}. For example, rows (7,1500)
    // and (9,1620) give {7=1500, 9=1620}, and tier 11 with no rows stays absent. A null or empty
    // result gives an empty map.
    private Map<Long, Long> createTierIdToTimestampMapFromResults(List<Object> queryResults) {
        Map<Long, Long> tierIdToTimestampMap = new HashMap();
        if (queryResults != null && queryResults.size() > 0) {
            for (Object tierIdAndTimeStampObject : queryResults) {
                Object[] row = (Object[]) tierIdAndTimeStampObject;
                Long componentId = (Long) row[0];
                Long timestamp = (Long) row[1];
                tierIdToTimestampMap.put(componentId, timestamp);
            }
        }
        return tierIdToTimestampMap;

    }


    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MemoryConfigurationInfo getCachedLatestMemoryConfigForNode(long componentNodeId, long timestamp) {
        NodeProto.Node node = metadataCache.getNodeById(componentNodeId);
        if (node == null) {
            return null;
        }
        long componentId = node.getTier();
        TimestampedObject<MemoryConfigurationInfo> timestampedObject = memoryConfigurationCacheMap.get(node.getTier());
        // On a cache miss, the info is loaded directly. putIfAbsent keeps whichever entry was
        // stored first; if another thread won the race, this call still returns its own freshly
        // loaded result.
        if (timestampedObject == null) {
            timestampedObject = forceGetMemoryConfigurations(componentId);
            memoryConfigurationCacheMap.putIfAbsent(componentId, timestampedObject);
        }
        // Returns null when the node's timestamp equals the cached one. Because missing data is
        // stamped -22, a node that sends -22 gets null as well.
        if (timestampedObject.getLastModifiedTimestamp() == timestamp) {
            return null;
        }
        return timestampedObject.getObject();
    }

    // Same per-component pattern as refreshMemCache, applied to the cache map and cache
    // timestamps.
    private void refreshCConfigCache(long componentId, Map<Long, Long> latestTimestampsMap) {
        TimestampedObject<CacheConfigurationInfo> newObj = new TimestampedObject<>();
        TimestampedObject<CacheConfigurationInfo> timestampedObject = cacheConfigurationInfoMap.putIfAbsent(componentId, newObj);
        if (timestampedObject == null) {
            timestampedObject = newObj;
        }
        timestampedObject.lock();
        try {
            Long latestTimestamp = getCachedLatestCacheConfigTimestamp(componentId, latestTimestampsMap);
            // Reloads only when the precomputed timestamp differs from the one stored on the
            // shared entry.
            if (latestTimestamp!=timestampedObject.getLastModifiedTimestamp()) {
                TimestampedObject<CacheConfigurationInfo> ccTimestampedObject = forceGetCacheConfig(componentId, latestTimestamp);
                timestampedObject.setObject(ccTimestampedObject.getObject(), ccTimestampedObject.getLastModifiedTimestamp());
            }
        }
        finally {
            timestampedObject.unlock();
        }

    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TimestampedObject<CacheConfigurationInfo> forceGetCacheConfig(long componentId) {
        Long latestTimestamp = getLatestCacheConfigTimestamp(componentId);
        return forceGetCacheConfig(componentId, latestTimestamp);
    }

    // Like the memory variant, this always returns a wrapper. The object is null when the
    // component has no cache configuration, and the timestamp is kept either way.
    private TimestampedObject<CacheConfigurationInfo> forceGetCacheConfig(long componentId, Long latestTimestamp) {
        TimestampedObject<CacheConfigurationInfo> timestampedObject = new TimestampedObject<>();
        CacheConfigurationInfo cacheConfigurationInfo = getCacheConfigurationInfo(componentId, latestTimestamp);
        if (cacheConfigurationInfo != null) {
            timestampedObject.setObject(cacheConfigurationInfo, latestTimestamp);
        } else {
            timestampedObject.setObject(null, latestTimestamp);
        }
        return timestampedObject;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Long getLatestCacheConfigTimestamp(long componentId) {
        Query query = getEntityManager().createQuery(GET_LATEST_CACHE_CONFIG_TIMESTAMP);
        query.setParameter("componentId", componentId);
        // Sets COMMIT flush mode and the cacheable hint explicitly, which is the same setup
        // getLatestMemoryConfigTimestamp gets through its helper.
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        Long latestTimestamp = (Long) query.getSingleResult();
        // No cache rows gives -22, the same value that getCachedLatestCacheConfigTimestamp returns
        // for a component missing from the grouped result.
        if (latestTimestamp == null) {
            latestTimestamp = INVALID_LATEST_TIMESTAMP;
        }
        return latestTimestamp;
    }


    private Long getCachedLatestCacheConfigTimestamp(long componentId, Map<Long, Long> latestTimestampsMap) {
        Long latestTimestamp = latestTimestampsMap.get(componentId);
        if (latestTimestamp == null) {
            latestTimestamp = INVALID_LATEST_TIMESTAMP;
        }
        return latestTimestamp;
    }


    // Pairs the first cache configuration with every custom cache configuration of the component.
    // It returns null when there is no cache configuration.
    private CacheConfigurationInfo getCacheConfigurationInfo(long componentId, long latestTimestamp) {
        CacheConfiguration[] cacheConfigurations = cacheConfigMgr._getAllForApplicationComponentInternal(componentId);

        if (cacheConfigurations.length > 0) {
            CacheConfigurationInfo configs = new CacheConfigurationInfo(latestTimestamp,
                    cacheConfigurations[0], customCacheConfigMgr._getAllForApplicationComponentInternal(componentId));

            return configs;
        }
        return null;
    }


    // Cache counterpart of getCachedLatestMemoryConfigForNode, with the same unknown-node,
    // cache-miss and unchanged-timestamp handling.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CacheConfigurationInfo getCachedLatestCacheConfigForNode(long componentNodeId, long timestamp) {
        NodeProto.Node node = metadataCache.getNodeById(componentNodeId);
        if (node==null) {
            return null;
        }
        long componentId = node.getTier();
        // Looks up by the tier id of the node, since both maps are keyed by component rather than
        // by node.
        TimestampedObject<CacheConfigurationInfo> timestampedObject = cacheConfigurationInfoMap.get(componentId);
        if (timestampedObject == null) {
            timestampedObject = forceGetCacheConfig(componentId);
            cacheConfigurationInfoMap.putIfAbsent(componentId, timestampedObject);
        }

        if (timestampedObject.getLastModifiedTimestamp() == timestamp) {
            return null;
        }
        return timestampedObject.getObject();
    }
}
