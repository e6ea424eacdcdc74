/*
 * Pushes entity-store lifecycle journal transactions through a sync handler and writes each item's
 * outcome back as SYNC_COMPLETE or SYNC_FAILED. run(config) reads configuration, starts the
 * handler, creates the drain executor and schedules two recurring jobs: a purge that deletes old
 * journal rows in timed batches, and a retry that reloads SYNC_FAILED items and feeds them back
 * through addJournal. addJournal either calls syncJournal on the caller's thread or wraps the
 * transaction in a JournalDrainTask for the executor, depending on drainJournalSynchronously.
 * Status updates and purges run as the system user, and the caller's request context is restored
 * afterwards; persistJournal instead writes non-read items inside a transaction the caller already
 * holds.
 */
package com.appdynamics.platform.services.entitystore.impl.journal;

import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.appdynamics.platform.services.common.LifecycleState;
import com.appdynamics.platform.services.common.RequestContext;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;
import com.appdynamics.platform.services.config.ConfigurationManager;
import com.appdynamics.platform.services.config.FlagsImpl;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.dao.EntityJournalItemDao;
import com.appdynamics.platform.services.entitystore.impl.dao.EntityRelationshipJournalItemDao;
import com.appdynamics.platform.services.entitystore.impl.helpers.EntityJournalFilter;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.LifeCycleOperationType;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.BaseJournalItem;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.EntityJournalItem;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.EntityRelationshipJournalItem;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.JournalItemSyncStatus;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.appdynamics.platform.services.threads.ScheduledThreadPool;
import com.appdynamics.platform.services.threads.ThreadPool;
import com.appdynamics.platform.services.threads.ThreadPoolFactory;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes entitystore journal items: syncs them through the journal handler, retries failed ones and purges old ones.
 */
@Singleton
public class JournalSyncProcessor implements JournalSyncProcessorLifecycleListener<EntityStorePersistenceConfiguration> {

    private static final long DEFAULT_CACHE_MAX_MESSAGE_COUNT = 1;
    private static final long DEFAULT_CACHE_TURNOVER_TIME_SECS = 10;
    private static final long DEFAULT_CACHE_MAX_ENTRY = 1000;
    /**
     * Pause in ms taken after each purge batch that deleted at least one row, inside the same
     * purge transaction.
     */
    private static final long PURGE_TASK_TIME_GAP_MS = 3000;

    // Minimum wait before the first purge task; a random offset within the purge interval is added to it,
    // so that not all processors start purging at the same time.
    private static final long PURGE_INITIAL_WAIT_TIME_MS = TimeUnit.MINUTES.toMillis(15);

    /**
     * Supplies the scheduled pools for the purge and retry jobs, the executor for drain tasks, and
     * the queue size reported in addJournal.
     */
    private ThreadPoolFactory threadPoolfactory;

    /**
     * Null until run; while it is null, addJournal in asynchronous mode throws
     * IllegalStateException.
     */
    private ExecutorService journalExecutorService;

    /**
     * Started in run and called once per transaction in syncJournal; its single boolean result
     * decides the status of every filtered item in that transaction.
     */
    private final JournalTransactionHandler syncHandler;

    private final EntityStore entityStore;

    //handle to cancel the future tasks
    private ScheduledFuture<?> retryTaskFuture;

    //handle to cancel the future tasks
    private ScheduledFuture<?> purgeTaskFuture;

    /**
     * Applied before persisting and again before marking statuses, so only items that pass it are
     * written or updated.
     */
    private EntityJournalFilter filter;

    /**
     * Read again on every purge and every time-limit check, so retention, batch size and maximum
     * purge time take effect at the next purge; the purge interval is read only in run.
     */
    private ConfigurationManager confMgr;

    /**
     * Null until run completes, STARTED after it, STOPPED after stop.
     */
    private LifecycleState lifecycleState;

    /**
     * Only used to build recorders from the backlog rows loaded in getJournalItems.
     */
    private SystemTime systemTime;

    /**
     * Switches identity to the system user and back in updateJournalItems and purgeJournalItems.
     */
    private final RequestContextLoginService requestContextLoginService;

    /**
     * Reports whether a caller is logged in and its current context, which is saved before the
     * switch and restored afterwards.
     */
    private final RequestContextSessionService requestContextService;

    private static final Logger log = LoggerFactory.getLogger(JournalSyncProcessor.class.getName());


