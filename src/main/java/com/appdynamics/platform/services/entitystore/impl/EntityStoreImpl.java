/*
 * Runs callbacks inside entity store transactions and keeps the current transaction context per
 * thread, so nested calls can join it when reuse is enabled. A write transaction calls begin, then
 * the callback, the before-end hook, commit and the after-commit hook. Any failure counts an error
 * metric, rolls back and fires the failed-commit hook. Read-only transactions never commit and
 * always roll back. Either way, the thread's previous context is restored at the end. run and stop
 * bring up the thread pools, handler, transaction support and journal sync in order, and take them
 * down in reverse.
 */
package com.appdynamics.platform.services.entitystore.impl;

import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.services.common.LifecycleState;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;
import com.appdynamics.platform.services.config.FlagsImpl;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.EntityStoreLifecycleListener;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.entitylifecycle.TransactionHandler;
import com.appdynamics.platform.services.entitystore.impl.journal.JournalSyncProcessor;
import com.appdynamics.platform.services.entitystore.impl.tx.BaseTransactionContext;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionSupport;
import com.appdynamics.platform.services.threads.ThreadPoolFactoryAdministration;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public final class EntityStoreImpl implements EntityStore, EntityStoreLifecycleListener {

    private static final Logger logger = LoggerFactory.getLogger(EntityStoreImpl.class);
    /**
     * Incremented by one for each write transaction that fails in this class.
     */
    private static final String MDS_TRANSACTION_EPM_METRIC_PATH = "MDS|Entity Store|Transaction|Errors per Minute";

    private final EntityStoreTransactionSupport transactionSupport;
    private final ThreadPoolFactoryAdministration threadPoolFactoryAdmin;
    private final TransactionHandler handler;
    private final SystemTime systemTime;
    private final JournalSyncProcessor journalSyncProcessor;

    /**
     * Holds the context of the transaction open on this thread, or null outside one. Nested calls
     * see the outer context here.
     */
    private ThreadLocal<TransactionContext> transactionContextThreadLocal = new ThreadLocal<>();

    @Inject
    public EntityStoreImpl(EntityStoreTransactionSupport transactionSupport,
                           ThreadPoolFactoryAdministration threadPoolFactoryAdmin,
                           TransactionHandler handler,
                           SystemTime systemTime,
                           JournalSyncProcessor journalSyncProcessor) {
        this.transactionSupport = transactionSupport;
        this.threadPoolFactoryAdmin = threadPoolFactoryAdmin;
        this.handler = handler;
        this.systemTime = systemTime;
        this.journalSyncProcessor = journalSyncProcessor;
    }

    @Override
    public final <R> R executeTransaction(EntityStoreTransactionCallback<R> transactionCallback) {
        // Whether to join an outer transaction is taken from the global FlagsImpl setting.
        return executeTransaction(transactionCallback, FlagsImpl.getInstance().getReuseExistingTransaction());
    }

    public final <R> R executeTransaction(EntityStoreTransactionCallback<R> transactionCallback, boolean reusePreviousTransactionContext) {


        final TransactionContext prevTransactionContext = transactionContextThreadLocal.get();
        if (reusePreviousTransactionContext && prevTransactionContext != null) {
            // A joined call runs no hooks, commit, rollback or metric of its own; the outermost
            // call decides the outcome.
            return transactionCallback.doTransaction(prevTransactionContext);
        }


        // A fresh recorder is made per transaction, but begin may substitute its own, so it is
        // reread from the context below.
        LifeCycleStateRecorder recorder = new LifeCycleStateRecorder(systemTime);

        TransactionContext transactionContext = null;
        try {
            transactionContext = transactionSupport.begin(recorder);
            // Set before the callback runs, so nested executeTransaction calls and
            // getTransactionContext see this transaction.
            transactionContextThreadLocal.set(transactionContext);
            //recorder may have changed on begin
            recorder = ((BaseTransactionContext) transactionContext).getStateRecorder();

            R result = transactionCallback.doTransaction(transactionContext);

            // Runs before commit, so an exception here skips the commit and goes to the rollback
            // path.
            handler.onBeforeTransactionEnd(recorder, transactionContext);

            transactionSupport.commit(transactionContext);

            // The commit has already succeeded, so after-commit hook failures are only logged and
            // the result is still returned.
            try {
                handler.onAfterSuccessfulCommit(recorder);
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
            }

            return result;
        } catch (Throwable ex) {
            AgentReportingHelper.reportCountMetric(MDS_TRANSACTION_EPM_METRIC_PATH, 1);
            try {
                transactionSupport.rollback(transactionContext);
            } catch (Exception ex1) {
                logger.error(ex1.getMessage(), ex1);
            }

            try {
                handler.onAfterFailedCommit(recorder);
            } catch (Exception ex1) {
                logger.error(ex1.getMessage(), ex1);
            }

            // Rethrows the original failure; errors from rollback or the hook are only logged so
            // they do not mask it.
            throw ex;
        } finally {
            //recover any previous transactions;
            transactionContextThreadLocal.set(prevTransactionContext);
        }
    }

    @Override
    public final <R> R executeTransactionReadOnly(EntityStoreTransactionCallback<R> transactionCallback) {
        return executeTransactionReadOnly(transactionCallback, FlagsImpl.getInstance().getReuseExistingTransaction());
    }

    /**
     * Read-only work is never committed; the finally block always rolls back and fires
     * onAfterSuccessfulRollback only when rollback returns normally.
     */
    public final <R> R executeTransactionReadOnly(EntityStoreTransactionCallback<R> transactionCallback, boolean reusePreviousTransaction) {
        final TransactionContext prevTransactionContext = transactionContextThreadLocal.get();
        if (reusePreviousTransaction && prevTransactionContext != null) {
            return transactionCallback.doTransaction(prevTransactionContext);
        }

        LifeCycleStateRecorder recorder = new LifeCycleStateRecorder(systemTime);

        TransactionContext transactionContext = null;
        // Keeps the first RuntimeException seen, from the callback or the rollback, to be thrown
        // after cleanup.
        RuntimeException strutsOfException = null;
        try {
            transactionContext = transactionSupport.begin(recorder);
            transactionContextThreadLocal.set(transactionContext);
            //recorder may have changed on begin
            recorder = ((BaseTransactionContext) transactionContext).getStateRecorder();

            R result = transactionCallback.doTransaction(transactionContext);
            handler.onBeforeTransactionEnd(recorder, transactionContext);
            return result;
        } catch (RuntimeException ex) {
            // Caught rather than left to propagate, so that rollback and context restoration in
            // finally still run before it is thrown below.
            strutsOfException = ex;
        }

        //commit isnt necessary for readonly
        finally {
            try {
                // Rollback runs on success as well, discarding any changes made by the read-only
                // callback.
                transactionSupport.rollback(transactionContext);
                try {
                    handler.onAfterSuccessfulRollback(recorder);
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                }
            } catch (RuntimeException ex) {
                //keep the first exception
                if (strutsOfException == null) {
                    strutsOfException = ex;
                }
            } finally {
                //recover previous transaction
                transactionContextThreadLocal.set(prevTransactionContext);
            }
        }
        // Reached only when the try block threw, so this rethrows the callback's RuntimeException
        // after cleanup.
        throw strutsOfException;
    }

    @Override
    public Optional<TransactionContext> getTransactionContext() {
        // Absent when this thread has no open transaction.
        return Optional.fromNullable(transactionContextThreadLocal.get());
    }

    @Override
    public LifecycleState getCurrentState() {
        return transactionSupport.getCurrentState();
    }

    @Override
    public void run(EntityStorePersistenceConfiguration config) {
        //only initialise threads once
        if (threadPoolFactoryAdmin.getCurrentState() == LifecycleState.STOPPED) {
            threadPoolFactoryAdmin.run(config);
        }
        handler.run(config);
        // Components start in dependency order, and stop below reverses it.
        transactionSupport.run(config);
        journalSyncProcessor.run(config);
    }

    @Override
    public void stop(EntityStorePersistenceConfiguration config) {
        journalSyncProcessor.stop(config);
        transactionSupport.stop(config);
        handler.stop(config);
        // The shared pools are stopped only if they are running, mirroring the guard in run.
        if (threadPoolFactoryAdmin.getCurrentState() == LifecycleState.STARTED) {
            threadPoolFactoryAdmin.stop(config);
        }
    }

}
