/*
 * Runs the metadata cache either in memory or against an external cache store, chosen from a
 * controller flag at construction and switchable later through moveToCacheImplType. When in
 * memory, the base class gets a null store, but the adapter always keeps the real store so a later
 * switch can reattach it. The initialized marker and expiration time are answered by the base
 * class in memory mode and by this class otherwise, the marker being kept as a one-byte entry in
 * the store. Each switch changes the TTL, the base class store and the global flag together, so
 * isConfiguredForInMemory agrees with the active mode afterwards.
 */
package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.metric.query.MetricConfigMapService;
import com.appdynamics.metric.query.MetricDao;
import com.appdynamics.metric.query.MetricMetadataService;
import com.appdynamics.metric.query.MetricMetadataStatisticsService;
import com.appdynamics.metric.query.MetricQueryAdminService;
import com.appdynamics.platform.Container;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.apm.db.AgentDao;
import com.appdynamics.platform.apm.db.ApplicationComponentDao;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.apm.db.ApplicationDiagnosticDataDao;
import com.appdynamics.platform.apm.db.DashboardDao;
import com.appdynamics.platform.apm.db.IdentityDao;
import com.appdynamics.platform.apm.db.JMXInstanceNameDao;
import com.appdynamics.platform.apm.db.MachineInstanceDao;
import com.appdynamics.platform.apm.db.MobileApplicationDao;
import com.appdynamics.platform.apm.db.UserDao;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.CacheImplType;
import com.appdynamics.platform.services.cache.CacheKeyspace;
import com.appdynamics.platform.services.cache.CacheStore;
import com.appdynamics.platform.services.cache.exception.CacheServiceException;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.ISimMachineEntityToSimMachineProtoConverter;
import com.appdynamics.ua.controller.db.agents.IUaAgentDao;
import com.appdynamics.ua.controller.db.books.IUaBookDao;
import com.appdynamics.ua.controller.db.configurations.IUaConfigurationDao;
import com.appdynamics.ua.controller.db.groups.IUaGroupAgentDao;
import com.appdynamics.ua.controller.db.groups.IUaGroupBookDao;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.Marker;

@Singleton
public class MetadataCacheImpl extends BaseMetadataCache {

    /**
     * Logger is created with the METADATA_CACHE marker, and every message logged through it
     * carries that marker.
     */
    private static final Logger logger = RepetitiveMessageLogManager.getLogger(
            MetadataCacheImpl.class.getName(), 10, TimeUnit.MINUTES.toMillis(1),
            new Marker[]{Markers.METADATA_CACHE});

    /**
     * Wraps the store even in memory mode; it is the only handle to the store once the base class
     * has been given null.
     */
    private final CacheStoreAdapter cacheAdapter;
    private Integer ttlInSecs;

    @Inject
    public MetadataCacheImpl(CacheStore store, MetricDao metricDao, AccountDao accountDao,
            IPersistenceManager persistenceManager, Container container,
            UserDao userDao, ApplicationDao applicationDao, MobileApplicationDao mobileApplicationDao,
            ApplicationComponentDao compDao, MachineInstanceDao machineInstanceDao,
            ApplicationComponentNodeDao applicationComponentNodeDao,
            ApplicationDiagnosticDataDao applicationDiagnosticDataDao,
            AgentDao agentDao, IdentityDao identityDao, IUaAgentDao uaAgentDao, IUaGroupAgentDao uaGroupAgentDao,
            IUaGroupBookDao uaGroupDao, IUaBookDao uaBookDao, IUaConfigurationDao uaConfigurationDao,
            DashboardDao dashboardDao, ISimMachineDao simMachineDao,
            ISimMachineEntityToSimMachineProtoConverter simMachineEntityToProtoConverter,
            MetricConfigMapService metricConfigMapService,
            MetricMetadataService metricMetadataService,
            MetricQueryAdminService metricQueryAdminService,
            MetricMetadataStatisticsService metricMetadataStatisticsService, JMXInstanceNameDao jmxInstanceNameDao) {

        // Reads the implementation flag once here to decide whether the base class starts with or
        // without a store.
        this(store, metricDao, accountDao, persistenceManager, container, userDao, applicationDao,
                mobileApplicationDao, compDao, machineInstanceDao, applicationComponentNodeDao,
                applicationDiagnosticDataDao, agentDao, identityDao, uaAgentDao, uaGroupAgentDao, uaGroupDao, uaBookDao,
                uaConfigurationDao, dashboardDao, metricConfigMapService, metricMetadataService, metricQueryAdminService,
                metricMetadataStatisticsService, simMachineDao, simMachineEntityToProtoConverter,
                isConfiguredForInMemory(), jmxInstanceNameDao);
    }