    /**
     * Static, so the nested task classes log through the same throttled instance as the processor;
     * built from the three DEFAULT_CACHE constants above.
     */
    private static final RepetitiveMessageLogger REPETITIVE_MESSAGE_LOGGER =
            new RepetitiveMessageLogger(ServiceMarker.ENTITYSTORE, ModuleMarker.ENTITY_JOURNAL, log, DEFAULT_CACHE_MAX_MESSAGE_COUNT,
                    DEFAULT_CACHE_TURNOVER_TIME_SECS, DEFAULT_CACHE_MAX_ENTRY);

    /**
     * flag to determine whether using a synchronous handler to sync journal items or not.
     * False by default.
     */
    private boolean drainJournalSynchronously;

    /**
     * Reported by addJournal: time spent adding, one count per call, and one error count for a
     * missing executor or a rejected submission.
     */
    private static final String MDS_ADD_ENTITY_STORE_JOURNAL_ART_METRIC_PATH  = "MDS|EntityStore Journal|Add|Average Response Time";
    private static final String MDS_ADD_ENTITY_STORE_JOURNAL_CPM_METRIC_PATH  = "MDS|EntityStore Journal|Add|Calls per Minute";
    private static final String MDS_ADD_ENTITY_STORE_JOURNAL_EPM_METRIC_PATH  = "MDS|EntityStore Journal|Add|Errors per Minute";

    /**
     * Time, count and error metrics reported by syncJournal; the queue-size metric below is
     * sampled in addJournal.
     */
    private static final String MDS_SYNC_ENTITY_STORE_JOURNAL_ART_METRIC_PATH  = "MDS|EntityStore Journal|Sync|Average Response Time";
    private static final String MDS_SYNC_ENTITY_STORE_JOURNAL_CPM_METRIC_PATH  = "MDS|EntityStore Journal|Sync|Calls per Minute";
    private static final String MDS_SYNC_ENTITY_STORE_JOURNAL_EPM_METRIC_PATH  = "MDS|EntityStore Journal|Sync|Errors per Minute";
    private static final String MDS_SYNC_ENTITY_STORE_JOURNAL_QUEUE_SIZE_METRIC_PATH  = "MDS|EntityStore Journal|Sync|Queue Size";

    /**
     * Only stores the dependencies; nothing is scheduled and no executor exists until run is
     * called.
     */
    @Inject
    public JournalSyncProcessor(JournalTransactionHandler handler, ThreadPoolFactory threadPoolfactory, EntityStore entityStore,
                                RequestContextLoginService requestContextLoginService, RequestContextSessionService requestContextService,
                                SystemTime systemTime, EntityJournalFilter entityJournalFilter, ConfigurationManager configurationManager) {
        syncHandler = handler;
        this.threadPoolfactory = threadPoolfactory;
        this.entityStore = entityStore;
        this.requestContextLoginService = requestContextLoginService;
        this.requestContextService = requestContextService;
        this.systemTime = systemTime;
        this.filter = entityJournalFilter;
        this.confMgr = configurationManager;
    }


