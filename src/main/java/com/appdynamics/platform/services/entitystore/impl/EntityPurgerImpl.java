/*
 * Ages out entities of a fixed set of types: a scheduled task deactivates active entities not
 * modified within a soft-delete interval, and purges inactive ones not modified within a longer
 * hard-delete interval. Both intervals come from each type's lifecycle configuration, with
 * defaults. touchEntity does not write at once; it records the reference in a Guava cache with
 * write expiry. When an entry expires, the removal listener touches the entity in its own
 * transaction. The cache's clock is SystemTime, and runCleanupTask forces cache maintenance, so
 * pending touches are flushed before each purge pass. start must be called to begin the periodic
 * task, and stop cancels it.
 */
package com.appdynamics.platform.services.entitystore.impl;

import com.appdynamics.platform.services.common.BackgroundRequestContextSessionService;
import com.appdynamics.platform.services.common.PrincipalFactory;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.EntityPurger;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.dao.EntityDao;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.appdynamics.platform.services.metametadata.MetaMetadataResource;
import com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel;
import com.appdynamics.platform.services.threads.ScheduledThreadPool;
import com.appdynamics.platform.services.threads.ThreadPoolFactory;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Ticker;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.NonNull;

public class EntityPurgerImpl implements EntityPurger {
    /**
     * Templates for system property names, with %s replaced by serviceName; both values are in
     * whole seconds.
     */
    private static final String PROPERTY_AIP_CACHE_EXPIRATION_TIME_IN_SEC = "appdynamics.aip.%s.entityPurger.cacheExpirationTimeInSec";
    private static final String PROPERTY_AIP_PURGE_TASK_SCHEDULED_TIME_IN_SEC = "appdynamics.aip.%s.entityPurger.purgeTaskScheduledTimeInSec";

    private static final Logger logger = Logger.getLogger(EntityPurgerImpl.class.getName());

    public static final long DEFAULT_CACHE_EXPIRATION_TIME = TimeUnit.MINUTES.toSeconds(2);
    public static final long DEFAULT_PURGE_TASK_SCHEDULED_TIME = TimeUnit.MINUTES.toSeconds(2);
    /**
     * Used when a type has no lifecycle configuration: 30 days before deactivation and 60 days
     * before purge, both measured from last modification.
     */
    public static final long DEFAULT_SOFT_DELETE_INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(30);
    public static final long DEFAULT_HARD_DELETE_INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(60);

    private final String serviceName;
    private final ThreadPoolFactory threadPoolFactory;
    private final EntityStore entityStore;
    private final SystemTime systemTime;
    /**
     * Only these types are accepted by touchEntity and scanned by runCleanupTask.
     */
    private final Set<String> entityTypes;
    private final BackgroundRequestContextSessionService backgroundContextService;

    private final MetaMetadataResource metaMetadataResource;

    /**
     * Written by start and read and cleared by stop; volatile makes the scheduled future visible
     * across threads.
     */
    private volatile ScheduledFuture<?> cleanupTask;

    /**
     * Guava runs this synchronously on whichever thread does cache maintenance, such as the
     * cleanUp in runCleanupTask or a later put.
     */
    private RemovalListener<CommonModel.ObjectReference, Boolean> removalListener = new RemovalListener<CommonModel.ObjectReference, Boolean>() {
        @Override
        public void onRemoval(RemovalNotification<CommonModel.ObjectReference, Boolean> notification) {
            CommonModel.ObjectReference entityId = notification.getKey();

            // Rebuilds a typed reference from the plain object reference: id and account become
            // UUID ids, and the type becomes a name id used to pick the DAO.
            final EntityReference<UuidEntityId> entityReference = new EntityReference<UuidEntityId>(EntityId.createEntityId(entityId.getId(), UuidEntityId.class),
                    EntityId.createEntityId(entityId.getType(), NameEntityId.class),
                    EntityId.createEntityId(entityId.getAccountId(), UuidEntityId.class));

            logger.log(Level.FINE, "Flushing entity ID {0}", entityId);
            entityStore.executeTransaction(new EntityStoreTransactionCallback<Void>() {
                @Override
                public Void doTransaction(TransactionContext transactionContext) {
                    EntityDao dao = transactionContext.getDao(entityReference.getTypeId());
                    dao.touch(entityReference, systemTime);
                    return null;
                }
            });
        }
    };

    /**
     * The value is always TRUE; only the keys matter, so this acts as a set whose members expire.
     * With the 120 second default, an entity touched at t=0 is flushed at the first maintenance at
     * or after t=120s.
     */
    private Cache<CommonModel.ObjectReference, Boolean> entitiesToFlush;

