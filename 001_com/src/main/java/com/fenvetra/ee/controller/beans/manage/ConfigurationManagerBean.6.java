package com.fenvetra.ee.controller.beans.manage;
import com.appdynamics.controller.audit.AuditLogHelper;
import com.appdynamics.controller.audit.AuditManager;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.api.dto.HibernateQueryStatisticSummary;
import com.fenvetra.ee.controller.api.dto.HibernateQueryStatistics;
import com.fenvetra.ee.controller.api.dto.SecondLevelCacheStatistics;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.WrapperException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.BackendConfigCacheService;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.model.ControllerHibernateQueryCacheConstants;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AgentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.ComponentTypeEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.fenvetra.ee.controller.entity.NodeTypeEntity;
import com.fenvetra.ee.controller.entity.OSTypeEntity;
import com.fenvetra.ee.controller.entity.RoleEntity;
import com.fenvetra.ee.controller.entity.UserEntity;
import com.fenvetra.ee.util.clock.ClockUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.sql.DataSource;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;

import org.apache.commons.lang.StringUtils;
import org.hibernate.CacheMode;
import org.hibernate.Session;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.stat.QueryStatistics;
import org.hibernate.stat.Statistics;

/**
 * Session bean implementation class ConfigurationManagerBean
 *
 */