    @Override
    public void run(EntityStorePersistenceConfiguration config) {
        // The drain mode is taken from the configuration on each run; setDrainJournalSynchronously
        // can override it until the next run.
        drainJournalSynchronously = (config.isShouldSyncEntitiesSynchronously()) ? true : false;
        // The handler is started with the same configuration before any purge, drain or retry work
        // is set up.
        syncHandler.run(config);
        // Retention and maximum purge time are only logged here; purgeJournalItems and
        // isTimeToStopPurging read them again when they run.
        long journalRetentionTime = confMgr.getEntityJournalRetentionTimeInMs();
        long journalPurgeTimeIntervalHours = confMgr.getEntityJournalPurgeIntervalInHour();
        int journalPurgeTaskTimeInMin = confMgr.getMaxEntityJournalPurgeTaskTimeInMin();
        // Retry period in minutes, taken from the global flags singleton; it is used as both the
        // initial delay and the period of the retry job.
        int journalRetryPeriod = FlagsImpl.getInstance().getEntityStoreJournalingRetryPeriodInMinutes();

        ScheduledExecutorService journalPurgingScheduler = threadPoolfactory.getScheduledExecutorService(ScheduledThreadPool.ENTITYSTORE_JOURNAL_PURGE);
        final JournalPurgeTask purgeTask = new JournalPurgeTask(this);

        // The time values in this code section are in ms.
        long initialPurgeDelay = PURGE_INITIAL_WAIT_TIME_MS + (new Double((Math.random() * (TimeUnit.HOURS.toMillis(journalPurgeTimeIntervalHours))))).longValue();
        // With a 24-hour interval the period is 86,400,000 ms and the first delay is 900,000 ms
        // plus a random value in [0, 86,400,000), so the first purge starts between 15 minutes and
        // 24 h 15 min after run. A 0-hour interval gives a period of 0, which scheduleAtFixedRate
        // rejects with IllegalArgumentException.
        long period = TimeUnit.HOURS.toMillis(journalPurgeTimeIntervalHours);
        // The future is kept so that stop can cancel the recurring purge.
        purgeTaskFuture = journalPurgingScheduler.scheduleAtFixedRate(purgeTask, initialPurgeDelay, period, TimeUnit.MILLISECONDS);
        log.info("ID000369 Successfully scheduled journal purge task."
                        + " Purging will happen in every {} hour(s) after its first execution."
                        + " Journal item retention time: {} ms."
                        + " One journal purge task will be executed no more than {} minute(s).",
                journalPurgeTimeIntervalHours, journalRetentionTime, journalPurgeTaskTimeInMin);

        // Assigned only after the purge is scheduled; if scheduling throws, the executor stays
        // null and asynchronous addJournal keeps failing.
        journalExecutorService = threadPoolfactory.getExecutorService(ThreadPool.ENTITYSTORE_JOURNAL);


        // Schedule the backlog journal retry task at a fixed rate of journal retry period minutes.
        ScheduledExecutorService journalExecutorRetryScheduler = threadPoolfactory.getScheduledExecutorService(ScheduledThreadPool.ENTITYSTORE_RERUN_FAILED_JOURNALS);
        final JournalRetryTask retryTask = new JournalRetryTask(this);
        // With a period of 5 the first retry runs 5 minutes after run and then every 5 minutes; a
        // non-positive period is rejected by scheduleAtFixedRate.
        retryTaskFuture = journalExecutorRetryScheduler.scheduleAtFixedRate(retryTask, journalRetryPeriod, journalRetryPeriod, TimeUnit.MINUTES);
        log.info("ID000369 Successfully scheduled backlog journal retry task which runs every {} minutes", journalRetryPeriod);

        // Reached only when both schedules succeed; if any earlier step throws, the state keeps
        // its previous value.
        lifecycleState = LifecycleState.STARTED;
    }

    @Override
    public void addJournal(LifeCycleStateRecorder transaction) {
        // In synchronous mode any exception from syncJournal reaches the caller. In asynchronous
        // mode a rejected submission is counted and logged, and the call returns normally without
        // queuing the transaction.
        if (log.isDebugEnabled()) {
            log.debug("ID000187 Adding one journal transaction for processing");
        }
        // The timing covers the inline sync or the submission only, never the later asynchronous
        // sync.
        long startTime = System.currentTimeMillis();
        if (drainJournalSynchronously) {
            syncJournal(transaction);
        } else {
            // Covers a call made before run has created the executor; the error is counted before
            // the exception is thrown.
            if (journalExecutorService == null) {
                AgentReportingHelper.reportCountMetric(MDS_ADD_ENTITY_STORE_JOURNAL_EPM_METRIC_PATH, 1);
                String message = "Journal executor service has not been initialized";
                REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogError("ID000187", message);
                throw new IllegalStateException(message);
            }
            try {
            	// Sampled before the submit, so the reported size does not include the task being
            	// added.
            	int queueSize = threadPoolfactory.getQueueSize(ThreadPool.ENTITYSTORE_JOURNAL);
            	AgentReportingHelper.reportObservedMetric(MDS_SYNC_ENTITY_STORE_JOURNAL_QUEUE_SIZE_METRIC_PATH, queueSize);
                JournalDrainTask drainTask = new JournalDrainTask(this, transaction);
                journalExecutorService.submit(drainTask);
            } catch (RejectedExecutionException e) {
                AgentReportingHelper.reportCountMetric(MDS_ADD_ENTITY_STORE_JOURNAL_EPM_METRIC_PATH, 1);
                REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogError("ID000187", "Failed to submit entity store joural", e);
            }
        }
        // Reached after a normal sync, a submission or a rejected submission, but not after either
        // exception path above.
        long endTime = System.currentTimeMillis();
        AgentReportingHelper.reportAverageMetric(MDS_ADD_ENTITY_STORE_JOURNAL_ART_METRIC_PATH, (endTime - startTime));
        AgentReportingHelper.reportCountMetric(MDS_ADD_ENTITY_STORE_JOURNAL_CPM_METRIC_PATH, 1);
    }

