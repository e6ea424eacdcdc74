package com.appdynamics.platform.services.entitystore.impl.entitylifecycle;

import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleHandler;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handler introducing the logic necessary for the life cycle of transactions.
 */
public class TransactionHandler extends BaseLifeCycleHandler {


    /**
     * A list containing all handlers the transaction handler processes.
     */
    private final Collection<LifeCycleHandler> handlers;

    /**
     * Flag which allows to decide whether the execution of the life cycle calls
     * are performed asynchronously.
     */
    private final boolean isAsync;

    /**
     * An {@link ExecutorService} which is only used
     * if {@link TransactionHandler#isAsync} is true.
     */
    private final ExecutorService executorService;

    /**
     * Constructor used by DI (Google Guice).
     *
     * @param handlers   A set containing all {@link LifeCycleHandler} implementations
     *                   of the given instance.
     */
    @Inject
    @VisibleForTesting
    public TransactionHandler(final Set<LifeCycleHandler> handlers) {

        // A null set fails fast with NullPointerException at construction.
        Preconditions.checkNotNull(handlers, "Handlers cannot be null");
        // Copied into a list, so later changes to the injected set do not affect dispatch.
        // Handlers are called in the set's iteration order at construction time.
        this.handlers = new ArrayList<>(handlers.size());
        this.handlers.addAll(handlers);

        // here we define whether the life cycle events are executed asynchronously or not
        isAsync = false;

        // Created regardless of isAsync, but only used when isAsync is true.
        executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void runInternal(EntityStorePersistenceConfiguration configuration) {
        // Parent start first, then children; stopInternal runs in reverse, children first and
        // parent last.
        super.runInternal(configuration);

        // hand over life cycle start event to internals, children and dependants
        for (LifeCycleHandler handler : this.handlers) {
            handler.run(configuration);
        }
    }

    @Override
    protected void stopInternal(EntityStorePersistenceConfiguration configuration) {
        // hand over life cycle stop event to children and dependants
        for (LifeCycleHandler handler : this.handlers) {
            handler.stop(configuration);
        }
        super.stopInternal(configuration);
    }

    @Override
    public void onBeforeTransactionEnd(final LifeCycleStateRecorder lifeCycleStateRecorder,
                                       TransactionContext entityStore) {
        // Always synchronous, because these calls must finish before the transaction ends. A
        // handler that throws stops the ones after it.
        for (final LifeCycleHandler handler : handlers) {
            handler.onBeforeTransactionEnd(lifeCycleStateRecorder, entityStore);
        }
    }


    @Override
    public void onAfterSuccessfulCommit(final LifeCycleStateRecorder lifeCycleStateRecorder) {

        // With isAsync false, every handler runs on the calling thread before this returns. When
        // it is true, the recorder is shared with the executor thread, and any exception stays in
        // the unretrieved Future.
        if (isAsync) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    invokeOnAfterSuccessfulCommit(lifeCycleStateRecorder);
                }
            });
        } else {
            invokeOnAfterSuccessfulCommit(lifeCycleStateRecorder);
        }
    }

    /**
     * A handler that throws stops later handlers from seeing this commit.
     */
    private void invokeOnAfterSuccessfulCommit(final LifeCycleStateRecorder lifeCycleStateRecorder) {
        for (final LifeCycleHandler handler : handlers) {
            handler.onAfterSuccessfulCommit(lifeCycleStateRecorder);
        }
    }

    @Override
    public void onAfterFailedCommit(final LifeCycleStateRecorder lifeCycleStateRecorder) {

        // Same dispatch rule as for a successful commit.
        if (isAsync) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    invokeOnAfterFailedCommit(lifeCycleStateRecorder);
                }
            });
        } else {
            invokeOnAfterFailedCommit(lifeCycleStateRecorder);
        }
    }

    private void invokeOnAfterFailedCommit(final LifeCycleStateRecorder lifeCycleStateRecorder) {
        for (final LifeCycleHandler handler : handlers) {
            handler.onAfterFailedCommit(lifeCycleStateRecorder);
        }
    }

    @Override
    public void onAfterSuccessfulRollback(final LifeCycleStateRecorder lifeCycleStateRecorder) {

        // Same dispatch rule as for a successful commit.
        if (isAsync) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    invokeOnAfterSuccessfulRollback(lifeCycleStateRecorder);
                }
            });
        } else {
            invokeOnAfterSuccessfulRollback(lifeCycleStateRecorder);
        }
    }

    private void invokeOnAfterSuccessfulRollback(final LifeCycleStateRecorder lifeCycleStateRecorder) {
        for (final LifeCycleHandler handler : handlers) {
            handler.onAfterSuccessfulRollback(lifeCycleStateRecorder);
        }
    }

}