@Stateless
@Local(
        value = {IConfigurationManager.class, IConfigurationManagerInternal.class}
)
@Interceptors(
        {GuiceInterceptor.class}
)
public class ConfigurationManagerBean
        extends AControllerSessionBean
        implements IConfigurationManagerInternal {

    private static final Logger logger = Logger.getLogger(ConfigurationManagerBean.class.getName());

    // Static, so all pooled instances of this stateless bean share the same items.
    private static final ConcurrentHashMap<String, ConfigurationItem> itemsCache = new ConcurrentHashMap<String, ConfigurationItem>();

    @Inject
    @ControllerDataSource
    private DataSource datasource;

    @Inject
    private BackendConfigCacheService backendConfigCacheService;

    // Reads the audit settings once and pushes them into the static holders used by auditing.
    private void postRefreshCache() {
        final boolean newAuditEnabled = isAuditEnabled();
        final boolean newChangesColumnPersisted = isChangesColumnPersisted();
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Setting audit enabled flag to " + newAuditEnabled);
            logger.log(Level.FINE, "Setting changes column persisted flag to " + newChangesColumnPersisted);
        }
        AuditManager.setAuditEnabled(newAuditEnabled);
        AuditLogHelper.setChangesColumnPersisted(newChangesColumnPersisted);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void setControllerFlag(String name, String value) throws Exception {
        // Only system-role callers may change flags. Non-system users get PermissionException
        // before any flag is touched.
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Current user does not have access to this method.");
        }
        setControllerFlagInternal(name, value);
    }

    // Unlike setControllerFlag, this does no role check, so callers must have done their own
    // authorization.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    protected void setControllerFlagInternal(String name, String value) throws Exception {
        // These two flags are rejected here and must go through their dedicated setters, which
        // delegate to the backend config cache service instead of ControllerFlags.
        if ("appdynamics.controller.new.agent.backend.resolution.enabled".equals(name)) {
            throw new IllegalArgumentException("'appdynamics.controller.new.agent.backend.resolution.enabled' property must be set explicitly via setNewAgentBackendResolutionEnabled()");
        }
        if ("appdynamics.controller.send.tier.specific.backend.resolution.to.agents".equals(name)) {
            throw new IllegalArgumentException("'appdynamics.controller.send.tier.specific.backend.resolution.to.agents' property must be set explicitly via setTierSpecificBackendResolutionConfigSentToAgents()");
        }

        // Only the single given name and value are applied. The other flags are not passed in this
        // call.
        ControllerFlags.getInstance().fromProperties(Collections.singletonMap(name, value));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void setNewAgentBackendResolutionEnabled(boolean enabled) {
        backendConfigCacheService.setNewAgentBackendResolutionEnabled(enabled);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Boolean setTierSpecificBackendResolutionConfigSentToAgents(Boolean enabled) throws IllegalOperationException {
        return backendConfigCacheService.setTierSpecificBackendResolutionConfigSentToAgents(enabled);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public SecondLevelCacheStatistics[] getCacheStatistics() throws ServerException {
        EntityManager entityManager = getEntityManager();
        // The delegate is cast to a Hibernate Session, so this requires Hibernate as the JPA
        // provider.
        Session session = (Session) entityManager.getDelegate();
        Statistics statistics = session.getSessionFactory().getStatistics();

        // get SecondLevelCacheStatistics region name summaries
        TreeMap<String, SecondLevelCacheStatistics> regionName2Stats = new TreeMap<String, SecondLevelCacheStatistics>();
        String[] regionNames = statistics.getSecondLevelCacheRegionNames();
        for (String regionName : regionNames) {
            SecondLevelCacheStatistics stats = new SecondLevelCacheStatistics();
            stats.setCacheRegionName(regionName);

            org.hibernate.stat.SecondLevelCacheStatistics hibernateStats = statistics.getSecondLevelCacheStatistics(regionName);
            stats.setElementCountInMemory(hibernateStats.getElementCountInMemory());
            stats.setSizeInMemory(hibernateStats.getSizeInMemory());
            stats.setHitCount(hibernateStats.getHitCount());
            stats.setPutCount(hibernateStats.getPutCount());
            stats.setMissCount(hibernateStats.getMissCount());

            regionName2Stats.put(regionName, stats);
        }
        return regionName2Stats.values().toArray(new SecondLevelCacheStatistics[regionName2Stats.size()]);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void dumpCacheStatistics() {
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public HibernateQueryStatisticSummary getHibernateQueryStatisticsSummary() throws ServerException {
        EntityManager entityManager = getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Statistics statistics = session.getSessionFactory().getStatistics();

        HibernateQueryStatisticSummary summary = new HibernateQueryStatisticSummary();
        // Counts the distinct query strings Hibernate tracks, not how many times they ran.
        summary.setNumberOfQueryStats(statistics.getQueries().length);
        summary.setQueryCacheHitCount(statistics.getQueryCacheHitCount());
        summary.setQueryCacheMissCount(statistics.getQueryCacheMissCount());
        summary.setQueryCachePutCount(statistics.getQueryCachePutCount());
        summary.setQueryExecutionCount(statistics.getQueryExecutionCount());
        summary.setQueryExecutionMaxTime(statistics.getQueryExecutionMaxTime());
        summary.setQueryExecutionMaxTimeQueryString(statistics.getQueryExecutionMaxTimeQueryString());

        return summary;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public HibernateQueryStatistics[] getHibernateQueryStatistics() throws ServerException {
        EntityManager entityManager = getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Statistics statistics = session.getSessionFactory().getStatistics();

        // get detail statistics
        TreeMap<Long, HibernateQueryStatistics> executionCount2Stats = new TreeMap<Long, HibernateQueryStatistics>(Collections.reverseOrder());
        String[] queries = statistics.getQueries();
        for (String query : queries) {
            HibernateQueryStatistics stats = new HibernateQueryStatistics();
            stats.setQuery(query);

            QueryStatistics queryStats = statistics.getQueryStatistics(query);
            stats.setHitCount(queryStats.getCacheHitCount());
            stats.setMissCount(queryStats.getCacheMissCount());
            stats.setPutCount(queryStats.getCachePutCount());
            stats.setExecutionCount(queryStats.getExecutionCount());
            stats.setExecutionRowCount(queryStats.getExecutionRowCount());
            stats.setExecutionAvgTime(queryStats.getExecutionAvgTime());
            stats.setExecutionMaxTime(queryStats.getExecutionMaxTime());
            stats.setExecutionMinTime(queryStats.getExecutionMinTime());

            // Putting with an existing count replaces the earlier query's statistics for that
            // count.
            executionCount2Stats.put(queryStats.getExecutionCount(), stats);

        }
        return executionCount2Stats.values().toArray(new HibernateQueryStatistics[executionCount2Stats.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void resetCacheStatistics() throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Current user does not have access to this method.");
        }
        // The internal variant has no role check and is public on the interface, so other beans
        // can reset statistics without a system role.
        resetCacheStatisticsInternal();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void resetCacheStatisticsInternal() throws ServerException {
        EntityManager entityManager = getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Statistics statistics = session.getSessionFactory().getStatistics();
        // Statistics may be null, in which case there is nothing to reset.
        if (statistics != null) {
            // reset stats
            statistics.clear();
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void clearEntitiesCache() throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Current user does not have access to this method.");
        }
        clearEntitiesCacheInternal();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    protected void clearEntitiesCacheInternal() throws ServerException {
        CacheManager cacheManager = CacheManager.getInstance();
        // Clears every ehcache cache in the singleton manager, not just the entity regions.
        cacheManager.clearAll();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void evictStaleCacheElements() throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Current user does not have access to this method.");
        }
        evictStaleCacheElementsInternal();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void evictStaleCacheElementsInternal() {
        long startTime = ClockUtils.getCurrentTime();
        CacheManager cacheManager = CacheManager.getInstance();
        for (String cacheName : cacheManager.getCacheNames()) {
            Cache cache = cacheManager.getCache(cacheName);
            logger.fine("cleaning expired cache elements from cache: " + cacheName);
            cache.evictExpiredElements();
        }
        // Reports the elapsed time of the whole pass over all caches in milliseconds.
        logger.log(Level.INFO, "Evicting expired elements from ehcache took " + (ClockUtils.getCurrentTime() - startTime) + " msec");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void refreshEntitiesCache() throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Current user does not have access to this method.");
        }

        refreshEntitiesCacheInternal();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void refreshEntitiesCacheInternal() throws ServerException {
        EntityManager entityManager = getEntityManager();

        // When the metadata cache bypasses the second-level cache, preloading it is skipped.
        if (ControllerFlags.getInstance().isMetadataCacheBypass2ndLevelCache()) {
            logger.info("ID000002 Skipping 2nd level cache initialization");
            return;
        }

        logger.info("ID000002 Initializing the Second Level Cache");

        cacheEntity(entityManager, AccountEntity.class);
        cacheEntity(entityManager, UserEntity.class);
        cacheEntity(entityManager, RoleEntity.class);
        cacheEntity(entityManager, ApplicationEntity.class);
        cacheEntity(entityManager, ApplicationComponentEntity.class);
        cacheEntityNonHistorical(entityManager, ApplicationComponentNodeEntity.class);
        cacheEntityNonHistorical(entityManager, MachineInstanceEntity.class);
        cacheEntity(entityManager, AgentEntity.class);
        cacheEntity(entityManager, NodeTypeEntity.class);
        cacheEntity(entityManager, OSTypeEntity.class);
        cacheEntity(entityManager, ComponentTypeEntity.class);

        logger.info("ID000002 Completed initializing the Second Level Cache");

    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void clearHibernateQueryCache(String regionName) throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Current user does not have access to this method.");
        }

        clearHibernateQueryCacheInternal(regionName);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    protected void clearHibernateQueryCacheInternal(String regionName) throws ServerException {
        EntityManager entityManager = getEntityManager();
        Session hibernateSession = AEntity.getHibernateSession(entityManager);
        SessionFactoryImpl sessionFactory = (SessionFactoryImpl) hibernateSession.getSessionFactory();
        // Null, empty or whitespace-only names evict every query cache region.
        if (StringUtils.isBlank(regionName)) {
            sessionFactory.evictQueries();
        } else {
            // Only region names listed in ControllerHibernateQueryCacheConstants may be evicted
            // one at a time. Any other name raises IllegalArgumentException.
            if (ControllerHibernateQueryCacheConstants.contains(regionName)) {
                sessionFactory.evictQueries(regionName);
            } else {
                throw new IllegalArgumentException("Unexpected query region name: " + regionName);
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void evictEntityClassFromHibernateCache(String entityFullPackageClassName) throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Current user does not have access to this method.");
        }

        evictEntityClassFromHibernateCacheInternal(entityFullPackageClassName);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void evictEntityClassFromHibernateCacheInternal(String entityFullPackageClassName) throws ServerException {
        EntityManager entityManager = getEntityManager();
        Session hibernateSession = AEntity.getHibernateSession(entityManager);
        SessionFactoryImpl sessionFactory = (SessionFactoryImpl) hibernateSession.getSessionFactory();
        // Class.forName loads and initializes the named class. The cast is unchecked, so the
        // isAssignableFrom test is what enforces that the class is an entity.
        try {
            Class<? extends AEntity> entityClass = (Class<? extends AEntity>) Class.forName(entityFullPackageClassName);
            if (entityClass == null || !AEntity.class.isAssignableFrom(entityClass)) {
                throw new IllegalArgumentException("Specified class must extend AEntity: " + entityFullPackageClassName);
            }
            sessionFactory.evict(entityClass);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot find specified class: " + entityFullPackageClassName, e);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void evictCollectionsFromHibernateCache(String collectionRoleName) throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Current user does not have access to this method.");
        }

        evictCollectionsFromHibernateCacheInternal(collectionRoleName);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    protected void evictCollectionsFromHibernateCacheInternal(String collectionRoleName) throws ServerException {
        EntityManager entityManager = getEntityManager();
        Session hibernateSession = AEntity.getHibernateSession(entityManager);
        SessionFactoryImpl sessionFactory = (SessionFactoryImpl) hibernateSession.getSessionFactory();
        // Evicts every cached instance of the collection role, which Hibernate names as the owning
        // entity name plus the property name.
        sessionFactory.evictCollection(collectionRoleName);

    }

    private <T extends AEntity> void cacheEntityNonHistorical(EntityManager entityManager, Class<T> clazz) {
        String simpleName = clazz.getSimpleName();
        logger.info("Refreshing cached entity with non historical entries: " + simpleName);

        Query query = entityManager.createQuery("select e from " + simpleName + " e where e.historical = false");
        // REFRESH makes Hibernate skip reading the second-level cache and write every loaded row
        // into it, so stale cached copies are replaced from the database.
        query.setHint("org.hibernate.cacheMode", CacheMode.REFRESH);
        List<AEntity> entities = query.getResultList();

        // touch each entity, clearing the persistence context every 10000 entities
        int count = 0;
        for (AEntity entity : entities) {
            entity.getId();
            count++;
            if (count % 10000 == 0) {
                entityManager.clear();
                count = 0;
            }
        }

        // Detaches whatever is left so the refreshed entities do not stay in this persistence
        // context.
        entityManager.clear();
    }

    private <T extends AEntity> void cacheEntity(EntityManager entityManager, Class<T> clazz) {
        String simpleName = clazz.getSimpleName();
        logger.info("ID000002 Refreshing cached entity: " + simpleName);
        Query query = entityManager.createQuery("select e from " + simpleName + " e");
        // Same REFRESH hint as the non-historical variant; the result list is only loaded to
        // populate the second-level cache.
        query.setHint("org.hibernate.cacheMode", CacheMode.REFRESH);
        query.getResultList();

        // Clearing after each entity type keeps the persistence context from holding every loaded
        // entity for the whole refresh.
        entityManager.clear();
        logger.info("ID000002 Completed refreshing cached entity: " + simpleName);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ConfigurationItem[] getAllConfigurationItems() throws ServerException {
        // Each item is copied, so changes to the returned array do not reach the shared cache.
        Collection<ConfigurationItem> values = itemsCache.values();
        ConfigurationItem[] array = new ConfigurationItem[values.size()];
        int i = 0;
        for (ConfigurationItem item : values) {
            array[i++] = new ConfigurationItem(item);
        }
        return array;
    }

    /**
     * fetches all configuration items from database.
     * Package-private visible to for testing purpose
     *
     * @return array of configuration items
     * @throws WrapperException in case of database exceptions
     */
    @VisibleForTesting
    ConfigurationItem[] getItemsFromDatabase() throws WrapperException {
        ArrayList<ConfigurationItem> configList = new ArrayList<ConfigurationItem>();
        // Try-with-resources closes the result set, statement and connection in reverse order,
        // even when a read fails.
        try (Connection conn = datasource.getConnection()){
            // Column order here must match the positional getters below, from 1 for name through 5
            // for scope.
            try(PreparedStatement stmt = conn.prepareStatement("SELECT name,value,description, updateable, scope FROM global_configuration")) {
                try (ResultSet rs = stmt.executeQuery()){
                    while (rs.next()) {
                        ConfigurationItem item = new ConfigurationItem();
                        item.setName(rs.getString(1));
                        item.setValue(rs.getString(2));
                        item.setDescription(rs.getString(3));
                        item.setUpdateable(rs.getBoolean(4));
                        item.setScope(rs.getString(5));
                        configList.add(item);
                    }
                }
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "Failed retrieving global configuration from database", ex);
            throw new WrapperException("Failed retrieving global configuration from database", ex);
        }
        return configList.toArray(new ConfigurationItem[configList.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ConfigurationItem getConfigurationItem(String name) {
        // ConcurrentHashMap.get throws on a null key, so blank names return null before the
        // lookup.
        if (StringUtils.isBlank(name)) {
            return null;
        }

        ConfigurationItem item = itemsCache.get(name);

        // Returns a copy so callers cannot alter the shared cached item.
        return item == null ? null : new ConfigurationItem(item);
    }

}