    /**
     * Code that has the {@link TransactionContext} to write the update operations/Journal items to Database
     * @param recorder
     * @param transactionContext
     */
    public void persistJournal(LifeCycleStateRecorder recorder, TransactionContext transactionContext) {
        // READ operations are not persisted; trim them out here.
        List<EntityJournalItem> entityJournalItems = trimReads(recorder.getEntityTransactionLog());
        // Reads are removed first and the filter is applied next, so an item is written only if it
        // is not a READ and passes the filter. This runs inside the caller's TransactionContext,
        // with no switch to the system user.
        List<EntityRelationshipJournalItem> entityRelationshipJournalItems = trimReads(recorder.getRelationshipTransactionLog());

        EntityJournalItemDao journalItemDao = transactionContext.getDao(EntityJournalItem.class);
        EntityRelationshipJournalItemDao relationshipItemDao = transactionContext.getDao(EntityRelationshipJournalItem.class);

        // Entity items are created before relationship items, both through DAOs taken from the
        // same context.
        journalItemDao.createAll(filter.entityJournalTypeFilter(entityJournalItems));
        relationshipItemDao.createAll(filter.entityJournalRelationshipTypeFilter(entityRelationshipJournalItems));
    }

    /**
     * Returns a {@link LifeCycleStateRecorder} built from the journal items in the database that have the given sync status.
     *
     * @param status status of the journal items that needs to be fetched from the database
     * @return LifeCycleStateRecorder object consists of update operations of entitystore
     */
    private LifeCycleStateRecorder getJournalItems(final JournalItemSyncStatus status) {
        // Both backlogs are loaded in one read-only transaction and wrapped in a single recorder.
        EntityStoreTransactionCallback<LifeCycleStateRecorder> transactionCallback = new EntityStoreTransactionCallback<LifeCycleStateRecorder>() {

            @Override
            public LifeCycleStateRecorder doTransaction(TransactionContext transactionContext) {

                EntityJournalItemDao entityJournalItemDao = transactionContext.getDao(EntityJournalItem.class);

                EntityRelationshipJournalItemDao relationshipJournalDao = transactionContext.getDao(EntityRelationshipJournalItem.class);

                List<EntityJournalItem> entityBacklog = entityJournalItemDao.getBySyncStatus(status);
                List<EntityRelationshipJournalItem> relationshipBacklog = relationshipJournalDao.getBySyncStatus(status);

                // The recorder holds every matching entity and relationship item; with no rows it
                // still holds two empty lists and is added as usual.
                return new LifeCycleStateRecorder(systemTime, entityBacklog, relationshipBacklog);
            }
        };
        return entityStore.executeTransactionReadOnly(transactionCallback);
    }

    @VisibleForTesting
    protected void populateBacklogQueue() {
        // NEW is the default status; the scheduled retry job uses the overload with SYNC_FAILED
        // instead.
        populateBacklogQueue(JournalItemSyncStatus.NEW);
    }

    protected void populateBacklogQueue(final JournalItemSyncStatus status) {
        LifeCycleStateRecorder backlogTransaction = getJournalItems(status);
        // Goes through addJournal, so the backlog follows the current synchronous or asynchronous
        // mode.
        addJournal(backlogTransaction);
    }

