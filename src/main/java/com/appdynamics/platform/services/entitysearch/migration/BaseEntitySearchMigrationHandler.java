/*
 * Copies one module's existing entities into entity search, with per account and entity type
 * progress kept in stored migration infos. run subscribes to config, state and account entity
 * events, reads the sync flag from configuration, and schedules a task that every 60 seconds loads
 * pending infos. For each info the task pages through entities modified in its time window and
 * sends them as upsert change sets. The pubsub handler updates the shared volatile flag, and it
 * creates, resets or deletes infos when sync is turned on, when the event service first reports
 * healthy, and as accounts change. Reads and writes go through transactionHelper, with
 * MigrationDaoCallBackWrapper supplying the JDBI handle, and subclasses supply the module name and
 * entity types.
 */
package com.appdynamics.platform.services.entitysearch.migration;

import com.appdynamics.analytics.shared.rest.dto.entitysearch.ChangeSet;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.GenericEntity;
import com.appdynamics.platform.services.auth.AccountResource;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.PrincipalFactory;
import com.appdynamics.platform.services.common.RequestContext;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitysearch.api.EntitySearchMigrationResource;
import com.appdynamics.platform.services.entitysearch.api.EntitySearchResource;
import com.appdynamics.platform.services.entitysearch.api.MigrationUpdateConfig;
import com.appdynamics.platform.services.entitysearch.migration.api.MigrationLifecycleListener;
import com.appdynamics.platform.services.entitysearch.migration.helper.AccountCallBackHelper;
import com.appdynamics.platform.services.entitysearch.migration.jdbi.JdbiEntitySearchMigrationDao;
import com.appdynamics.platform.services.entitysearch.migration.model.MigrationInfo;
import com.appdynamics.platform.services.entitysearch.migration.model.MigrationStatus;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.dao.BaseDao;
import com.appdynamics.platform.services.entitystore.dao.VersionedEntityDao;
import com.appdynamics.platform.services.entitystore.impl.dao.EntityJournalItemDao;
import com.appdynamics.platform.services.entitystore.impl.journal.SearchIndexJournalSyncHandler;
import com.appdynamics.platform.services.entitystore.impl.tx.TransactionHelper;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.entity.VersionedEntity;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.LifeCycleOperationType;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.EntityJournalItem;
import com.appdynamics.platform.services.entitystore.model.features.Searchable;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallBackWrapper;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.appdynamics.platform.services.pubsub.PubSubConfigChangeSupport;
import com.appdynamics.platform.services.pubsub.PubSubEntitySupport;
import com.appdynamics.platform.services.pubsub.PubSubService;
import com.appdynamics.platform.services.pubsub.Subscriber;
import com.appdynamics.platform.services.pubsub.Topic;
import com.appdynamics.platform.services.pubsub.TopicFilter;
import com.appdynamics.platform.services.pubsub.TopicFilterCondition;
import com.appdynamics.platform.services.threads.ScheduledThreadPool;
import com.appdynamics.platform.services.threads.ThreadPoolFactory;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.skife.jdbi.v2.Handle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseEntitySearchMigrationHandler<C extends EntityStorePersistenceConfiguration> implements MigrationLifecycleListener<C>, Subscriber {

    /**
     * Uses a fixed logger category instead of the class name, so the messages of every module's
     * handler go to one logger.
     */
    private static final Logger log = LoggerFactory.getLogger("com.appdynamics.ENTITY.SEARCH.MIGRATION");
    /**
     * Set by the subclass constructor and used only in run, to get the ENTITYSEARCH_MIGRATION
     * scheduled executor.
     */
    private ThreadPoolFactory threadPoolFactory;

    @Inject
    private JdbiEntitySearchMigrationDao migrationDao;

    @Inject
    private PubSubService pubSubService;

    /**
     * Written by run and by the CONFIG_CHANGE handler, and read by the scheduled task and by
     * forceSyncEntity on other threads. Being volatile, a switch-off is seen by a running
     * migration at its next check, after a page or after an info.
     */
    private volatile boolean migrateToEntitySearch;

    /**
     * Resolved through get() on each use rather than held, so isActive and sync act on whatever
     * the provider returns at that moment.
     */
    @Inject
    private Provider<EntitySearchResource> resourceProvider;

    @Inject
    private Provider<EntitySearchMigrationResource> migrationResourceProvider;

    @Inject
    private TransactionHelper transactionHelper;

    @Inject
    private AccountResource accountResource;

    @Inject
    private RequestContextLoginService loginService;

    @Inject
    private RequestContextSessionService sessionService;

    @Inject
    private EntityStore entityStore;

    @Inject
    private AccountCallBackHelper accountCallBackHelper;

    protected BaseEntitySearchMigrationHandler(ThreadPoolFactory threadPoolFactory) {
        this.threadPoolFactory = threadPoolFactory;
    }

    /**
     * Startup order: the subscriptions are made first, then the flag is read from config and the
     * task is scheduled. After that, this module's entity types are registered with the migration
     * resource and the stored infos are loaded into it. The task first runs at once and then at a
     * fixed rate of every 60 seconds.
     */
    @Override
    public void run(C config) {
        log.info("ID000343: runMethod of BaseEntitySearchMigrationHandler for {}", getModuleName());

        // Only the sync-enabled config key is of interest; its new value reaches handle as a
        // CONFIG_CHANGE event.
        pubSubService.subscribe(Topic.CONFIG_CHANGE, new TopicFilterCondition(TopicFilter.CONFIG_NAME,
                        "appdynamics.entity.search.sync.enabled"),
                this);

        // The first-healthy state of the event service triggers the one-time creation of infos for
        // all active accounts.
        pubSubService.subscribe(Topic.STATE_CHANGE, new TopicFilterCondition(TopicFilter.STATE_NAME,
                "event_svc.healthy.first"),
                this);

        // Account entity events, filtered by the account entity type id, drive per-account
        // creation and deletion of infos in handle.
        pubSubService.subscribe(Topic.ENTITY_RELATED_TOPICS, new TopicFilterCondition(TopicFilter.ENTITY_TYPE,
                AuthMetadata.Account_ENTITY_TYPE_ID.getIdString()),
                this);

        migrateToEntitySearch = config.isShouldSyncWithEntitySearch();


        // If the executor can't be obtained, the error is only logged and startup carries on, so
        // no periodic migration runs for this module.
        try {
            ScheduledExecutorService syncChangeSetService = threadPoolFactory.getScheduledExecutorService(ScheduledThreadPool.ENTITYSEARCH_MIGRATION);
            syncChangeSetService.scheduleAtFixedRate(new MigrationTask(), 0, 60, TimeUnit.SECONDS);
        } catch (Exception e) {
            String formattedMsg = MessageFormat.format("ID000343: unable to start scheduled executor service for migration for {0}", getModuleName());
            log.error(formattedMsg, e);
        }


        migrationResourceProvider.get().registerEntityTypesForModule(getModuleName(), getEntityTypesForAccount());
        loadMigrationStatistics();
    }

    @Override
    public void stop(C config) {
        pubSubService.unSubscribe(EnumSet.of(Topic.CONFIG_CHANGE, Topic.STATE_CHANGE), this);
        pubSubService.unSubscribe(Topic.ENTITY_RELATED_TOPICS, this);
    }


    /**
     * Body of the scheduled task. It returns at once while the flag is off or the entity search
     * resource reports inactive. Otherwise it handles each pending info in turn, so a failing info
     * is recorded and the loop moves on to the next one.
     */
    private void performMigration() {

        if (!migrateToEntitySearch || !resourceProvider.get().isActive()) {
            return;
        }


        // Pending infos are fetched in a read-only transaction, with MAXIMUM_TRIES passed to the
        // DAO as its bound on tries.
        MigrationDaoCallBackWrapper<List<MigrationInfo>> migrationsCallBack = new MigrationDaoCallBackWrapper<List<MigrationInfo>>() {
            @Override
            protected List<MigrationInfo> performOperation(Handle handle) {
                return migrationDao.getPendingMigrationInfos(handle, EntitySearchMigrationConfigValues.MAXIMUM_TRIES);
            }
        };
        List<MigrationInfo> migrationInfos;
        // A failed fetch ends only this run. Catching the exception keeps it from leaving the
        // task, which would stop a fixed-rate schedule.
        try {
            migrationInfos = transactionHelper.helpDoReadOnlyTransaction(migrationsCallBack);
        } catch (Exception e) {
            String formattedMsg = MessageFormat.format("ID000343: unable to fetch migration information for module {0}", getModuleName());
            log.error(formattedMsg, e);
            return;
        }
        if (migrationInfos.isEmpty()) {
            return;
        }
        log.info("ID000343: EntitySearch migration started");
        long startTime = System.currentTimeMillis();

        for (MigrationInfo migrationInfo : migrationInfos) {
            try {
                // The info is marked IN_PROCESS and stored in its own transaction before any
                // paging starts.
                migrationInfo.setStatus(MigrationStatus.IN_PROCESS);
                updateMigrationInfo(migrationInfo);

                String entityType = migrationInfo.getEntityType();
                // handleMigration queries by modification time, so the DAO for the type must be
                // versioned. Any other DAO marks the info FAILURE with one more try and skips it.
                BaseDao<?> baseDao = getDaoFrom(entityType);
                if (baseDao instanceof VersionedEntityDao == false) {
                    log.error("ID000343:Invalid dao while performing migration of {} for module {}", migrationInfo.toString(), getModuleName());
                    migrationInfo.incrementTries();
                    migrationInfo.setStatus(MigrationStatus.FAILURE);
                    updateMigrationInfo(migrationInfo);
                    continue;
                }

                handleMigration(migrationInfo);
            } catch (Exception e) {
                String formattedMsg = MessageFormat.format("ID000343:Exception while performing migration of {0} for module {1}", migrationInfo.toString(), getModuleName());
                log.error(formattedMsg, e);
                migrationInfo.incrementTries();
                migrationInfo.setStatus(MigrationStatus.FAILURE);
                try {
                    updateMigrationInfo(migrationInfo);
                } catch (Exception ex) {
                    formattedMsg = MessageFormat.format("ID000343:Exception while updating migration info of {0} for module {1}", migrationInfo.toString(), getModuleName());
                    log.error(formattedMsg, ex);
                }
            }

            // Checked after every info, so turning sync off stops the run between infos, and infos
            // not yet reached keep their stored status.
            if (!migrateToEntitySearch) {
                log.info("ID000343:EntitySearch flag disabled. Stopping migration.");
                return;
            }
        }

        log.info("ID000343: EntitySearch migration ended. Took {}(ms)", System.currentTimeMillis() - startTime);
    }

    /**
     * Resolves the DAO registered for the type name in a read-only transaction; the caller checks
     * its kind.
     */
    private BaseDao<?> getDaoFrom(final String entityType) {
        EntityStoreTransactionCallback<BaseDao<?>> daoCallBack = new EntityStoreTransactionCallback<BaseDao<?>>() {
            @Override
            public BaseDao<?> doTransaction(TransactionContext transactionContext) {
                return transactionContext.getDao(new NameEntityId(entityType));
            }};
        return transactionHelper.helpDoReadOnlyTransaction(daoCallBack);
    }

    /**
     * Pages through one type's entities for one account, modified between fromTime and endTime,
     * FETCH_ENTITY_LIMIT at a time. Each page is sent as one change set and the new fromTime is
     * stored after it. The loop ends when a query returns nothing. The info is then marked SUCCESS
     * with one more try, and the migration resource is told that this type is complete for the
     * account.
     */
    private void handleMigration(MigrationInfo migrationInfo) {

        long fromTime = migrationInfo.getFromTime();
        long endTime = migrationInfo.getEndTime();
        String entityType = migrationInfo.getEntityType();
        // offSet counts how many entities returned so far carry the timestamp lastModifiedOn. It
        // is passed with that timestamp as the next query's fromTime.
        long offSet = 0L;
        UuidEntityId accountId = migrationInfo.getAccountId();
        String accountIdStr = accountId.getIdString();

        // Because lastModifiedOn starts at fromTime, entities whose modifiedOn equals the window
        // start add to offSet on the first page.
        long lastModifiedOn = fromTime;

        MigrationQueryConfig queryConfig = new MigrationQueryConfig(fromTime, endTime, accountIdStr, EntitySearchMigrationConfigValues.FETCH_ENTITY_LIMIT, offSet);
        Collection<VersionedEntity> migrationEntities = getEntitiesForMigration(entityType, queryConfig);
        while (CollectionUtils.isNotEmpty(migrationEntities)) {

            long entityModifiedTime;
            ChangeSet changeSet = new ChangeSet();
            for (Entity<?, ?> entity : migrationEntities) {

                VersionedEntity<?, ?> versionedEntity = (VersionedEntity<?, ?>) entity;

                entityModifiedTime = versionedEntity.getModifiedOn();
                // Example: starting at fromTime 100 with offset 0, a page with modifiedOn 100,
                // 150, 150 gives offsets 1, 1, 2. The next query then starts at 150 with offset 2.
                // A page lying entirely at the carried timestamp adds to the carried offset
                // instead of resetting it.
                if (lastModifiedOn == entityModifiedTime) {
                    offSet++;
                } else {
                    offSet = 1L;
                }
                lastModifiedOn = entityModifiedTime;
                // Only Searchable entities become changes. Other entities still move the timestamp
                // and offset forward, so a page can yield an empty change set, and that set is
                // still sent.
                if (versionedEntity instanceof Searchable) {
                    Searchable<?, ?> searchable = (Searchable<?, ?>) versionedEntity;
                    GenericEntity genericEntity = searchable.convertToGenericEntity();
                    ChangeSet.EntityChange entityChange = getEntityChangeFrom(genericEntity, versionedEntity);
                    changeSet.getChanges().add(entityChange);
                }
            }

            syncChangeSet(changeSet);

            // Only fromTime is stored; the offset lives in this call, so a later pass that starts
            // from the stored info begins at offset 0 for that timestamp.
            migrationInfo.setFromTime(lastModifiedOn);
            updateMigrationInfo(migrationInfo);
            // This check comes after the page's progress is stored, so a later pass resumes from
            // that page's last timestamp.
            if (!migrateToEntitySearch) {
                //stop the migration and leave it pending
                migrationInfo.setStatus(MigrationStatus.PENDING);
                updateMigrationInfo(migrationInfo);
                return;
            }
            fromTime = lastModifiedOn;
            queryConfig = new MigrationQueryConfig(fromTime, endTime, accountIdStr, EntitySearchMigrationConfigValues.FETCH_ENTITY_LIMIT, offSet);
            migrationEntities = getEntitiesForMigration(entityType, queryConfig);
        }

        migrationInfo.incrementTries();
        migrationInfo.setStatus(MigrationStatus.SUCCESS);
        MigrationUpdateConfig migrationUpdateConfig = new MigrationUpdateConfig.MigrationUpdateConfigBuilder()
                .setModuleName(getModuleName())
                .setEntityType(migrationInfo.getEntityType())
                .setCompleted(true)
                .build();
        migrationResourceProvider.get().updateStatus(migrationInfo.getAccountId().getIdString(), migrationUpdateConfig);
        updateMigrationInfo(migrationInfo);


    }

    /**
     * Hands the info to the DAO in its own read-write transaction, so each status or progress
     * change commits separately from the others.
     */
    private boolean updateMigrationInfo(final MigrationInfo migrationInfo) {
        MigrationDaoCallBackWrapper<Boolean> updateMigrationWrapper = new MigrationDaoCallBackWrapper<Boolean>() {
            @Override
            protected Boolean performOperation(Handle handle) {
                return migrationDao.updateMigrationInfo(handle, migrationInfo);
            }};
            return transactionHelper.helpDoTransaction(updateMigrationWrapper);
    }

    /**
     * Reads one page in a read-only transaction. The account id string is turned back into a
     * UuidEntityId, and the page size and offset come from queryConfig.
     */
    private Collection<VersionedEntity> getEntitiesForMigration(final String entityType, final MigrationQueryConfig queryConfig) {
        EntityStoreTransactionCallback<Collection<VersionedEntity>> entitiesCallback = new EntityStoreTransactionCallback<Collection<VersionedEntity>>() {

            @Override
            public Collection<VersionedEntity> doTransaction(TransactionContext transactionContext) {
                VersionedEntityDao dao = (VersionedEntityDao) transactionContext.getDao(new NameEntityId(entityType));
                return dao.getEntitiesModifiedBetween(queryConfig.fromTime, queryConfig.endTime,
                        EntityId.createEntityId(queryConfig.accountId, UuidEntityId.class), queryConfig.limit, queryConfig.offset);

            }
        };
        return transactionHelper.helpDoReadOnlyTransaction(entitiesCallback);
    }

    private void syncChangeSet(ChangeSet changeSet) {
        resourceProvider.get().sync(changeSet);
    }


    /**
     * Each change built here is an UPSERT stamped with the entity's modifiedOn.
     */
    private ChangeSet.EntityChange getEntityChangeFrom(GenericEntity genericEntity, VersionedEntity<?, ?> versionedEntity) {
        return new ChangeSet.EntityChange(ChangeSet.Type.UPSERT, genericEntity, versionedEntity.getModifiedOn());
    }

    /**
     * Dispatches pubsub events by topic and returns null for every topic. The account cases read
     * an account reference from args and use its id.
     */
    @Override
    public Void handle(Topic topic, String... args) {
        switch (topic) {
            case CONFIG_CHANGE:
                // Only a change of the flag from false to true resets the infos, to the window
                // from 0 to now, and marks the module incomplete. A failure there is logged and
                // rethrown before the assignment below, so the flag keeps its old value and a
                // later true event tries again.
                Boolean updatedMigrateToEntitySearch = PubSubConfigChangeSupport.deSerializeConfigValue(args);

                if (updatedMigrateToEntitySearch && !this.migrateToEntitySearch) {
                    log.info("ID000343: entity search sync flag changed from false to true. Reinitializing migration infos of {}", getModuleName());

                    MigrationDaoCallBackWrapper<Void> reinitializeMigrationCallBack = new MigrationDaoCallBackWrapper<Void>() {
                        @Override
                        protected Void performOperation(Handle handle) {
                            migrationDao.reinitialize(handle, 0L, System.currentTimeMillis());
                            return null;
                        }};

                    try {
                        transactionHelper.helpDoTransaction(reinitializeMigrationCallBack);
                        MigrationUpdateConfig migrationUpdateConfig = new MigrationUpdateConfig.MigrationUpdateConfigBuilder()
                                .setModuleName(getModuleName())
                                .setCompleted(false)
                                .build();
                        migrationResourceProvider.get().updateStatusForModule(migrationUpdateConfig);
                    } catch (Exception e) {
                        String formattedMsg = MessageFormat.format("ID000343: exception while reinitializing entity search migration info for {0}", getModuleName());
                        log.error(formattedMsg, e);
                        throw e;
                    }

                    log.info("ID000343: reinitializing entity search migration info completed  for {}", getModuleName());
                }
                // Any other change, including true to false, only updates the flag; a running task
                // reads it at its next check.
                this.migrateToEntitySearch = updatedMigrateToEntitySearch;
                break;
            case STATE_CHANGE:
                // args[0] holds the state name, and only the first-healthy event creates infos.
                // Errors are logged and not rethrown.
                String key = args[0];
                if ("event_svc.healthy.first".equals(key)) {
                    log.info("ID000343: event service becomes healthy for first time. Creating initial migration infos of {}", getModuleName());
                    try {
                        createInitialMigrationInfos();
                    } catch (Exception e) {
                        String formattedMsg = MessageFormat.format("ID000343: exception while creating initial entity search migration for  {0}", getModuleName());
                        log.error(formattedMsg, e);
                    }
                    log.info("ID000343: initial entity search migration info created for {}", getModuleName());
                }
                break;
            // Removes the account's infos and its module entry. Exceptions from deleteForAccount
            // propagate out of handle.
            case ENTITY_DELETION: {
                EntityReference<UuidEntityId> accountReference = PubSubEntitySupport.deSerialize(args);
                UuidEntityId accountId = accountReference.getId();
                deleteForAccount(accountId);
                break;
            }
            // Adds infos for every entity type of the new account. Exceptions from
            // createForAccount propagate out of handle.
            case ENTITY_CREATION: {
                EntityReference<UuidEntityId> accountReference = PubSubEntitySupport.deSerialize(args);
                UuidEntityId accountId = accountReference.getId();
                createForAccount(accountId);
                break;
            }
            case ENTITY_UPDATE: {
                EntityReference<UuidEntityId> accountReference = PubSubEntitySupport.deSerialize(args);
                UuidEntityId accountId = accountReference.getId();
                // The reference carries a fixed account id, the account entity type and the
                // updated account's id as its object id.
                CommonModel.ObjectReference accountRef = CommonModel.ObjectReference.newBuilder()
                        .setAccountId("00000000-0000-0000-0000-000000000002")
                        .setType(AuthMetadata.Account_ENTITY_TYPE_ID.getIdString())
                        .setId(accountId.getIdString()).build();
                Model.Account account;
                try {
                    // An active account gets infos only when it has none yet, so repeated updates
                    // add no duplicates; an inactive account has its infos deleted. Here any
                    // failure, including one from create or delete, is logged and not rethrown.
                    account = accountCallBackHelper.performAccountCallBack(() -> accountResource.getAccount(accountRef));
                    if (account.getActive()) {

                        MigrationDaoCallBackWrapper<Boolean> isAccountPresentCallBack = new MigrationDaoCallBackWrapper<Boolean>() {
                            @Override
                            protected Boolean performOperation(Handle handle) {
                                return migrationDao.isMigrationInfoPresentForAccount(handle, accountId);
                            }};
                        Boolean isAccountPresentInMigrationTable = transactionHelper.helpDoReadOnlyTransaction(isAccountPresentCallBack);

                        if (!isAccountPresentInMigrationTable) {
                            createForAccount(accountId);
                        }
                        // Leaves the switch, so the delete below runs only for inactive accounts.
                        break;
                    }
                    deleteForAccount(accountId);
                } catch (Exception e) {
                    String formattedMsg = MessageFormat.format("ID000343: exception while updating account: {0}", accountId.getIdString());
                    log.error(formattedMsg, e);
                }
                break;
            }
            default:
                break;
        };
        return null;
    }

    /**
     * Stores one PENDING info per entity type, over the window from 0 to now, in one transaction,
     * then adds the module for the account in the migration resource. Failures are logged and
     * rethrown; if the store fails, the resource is not updated.
     */
    private void createForAccount(UuidEntityId accountId) {

        long startTime = 0L; //start time for migration will always be as of epoch for new account
        long endTime = System.currentTimeMillis();

        final List<MigrationInfo> migrationInfosForAccount = createMigrationInfosForAccount(accountId, startTime, endTime);

        MigrationDaoCallBackWrapper<Void> addMigrationsForAccountCallBack = new MigrationDaoCallBackWrapper<Void>() {
            @Override
            protected Void performOperation(Handle handle) {
                migrationDao.addMigrationInfos(handle, migrationInfosForAccount);
                return null;
            }};

            String accountIdStr = accountId.getIdString();

            log.info("ID000343: Adding {} migration info for account {}", getModuleName(), accountIdStr);
            try {
                transactionHelper.helpDoTransaction(addMigrationsForAccountCallBack);
                migrationResourceProvider.get().addModuleForAccount(accountId.getIdString(), getModuleName());
            } catch (Exception e) {
                log.error("ID000343: exception while adding {} migration info for account {}", getModuleName(), accountIdStr);
                throw e;
            }
            log.info("ID000343: Successfully added {} migration info for account {}", getModuleName(), accountIdStr);
    }

    /**
     * Deletes the account's stored infos, then removes the module for the account from the
     * migration resource. Failures are logged and rethrown; if the delete fails, the resource
     * keeps its entry.
     */
    private void deleteForAccount(UuidEntityId accountId) {
        MigrationDaoCallBackWrapper<Void> deleteMigrationsForAccountCallBack = new MigrationDaoCallBackWrapper<Void>() {
            @Override
            protected Void performOperation(Handle handle) {
                migrationDao.deleteForAccount(handle, accountId);
                return null;
            }};

            String accountIdStr = accountId.getIdString();

            log.info("ID000343: Deleting {} migration info for account {}", getModuleName(), accountIdStr);
            try {
                transactionHelper.helpDoTransaction(deleteMigrationsForAccountCallBack);
                migrationResourceProvider.get().deleteModuleForAccount(accountId.getIdString(), getModuleName());
            } catch (Exception e) {
                log.error("ID000343: exception while deleting {} migration info for account {}", getModuleName(), accountIdStr);
                throw e;
            }
            log.info("ID000343: Successfully deleted {} migration info for account {}", getModuleName(), accountIdStr);
    }


    /**
     * Builds infos for every entity type of each active account, all sharing one window from 0 to
     * now, and stores them in a single transaction. Inactive accounts get no infos. The resource
     * then records each info as not completed, since all of them are PENDING.
     */
    private void createInitialMigrationInfos() throws Exception {
        List<Model.Account> allAccounts = accountCallBackHelper.performAccountCallBack(() -> accountResource.getAllAccounts());
        long startTime = 0L;
        long endTime = System.currentTimeMillis();

        final List<MigrationInfo> migrationInfos = new ArrayList<>();
        for (Model.Account account : allAccounts) {
            if (account.getActive()) {
                UuidEntityId accountId = UuidEntityId.safeGetUUIDEntityId(account.getObjectReference().getId());
                migrationInfos.addAll(createMigrationInfosForAccount(accountId, startTime, endTime));
            }
        }
        //Persist migration infos for every entity type of all active accounts.
        MigrationDaoCallBackWrapper<Void> addMigrationsCallBack = new MigrationDaoCallBackWrapper<Void>() {
            @Override
            protected Void performOperation(Handle handle) {
                migrationDao.addMigrationInfos(handle, migrationInfos);
                return null;
            }};

            transactionHelper.helpDoTransaction(addMigrationsCallBack);
            updateMigrationResource(migrationInfos);
    }

    /**
     * Example: with entity types A and B, this returns two PENDING infos with zero tries for the
     * account, both over startTime to endTime. An empty set of types gives an empty list.
     */
    private List<MigrationInfo> createMigrationInfosForAccount(final UuidEntityId accountId, long startTime, long endTime) {
        Set<String> entityTypes = getEntityTypesForAccount();
        List<MigrationInfo> migrationInfosForAccount = new ArrayList<>(entityTypes.size());
        for (String migrationEntityType : entityTypes) {
            migrationInfosForAccount.add(new MigrationInfo(accountId, migrationEntityType, startTime, endTime, MigrationStatus.PENDING, 0));
        }
        return migrationInfosForAccount;
    }

    /**
     * Called at the end of run to rebuild the resource's completion state from every stored info.
     */
    private void loadMigrationStatistics() {
        MigrationDaoCallBackWrapper<List<MigrationInfo>> migrationInfoCallBack = new MigrationDaoCallBackWrapper<List<MigrationInfo>>() {
            @Override
            protected List<MigrationInfo> performOperation(Handle handle) {
                return migrationDao.getAll(handle);
            }};

            List<MigrationInfo> migrationInfos = transactionHelper.helpDoReadOnlyTransaction(migrationInfoCallBack);
        updateMigrationResource(migrationInfos);

    }

    /**
     * Sends one status per info, keyed by account and entity type; only SUCCESS counts as
     * completed, so PENDING, IN_PROCESS and FAILURE all show as not completed.
     */
    private void updateMigrationResource(List<MigrationInfo> migrationInfos) {
        EntitySearchMigrationResource migrationResource = migrationResourceProvider.get();
        String moduleName = getModuleName();
        for (MigrationInfo migrationInfo : migrationInfos) {
            UuidEntityId accountId = migrationInfo.getAccountId();

            MigrationUpdateConfig migrationUpdateConfig = new MigrationUpdateConfig.MigrationUpdateConfigBuilder()
                    .setModuleName(moduleName)
                    .setEntityType(migrationInfo.getEntityType())
                    .setCompleted(migrationInfo.getStatus() == MigrationStatus.SUCCESS)
                    .build();

            migrationResource.updateStatus(accountId.getIdString(), migrationUpdateConfig);
        }
    }

    /**
     * Names of the entity types migrated for each account. It is read at startup registration and
     * whenever infos are created for an account.
     */
    protected abstract Set<String> getEntityTypesForAccount();

    /**
     * Used in every log line and as the key for this module's entries in the migration resource.
     */
    protected abstract String getModuleName();

    /**
     * Scheduled runnable that delegates to performMigration; it shares the handler's state through
     * the outer instance.
     */
    private class MigrationTask implements Runnable {
        @Override
        public void run() {
            performMigration();
        }

    }

    /**
     * Adapts an operation on a JDBI handle to an entity store callback. The transaction's
     * persistence handle is cast to Handle, so the store in use must supply a JDBI Handle or the
     * cast fails.
     */
    private abstract class MigrationDaoCallBackWrapper<K> implements EntityStoreTransactionCallBackWrapper<K> {

        @Override
        public EntityStoreTransactionCallback<K> getEntityStoreTransactionCallback() {
            EntityStoreTransactionCallback<K> callBack = new EntityStoreTransactionCallback<K>() {
                @Override
                public K doTransaction(TransactionContext transactionContext) {
                    Handle handle = (Handle) transactionContext.getPersistenceHandle();
                    return performOperation(handle);
                }};
                return callBack;
        }

        protected abstract K performOperation(Handle handle);
    }

    /**
     * Sends a single entity to entity search again as an upsert, and is skipped while sync is off.
     * The work runs under a system login, and inside it as root impersonating the given account.
     */
    @VisibleForTesting
    public void forceSyncEntity(final String accountId, final String entityType, final String entityId) throws Exception {
        if (!migrateToEntitySearch) {
            return;
        }

        // Unless the caller is already the system context, any current login is logged out and the
        // system is logged in for the duration of the call.
        final RequestContext originalContext = sessionService.getCurrentContext();
        if (!RequestContext.SYSTEM_REQUEST_CONTEXT.equals(originalContext)) {
            if (originalContext != null) {
                loginService.logout();
            }
            loginService.loginAsSystem();
        }

        try {
            sessionService.runAsRootContextWithOverrideIfSystem(new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    EntityStoreTransactionCallback<VersionedEntity<?, ?>> daoCallBack = new EntityStoreTransactionCallback<VersionedEntity<?, ?>>() {

                        @Override
                        public VersionedEntity<?, ?> doTransaction(TransactionContext transactionContext) {
                            BaseDao<?> baseDao = transactionContext.getDao(new NameEntityId(entityType));

                            // A non-versioned DAO yields null, which fails the Searchable check
                            // below, so nothing is sent.
                            if (baseDao instanceof VersionedEntityDao == false) {
                                return null;
                            }

                            VersionedEntityDao<?, ?, ?> versionedEntityDao = (VersionedEntityDao<?, ?, ?>) baseDao;


                            UuidEntityId entityUuidEntityId = EntityId.createEntityId(entityId, UuidEntityId.class);
                            UuidEntityId accountUuidEntityId = EntityId.createEntityId(accountId, UuidEntityId.class);

                            return versionedEntityDao.get(new EntityReference(entityUuidEntityId, new NameEntityId(entityType), accountUuidEntityId));

                        }};

                        // This read goes straight through entityStore rather than
                        // transactionHelper, inside the root context set up above.
                        VersionedEntity<?, ?> versionedEntity = entityStore.executeTransactionReadOnly(daoCallBack);

                        if (versionedEntity instanceof Searchable) {
                            GenericEntity genericEntity = ((Searchable<?, ?>)versionedEntity).convertToGenericEntity();
                            ChangeSet.EntityChange entityChange = new ChangeSet.EntityChange(ChangeSet.Type.UPSERT, genericEntity, versionedEntity.getModifiedOn());
                            ChangeSet changeSet = new ChangeSet();
                            changeSet.getChanges().add(entityChange);

                            syncChangeSet(changeSet);

                        }

                        return null;
                }}, PrincipalFactory.createRootAndImpersonate(accountId));

        } finally {
            // Undoes the login switch: the system login is logged out and the original context, if
            // any, is logged back in. When the caller was already the system context, nothing was
            // changed and nothing is undone.
            if (!RequestContext.SYSTEM_REQUEST_CONTEXT.equals(originalContext)) {
                loginService.logout();
                if (originalContext != null) {
                    loginService.login(originalContext);
                }
            }
        }
    }

    /**
     * Sends journal entries of one operation type between startTime and endTime again, whatever
     * the sync flag says. The items are read in one read-only transaction and sent in chunks of
     * FETCH_ENTITY_LIMIT. For example, 25 items with a limit of 10 give chunks of 10, 10 and 5. A
     * chunk whose change set comes out empty is not sent.
     */
    public void forceSyncEntityJournalItems(final LifeCycleOperationType lifeCycleOperationType, final long startTime, final long endTime) {

        EntityStoreTransactionCallback<List<EntityJournalItem>> callback = new EntityStoreTransactionCallback<List<EntityJournalItem>>() {
            @Override
            public List<EntityJournalItem> doTransaction(TransactionContext transactionContext) {
                EntityJournalItemDao entityJournalItemDao = (EntityJournalItemDao) transactionContext.getDao(EntityJournalItem.class);
                return entityJournalItemDao.getByOperationTypeInTimeRange(lifeCycleOperationType, startTime, endTime);
            }};

        List<EntityJournalItem> entityJournalItems = transactionHelper.helpDoReadOnlyTransaction(callback);

        Iterable<List<EntityJournalItem>> partitions = Iterables.partition(entityJournalItems, EntitySearchMigrationConfigValues.FETCH_ENTITY_LIMIT);

        for (List<EntityJournalItem> partition : partitions) {
            ChangeSet changeSet = SearchIndexJournalSyncHandler.prepareChangeSet(partition);
            if (!changeSet.getChanges().isEmpty()) {
                syncChangeSet(changeSet);
            }
        }

    }

    /**
     * Holds the arguments of one page query. handleMigration builds a new one for each page, and
     * the enclosing class reads the fields directly.
     */
    private static class MigrationQueryConfig {
        private long fromTime;
        private long endTime;
        private String accountId;
        private long limit;
        private long offset;

        private MigrationQueryConfig(long fromTime, long endTime, String accountId, long limit, long offset) {
            super();
            this.fromTime = fromTime;
            this.endTime = endTime;
            this.accountId = accountId;
            this.limit = limit;
            this.offset = offset;
        }
    }
}