    public EntityPurgerImpl(@NonNull String serviceName, @NonNull ThreadPoolFactory threadPoolFactory,
            @NonNull EntityStore entityStore, @NonNull SystemTime systemTime, @NonNull Set<String> entityTypes,
            @NonNull MetaMetadataResource metaMetadataResource, @NonNull BackgroundRequestContextSessionService backgroundContextService) {
        // Each null argument fails here with a NullPointerException that names the parameter.
        if (serviceName == null) {
            throw new NullPointerException("serviceName");
        }
        if (threadPoolFactory == null) {
            throw new NullPointerException("threadPoolFactory");
        }
        if (entityStore == null) {
            throw new NullPointerException("entityStore");
        }
        if (systemTime == null) {
            throw new NullPointerException("systemTime");
        }
        if (entityTypes == null) {
            throw new NullPointerException("entityTypes");
        }
        if (metaMetadataResource == null) {
            throw new NullPointerException("metaMetadataResource");
        }
        if (backgroundContextService == null) {
            throw new NullPointerException("backgroundContextService");
        }

        this.serviceName = serviceName;
        this.threadPoolFactory = threadPoolFactory;
        this.entityStore = entityStore;
        this.systemTime = systemTime;
        // An unmodifiable view over the caller's set, not a copy.
        this.entityTypes = Collections.unmodifiableSet(entityTypes);
        // Expiry is read from the property here, in the constructor, so an unparsable value makes
        // construction fail.
        this.entitiesToFlush = CacheBuilder.newBuilder()
                .expireAfterWrite(getCacheExpirationTime(), TimeUnit.SECONDS).removalListener(removalListener)
                .ticker(new Ticker() {
                    public long read() {
                        // Converts SystemTime milliseconds to the nanoseconds Guava expects, for
                        // example 5000 ms to 5,000,000,000 ns, so expiry follows SystemTime rather
                        // than the wall clock.
                        return TimeUnit.MILLISECONDS.toNanos(systemTime.getSystemTime());
                    }
                })
                .build();
        this.metaMetadataResource = metaMetadataResource;
        this.backgroundContextService = backgroundContextService;
    }