    @VisibleForTesting
    protected void syncJournal(LifeCycleStateRecorder transaction) {
        if (log.isDebugEnabled()) {
            log.debug("ID000187 Syncing one journal transaction.");
        }
        try {
            long startTime = System.currentTimeMillis();

            // The handler returns a single result for the whole transaction, so one failure marks
            // every item in it SYNC_FAILED.
            boolean handlerSyncStatus = syncHandler.syncJournalTransaction(transaction);

            // Only items that pass the filter get a new status and are updated; the rest are left
            // untouched.
            List<EntityJournalItem> entityJournalItems = filter.entityJournalTypeFilter(transaction.getEntityTransactionLog());
            List<EntityRelationshipJournalItem> entityRelationshipJournalItems =
                    filter.entityJournalRelationshipTypeFilter(transaction.getRelationshipTransactionLog());

            for (EntityJournalItem journalItem : entityJournalItems) {
                if (handlerSyncStatus)
                    journalItem.setSyncStatus(JournalItemSyncStatus.SYNC_COMPLETE);
                else
                    journalItem.setSyncStatus(JournalItemSyncStatus.SYNC_FAILED);
            }
            for (EntityRelationshipJournalItem journalItem : entityRelationshipJournalItems) {
                if (handlerSyncStatus)
                    journalItem.setSyncStatus(JournalItemSyncStatus.SYNC_COMPLETE);
                else
                    journalItem.setSyncStatus(JournalItemSyncStatus.SYNC_FAILED);
            }

            // updateJournalItems logs its own failures and rethrows them. A failed status write
            // therefore reaches the catch below and is counted as an error.
            updateJournalItems(entityJournalItems, entityRelationshipJournalItems);
            // The end time is taken after the status update, so the average covers both handler
            // and database time; on any exception neither this nor the call count is reported.
            long endTime = System.currentTimeMillis();
            AgentReportingHelper.reportAverageMetric(MDS_SYNC_ENTITY_STORE_JOURNAL_ART_METRIC_PATH, (endTime - startTime));
            AgentReportingHelper.reportCountMetric(MDS_SYNC_ENTITY_STORE_JOURNAL_CPM_METRIC_PATH, 1);
            // A handler failure is not an exception here: the items are saved as SYNC_FAILED for
            // the retry job, and only a throttled warning is logged.
            if (handlerSyncStatus) {
                if (log.isDebugEnabled()) {
                    log.debug("ID000187 Successfully synced 1 journal transaction");
                }
            } else {
                REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogWarn("ID000187", "One or more Journal sync handlers failed to sync.");
            }
        }
        catch (Exception ex) {
            // Any exception from the handler, the filter or the update is counted once and
            // rethrown wrapped in IllegalStateException; JournalDrainTask catches it, while
            // synchronous addJournal passes it on.
            AgentReportingHelper.reportCountMetric(MDS_SYNC_ENTITY_STORE_JOURNAL_EPM_METRIC_PATH, 1);
            String errorMessage = "ID000187 Error processing Journal Items.";
            throw new IllegalStateException(errorMessage, ex);
        }
    }

    public void updateJournalItems(List<EntityJournalItem> entityJournalItems, List<EntityRelationshipJournalItem> entityRelationshipJournalItems) {
        // Execute this in the context of the SYSTEM user.
        boolean wasLoggedIn = requestContextService.isLoggedIn();
        RequestContext originalRequestContext = null;
        // The caller's context is saved and the caller is logged out before the system login, so
        // both identities are never active at once.
        if (wasLoggedIn) {
            originalRequestContext = requestContextService.getCurrentContext();
            requestContextLoginService.logout();
        }

        requestContextLoginService.loginAsSystem();
        try {
            EntityStoreTransactionCallback<Void> callback = new EntityStoreTransactionCallback<Void>() {
                public Void doTransaction(TransactionContext transactionContext) {
                    EntityJournalItemDao entityJournalItemDao = transactionContext.getDao(EntityJournalItem.class);

                    EntityRelationshipJournalItemDao relationshipJournalDao = transactionContext.getDao(EntityRelationshipJournalItem.class);

                    // Entity and relationship updates run in the same transaction callback.
                    entityJournalItemDao.updateAll(entityJournalItems);
                    relationshipJournalDao.updateAll(entityRelationshipJournalItems);
                    return null;
                }
            };
            entityStore.executeTransaction(callback);
        }
        catch (Exception e) {
            // The exception is logged and rethrown, so callers can tell that the statuses
            // were not written.
            REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogError("ID000248", "Error during executing journal update transaction", e);
            throw new IllegalStateException("ID000248 Error during executing journal update transaction", e);
        } finally {
            // Always logs out the system user; the saved context is restored only if a caller was
            // logged in, otherwise the thread ends with no login.
            requestContextLoginService.logout();
            if (wasLoggedIn) {
                requestContextLoginService.login(originalRequestContext);
            }
        }
    }