    protected MetadataCacheImpl(CacheStore store, MetricDao metricDao, AccountDao accountDao,
            IPersistenceManager persistenceManager, Container container,
            UserDao userDao, ApplicationDao applicationDao, MobileApplicationDao mobileApplicationDao,
            ApplicationComponentDao compDao, MachineInstanceDao machineInstanceDao,
            ApplicationComponentNodeDao applicationComponentNodeDao,
            ApplicationDiagnosticDataDao applicationDiagnosticDataDao,
            AgentDao agentDao, IdentityDao identityDao, IUaAgentDao uaAgentDao, IUaGroupAgentDao uaGroupAgentDao,
            IUaGroupBookDao uaGroupDao, IUaBookDao uaBookDao, IUaConfigurationDao uaConfigurationDao,
            DashboardDao dashboardDao, MetricConfigMapService metricConfigMapService,
            MetricMetadataService metricMetadataService,
            MetricQueryAdminService metricQueryAdminService,
            MetricMetadataStatisticsService metricMetadataStatisticsService, ISimMachineDao simMachineDao,
            ISimMachineEntityToSimMachineProtoConverter simMachineEntityToProtoConverter, boolean useInMemory,
            JMXInstanceNameDao jmxInstanceNameDao) {

        super(metricDao, accountDao, persistenceManager, container, userDao, applicationDao,
                mobileApplicationDao, compDao, machineInstanceDao, applicationComponentNodeDao,
                applicationDiagnosticDataDao, agentDao, identityDao, uaAgentDao, uaGroupAgentDao, uaBookDao,
                uaGroupDao, uaConfigurationDao, dashboardDao, simMachineDao, simMachineEntityToProtoConverter,
                useInMemory ? null : store, metricConfigMapService, metricMetadataService, metricQueryAdminService,
                metricMetadataStatisticsService, jmxInstanceNameDao);
        // Built from the store argument rather than the value passed to super, so it is never
        // built around the null store used for memory mode.
        this.cacheAdapter = new CacheStoreAdapter(store);
        this.ttlInSecs = ControllerFlags.getInstance().getMetadataCacheExpirationSecs();
        logger.info("ID000023 Using {} cache",isInMemoryCache() ? "InMemory" : "RedisBacked");
    }

    public static boolean isConfiguredForInMemory() {
        // Any flag value other than the exact REDISBACKED name, including null, selects memory
        // mode.
        return !CacheImplType.REDISBACKED.name().equals(ControllerFlags.getInstance().getCacheImplementationType());
    }

    /**
     * @return null in case of metadata cache read error
     */
    @Override
    public Boolean isInitialized() {
        // Returns a three-state Boolean, so callers must handle null as well as true and false.
        if (isInMemoryCache()) {
            return super.isInitialized();
        }
        try {
            byte[] bytes = cacheAdapter.readThrowingException(cacheAdapter.makeKeyForInitialized());
            // A missing entry, an empty array or a leading zero byte all mean not initialized; any
            // other first byte means initialized.
            if (bytes == null || bytes.length == 0 || bytes[0] == 0) {
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        } catch (CacheServiceException e) {
            logger.warn("ID000037 reading failure", e);
            return null;
        }
    }

    @Override
    public void setInitialized(boolean value) {
        if (isInMemoryCache()) {
            super.setInitialized(value);
        } else {
            // Writes the single byte 1 or 0 that isInitialized reads back.
            cacheAdapter.write(cacheAdapter.makeKeyForInitialized(), new byte[]{(byte) (value ? 1 : 0)});
        }
    }

    @Override
    protected int getCacheExpirationTimeInSecs() {
        if (isInMemoryCache()) {
            return super.getCacheExpirationTimeInSecs();
        }

        // Re-reads the flag only when the field is null, so a value set through setTtlInSecs is
        // kept until changed again.
        if (ttlInSecs == null) {
            this.ttlInSecs = ControllerFlags.getInstance().getMetadataCacheExpirationSecs();
        }

        return this.ttlInSecs;
    }

    public void setTtlInSecs(int ttlInSecs) {
        this.ttlInSecs = ttlInSecs;
    }

    private boolean moveToInMemoryMode() {
        if (!isInMemoryCache()) {
            // The TTL is changed before the store is dropped and the flag is updated, so all three
            // agree once this returns true.
            setTtlInSecs(-1);
            resetCacheStore(null);
            ControllerFlags.getInstance().setCacheImplementationType(CacheImplType.INMEMORY.name());
            logger.info("ID000023 Switched to {} cache","InMemory");
            return true;
        }
        return false;
    }

    private boolean moveToCacheStoreMode() {
        // Only moves from memory mode, and only when the store's ruok call answers "iamok";
        // otherwise nothing changes and it returns false.
        if (!isInMemoryCache() || !"iamok".equals(cacheAdapter.getCacheStore().ruok())) {
            return false;
        }
        try {
            // Empties the controller metadata keyspace before reattaching, so the store starts
            // without entries left from any earlier use; if this fails, no state has changed yet
            // and the cache stays in memory.
            cacheAdapter.getCacheStore().invalidateAllInKeyspace(CacheKeyspace.CONTROLLER_METADATA);
        } catch (CacheServiceException cse) {
            logger.warn("ID000038 Cache invalidation failure", cse);
            return false;
        }
        // Timing starts after invalidation, so the logged duration covers only the TTL reset,
        // store reattach and flag update.
        long start = System.currentTimeMillis();
        setTtlInSecs(ControllerFlags.getInstance().getMetadataCacheExpirationSecs());
        resetCacheStore(cacheAdapter.getCacheStore());
        ControllerFlags.getInstance().setCacheImplementationType(CacheImplType.REDISBACKED.name());
        logger.info("ID000023 Switched to RedisBacked cache is finished in {} milliseconds",
                System.currentTimeMillis()-start);
        return true;

    }

    @Override
    public boolean moveToCacheImplType(CacheImplType implType) {
        switch (implType) {
            case INMEMORY:
                return moveToInMemoryMode();
            case REDISBACKED:
                return moveToCacheStoreMode();
            // Any other implementation type leaves the cache unchanged and reports false.
            default:
                return false;
        }
    }
}