    public void start() {
        try {
            ScheduledExecutorService scheduledExecutorService = threadPoolFactory.getScheduledExecutorService(ScheduledThreadPool.ENTITYSTORE_ENTITY_PURGE);
            // Starts at once with no initial delay, then repeats at the configured period in
            // seconds.
            cleanupTask = scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        runCleanupTask();
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "runCleanupTask for service: " + serviceName + " encounters an exception, subsequent executions are suppressed", e);
                        // Under the ScheduledExecutorService contract, an exception escaping run
                        // cancels all later runs, which is what the log message above states.
                        throw new RuntimeException(e);
                    }
                }
            }, 0, getPurgeTaskScheduledTime(), TimeUnit.SECONDS);
        } catch (Exception ex) {
            // Any failure to obtain the executor or to schedule the task is logged and rethrown as
            // IllegalStateException.
            final String errorMessage = "Unable to start scheduled Executor service. " + ScheduledThreadPool.ENTITYSTORE_ENTITY_PURGE + ex.getMessage();
            logger.log(Level.SEVERE, errorMessage);
            throw new IllegalStateException(errorMessage, ex);
        }
    }

    @VisibleForTesting
    public void runCleanupTask() throws Exception {
        logger.log(Level.FINE, "Cleanup");

        // Runs pending expirations now, so the removal listener's touch transactions finish before
        // the scans below read modification times.
        entitiesToFlush.cleanUp();

        // One timestamp serves all types in this pass, so every cutoff is measured from the same
        // instant.
        final long currentTime = systemTime.getSystemTime();
        for (final String entityType : entityTypes) {
            Callable<MetaMetadataModel.EntityLifecycleConfiguration> getEntityLifecycleConfigurationCallable = new Callable<MetaMetadataModel.EntityLifecycleConfiguration>() {
                @Override
                public MetaMetadataModel.EntityLifecycleConfiguration call() throws Exception {
                    return metaMetadataResource.getEntityLifecycleConfiguration(entityType);
                }
            };
            // The configuration is read under the root context rather than the calling context.
            MetaMetadataModel.EntityLifecycleConfiguration entityLifecycleConfiguration = backgroundContextService.runAsRootContext(getEntityLifecycleConfigurationCallable);

            long softDeleteIntervalMillis = DEFAULT_SOFT_DELETE_INTERVAL_MILLIS;
            long hardDeleteIntervalMillis = DEFAULT_HARD_DELETE_INTERVAL_MILLIS;

            if (entityLifecycleConfiguration != null) {
                softDeleteIntervalMillis = entityLifecycleConfiguration.getSoftDeleteIntervalMillis();
                hardDeleteIntervalMillis = entityLifecycleConfiguration.getHardDeleteIntervalMillis();
            }

            // Example: at currentTime = day 100 in millis with defaults, active entities last
            // modified before day 70 are deactivated, and inactive ones last modified before day
            // 40 are purged on the next line.
            tryPurgeEntityType(entityType, true, currentTime - softDeleteIntervalMillis);
            tryPurgeEntityType(entityType, false, currentTime - hardDeleteIntervalMillis);
        }
    }

    /**
     * Lists the matching entities in one root transaction, then handles each entity in its own
     * transaction, impersonating that entity's account. Any exception ends the pass for the
     * remaining entities and types and propagates to the scheduled task.
     */
    private void tryPurgeEntityType(final String entityType, final boolean active, final long timestamp) throws Exception {

        Callable<Collection<Entity>> getAllModifiedBeforeCallable = new Callable<Collection<Entity>>() {
            @Override
            public Collection<Entity> call() throws Exception {
                return entityStore.executeTransaction(new EntityStoreTransactionCallback<Collection<Entity>>() {
                    @Override
                    public Collection<Entity> doTransaction(TransactionContext transactionContext) {
                        EntityDao dao = transactionContext.getDao(EntityId.createEntityId(entityType, NameEntityId.class));
                        return dao.getAllModifiedBefore(active, timestamp);
                    }
                });
            }
        };

        // active selects which entities are listed: with true it lists active entities, with false
        // inactive ones.
        Collection<Entity> entities = backgroundContextService.runAsRootContext(getAllModifiedBeforeCallable);

        for (final Entity entity : entities) {
            Callable<Void> processEntityCallable = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    return entityStore.executeTransaction(new EntityStoreTransactionCallback<Void>() {
                        @Override
                        public Void doTransaction(TransactionContext transactionContext) {
                            EntityDao dao = transactionContext.getDao(entity.getTypeId());
                            if (active) {
                                if (shouldDeactivatePredicate(entity)) {
                                    logger.log(Level.INFO, "Deactivating {0}", entity.getId());
                                    // Deactivation and the touch that follows commit together in
                                    // one transaction.
                                    dao.deactivate(entity);
                                    dao.touch(entity.getEntityReference(), systemTime);
                                }
                            } else {
                                // Inactive entities past the hard cutoff are purged without
                                // consulting shouldDeactivatePredicate.
                                logger.log(Level.INFO, "Purging {0}", entity.getId());
                                dao.purge(entity);
                            }
                            return null;
                        }
                    });
                }
            };

            // The principal is a root principal impersonating the entity's account id.
            backgroundContextService.runAsRootContextWithOverride(processEntityCallable, PrincipalFactory.createRootAndImpersonate(entity
                    .getEntityReference().getAccountId().getIdString()));
        }

    }

    public void stop() {
        // Reads the volatile field once into a local; calling stop before start, or twice, does
        // nothing. cancel(true) may interrupt a pass that is running.
        ScheduledFuture<?> task = cleanupTask;
        if (task != null) {
            task.cancel(true);
            cleanupTask = null;
        }
    }

    @Override
    public void touchEntity(CommonModel.ObjectReference entityId) {
        // Fails fast with IllegalArgumentException for types this purger does not manage, before
        // anything is cached.
        if (!entityTypes.contains(entityId.getType())) {
            throw new IllegalArgumentException(String.format("Type %s not supported by this purger", entityId.getType()));
        }

        // The actual touch is deferred until this entry expires and is flushed by the removal
        // listener.
        entitiesToFlush.put(entityId, Boolean.TRUE);
    }

    private long getCacheExpirationTime() {
        // For serviceName "orders" this reads
        // appdynamics.aip.orders.entityPurger.cacheExpirationTimeInSec, defaulting to "120";
        // Integer.parseInt throws NumberFormatException on non-integer text.
        final String systemPropertyCacheExpirationTime = String.format(PROPERTY_AIP_CACHE_EXPIRATION_TIME_IN_SEC, serviceName);
        final String cacheExpirationTimeString = System.getProperty(systemPropertyCacheExpirationTime, String.valueOf(DEFAULT_CACHE_EXPIRATION_TIME));
        return Integer.parseInt(cacheExpirationTimeString);
    }

    private long getPurgeTaskScheduledTime() {
        // Same scheme as the expiry setting, but it is read when start is called, not at
        // construction.
        final String systemPropertyPurgeTaskScheduledTime = String.format(PROPERTY_AIP_PURGE_TASK_SCHEDULED_TIME_IN_SEC, serviceName);
        final String purgeTaskScheduledTimeString = System.getProperty(systemPropertyPurgeTaskScheduledTime, String.valueOf(DEFAULT_PURGE_TASK_SCHEDULED_TIME));
        return Integer.parseInt(purgeTaskScheduledTimeString);
    }

    /**
     * Hook deciding whether an active, expired entity is deactivated; this base version always
     * returns true, and subclasses may override it to keep entities.
     */
    protected boolean shouldDeactivatePredicate(Entity<?, ?> entity) {
        return true;
    }


}