    /**
     * Returns the number of rows deleted, or 0 if the transaction throws; unlike
     * updateJournalItems, errors are logged but not rethrown.
     */
    @SuppressWarnings("serial")
    public int purgeJournalItems() {
        // Execute this in the context of the SYSTEM user.
        boolean wasLoggedIn = requestContextService.isLoggedIn();
        RequestContext originalRequestContext = null;
        if(wasLoggedIn) {
            originalRequestContext = requestContextService.getCurrentContext();
            requestContextLoginService.logout();
        }

        requestContextLoginService.loginAsSystem();

        // Read on every purge, so configuration changes apply at the next run of the purge job.
        final long retentionTimeInMs = confMgr.getEntityJournalRetentionTimeInMs();
        final int batchSize = confMgr.getEntityJournalPurgeBatchSize();
        if (log.isDebugEnabled()) {
            log.debug("ID000369 Perform journal purge task with retention time = " + retentionTimeInMs + " ms.");
        }

        int totalPurgedItems = 0;
        try {
            EntityStoreTransactionCallback<Integer> callback = new EntityStoreTransactionCallback<Integer>() {
                public Integer doTransaction(TransactionContext transactionContext) {
                    EntityJournalItemDao entityJournalItemDao = transactionContext.getDao(EntityJournalItem.class);
                    EntityRelationshipJournalItemDao relationshipJournalDao = transactionContext.getDao(EntityRelationshipJournalItem.class);
                    int numPurgedRows = 0;
                    // The cutoff is fixed once per purge; with a retention of 86,400,000 ms and a
                    // current time of T, the value passed to the DAO is T minus one day.
                    long oldestRecordTimeToKeep = System.currentTimeMillis() - retentionTimeInMs;
                    long startTime = System.currentTimeMillis();
                    // Seeding the counter with batchSize forces at least one delete call; a batch
                    // size of 0 or less skips the loop entirely.
                    int rowsBeenDeleted = batchSize;
                    // Continue if rows affected by the most-recently-executed deletion statement is not zero and execution time does not exceed max limitation
                    while (rowsBeenDeleted > 0 && !isTimeToStopPurging(startTime, "Entity journal")) {
                        // With a batch size of 1000 and deletions of 1000, 1000, 400 and then 0,
                        // the loop makes four calls, adds 2400 rows and sleeps three times; it
                        // stops only on a return of 0 or when time runs out.
                        rowsBeenDeleted = entityJournalItemDao.purgeEntityJournal(oldestRecordTimeToKeep, batchSize);
                        numPurgedRows += rowsBeenDeleted;
                        if (log.isDebugEnabled()) {
                            log.debug("ID000369 Purge " + rowsBeenDeleted + " rows of journal records.");
                        }
                        // Pause between two deletions.
                        if (rowsBeenDeleted > 0) {
                            try {
                                // An InterruptedException, for example from stop's cancel(true),
                                // is swallowed here and the loop continues.
                                Thread.sleep(PURGE_TASK_TIME_GAP_MS);
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                    }

                    // The relationship phase shares the same startTime, so the time limit covers
                    // both phases; if the entity phase used the whole budget, no relationship rows
                    // are deleted.
                    rowsBeenDeleted = batchSize;
                    while (rowsBeenDeleted > 0 && !isTimeToStopPurging(startTime, "Entity relationship journal")) {
                        rowsBeenDeleted = relationshipJournalDao.purgeEntityRelationshipJournal(oldestRecordTimeToKeep, batchSize);
                        numPurgedRows += rowsBeenDeleted;
                        if (log.isDebugEnabled()) {
                            log.debug("ID000369 Purge " + rowsBeenDeleted + " rows of journal releationship records.");
                        }
                        // Pause between two deletions.
                        if (rowsBeenDeleted > 0) {
                            try {
                                Thread.sleep(PURGE_TASK_TIME_GAP_MS);
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                    }

                    return numPurgedRows;
                }
            };
            // Both phases run in one transaction, and the sum of the two counters is returned.
            totalPurgedItems = entityStore.executeTransaction(callback);
        } catch (Exception e) {
            REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogError("ID000369", "Error during executing journal purge task.", e);
        } finally {
            requestContextLoginService.logout();
            if (wasLoggedIn) {
                requestContextLoginService.login(originalRequestContext);
            }
        }

        return totalPurgedItems;
    }

    protected boolean isTimeToStopPurging(long startTime, String purgeItemType) {
        int maxEntityJournalPurgeTaskTimeInMin = confMgr.getMaxEntityJournalPurgeTaskTimeInMin();
        // With a limit of 10 minutes, purging stops once 600,000 ms have passed since startTime; a
        // limit of 0 stops it before the first delete. The limit is read again on each check.
        if (System.currentTimeMillis() - startTime >= TimeUnit.MINUTES.toMillis(maxEntityJournalPurgeTaskTimeInMin)) {
            REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogInfo("ID000369", purgeItemType + " purge task is to be stopped. It is over " + maxEntityJournalPurgeTaskTimeInMin + " minute(s) execution time limitation.");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps the input order and returns a new list without changing the input; an item whose
     * operation type is null throws NullPointerException at the equals call.
     */
    private <T extends BaseJournalItem> List<T> trimReads(List<T> logItems) {
        List<T> journalItems = new ArrayList<>(logItems.size());
        for (T logItem : logItems) {
            // Reads are not persisted.
            if (!logItem.getLifeCycleOperationType().equals(LifeCycleOperationType.READ)) {
                journalItems.add(logItem);
            }
        }
        return journalItems;
    }

    @Override
    public LifecycleState getCurrentState() {
        return lifecycleState;
    }

    @Override
    public void stop(EntityStorePersistenceConfiguration config) {
        // Cancels both scheduled jobs with interruption if they were created. The drain executor
        // is not shut down or cleared, so drain tasks already submitted still run and addJournal
        // can still submit new ones.
        if (retryTaskFuture!= null)
            retryTaskFuture.cancel(true);
        if (purgeTaskFuture != null)
            purgeTaskFuture.cancel(true);
        lifecycleState = LifecycleState.STOPPED;
        log.info("ID000187 Successfully stopped the journal processor.");
    }


    /**
     * Defines a task to drain the journal asynchronously as a runnable object
     */
    public static class JournalDrainTask implements  Runnable {
        private JournalSyncProcessor journalSyncProcessor;
        private LifeCycleStateRecorder transactionToSync;

        public JournalDrainTask(JournalSyncProcessor journalSyncProcessor, LifeCycleStateRecorder transactionToSync) {
            this.journalSyncProcessor = journalSyncProcessor;
            this.transactionToSync = transactionToSync;
        }

        @Override
        public void run() {
            try {
                // Catching every exception keeps failures inside the executor thread; only the
                // exception message is logged, and the items keep whatever status was last
                // written.
                journalSyncProcessor.syncJournal(transactionToSync);
            }
            catch (Exception ex) {
                REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogError("ID000187", "Error encountered while running journal sync task. {}", ex.getMessage());
            }
        }
    }

    /**
     * Runs one purge per scheduled execution; its constructor has package access, and it is
     * created only in run.
     */
    public static class JournalPurgeTask implements Runnable {
        private JournalSyncProcessor processor;

        JournalPurgeTask(JournalSyncProcessor processor) {
            this.processor = processor;
        }

        @Override
        public void run() {
            try {
                long startTime = System.currentTimeMillis();
                int numPurgedItems = processor.purgeJournalItems();
                // Logs only when rows were deleted, so a purge that failed and returned 0 produces
                // no message here.
                if (numPurgedItems > 0) {
                    REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogInfo("ID000369", "Successfully completed the journal purging task. Purged " + numPurgedItems + " records. Purge task execution time: " + (System.currentTimeMillis() - startTime));
                }
            }
            catch (Exception e) {
                // Catching here keeps the job scheduled, because scheduleAtFixedRate suppresses
                // all later runs once a task throws.
                REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogError("ID000369", "Error encountered while running journal purging task.", e.getMessage());
            }
        }
    }

    public static class JournalRetryTask implements Runnable {
        private JournalSyncProcessor journalSyncProcessor;

        public JournalRetryTask(JournalSyncProcessor journalSyncProcessor) {
            this.journalSyncProcessor = journalSyncProcessor;
        }

        @Override
        public void run() {
            try {
                // Reloads SYNC_FAILED items and sends them through addJournal again; items that
                // fail again keep that status and are picked up on the next run.
                journalSyncProcessor.populateBacklogQueue(JournalItemSyncStatus.SYNC_FAILED);
            }
            catch (Exception ex) {
                // Catching here keeps the retry job scheduled, since an exception escaping run
                // would stop all later executions.
                REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogError("ID000187", "Error encountered while adding failed journal {}", ex.getMessage());
            }
        }
    }

    /**
     * Overrides the mode read from the configuration until the next call to run, which resets it.
     */
    public void setDrainJournalSynchronously(boolean drainJournalSynchronously) {
        this.drainJournalSynchronously = drainJournalSynchronously;
    }
}
