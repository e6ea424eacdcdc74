package com.appdynamics.platform.services.entitystore.impl.entitylifecycle;

import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.journal.JournalSyncProcessor;
import com.google.inject.Inject;

/**
 * Lifecycle handler responsible for persisting local journal entries based on
 * originating transactions and delegating them for synchronization to {@link
 * JournalSyncProcessor}.
 */
public class JournalLifeCycleHandler extends BaseLifeCycleHandler {

    private final JournalSyncProcessor journalSyncProcessor;
    /**
     * Read after each commit to tag the recorder with the account of the current request.
     */
    private RequestContextSessionService requestContextSessionService;

    @Inject
    public JournalLifeCycleHandler(JournalSyncProcessor journalSyncProcessor,
                                   RequestContextSessionService requestContextSessionService) {
        this.journalSyncProcessor = journalSyncProcessor;
        this.requestContextSessionService = requestContextSessionService;
    }

    /**
     * Runs after commit: the account ID is read from the current request context, and the recorder
     * is finalized before the emptiness check and handoff. So addJournal always receives a
     * finalized recorder.
     */
    @Override
    public void onAfterSuccessfulCommit(LifeCycleStateRecorder lifeCycleStateRecorder) {
        // inject transaction's account ID into recorder
        lifeCycleStateRecorder.setTransactionAccountId(requestContextSessionService.getCurrentAccountId());
        // Finalized even when nothing was recorded.
        lifeCycleStateRecorder.finalizeRecorder();

        // if there are any journal entries to persist, delegate them further
        if (!lifeCycleStateRecorder.isEmpty()) {
            journalSyncProcessor.addJournal(lifeCycleStateRecorder);
        }
    }

    /**
     * Persists the journal through the still-open transaction context. After a successful commit,
     * the same recorder is passed to the processor again for synchronization.
     */
    @Override
    public void onBeforeTransactionEnd(LifeCycleStateRecorder lifeCycleStateRecorder,
                                       TransactionContext transactionContext) {

        // if there are any journal entries to persist, delegate them further
        if (!lifeCycleStateRecorder.isEmpty()) {
            journalSyncProcessor.persistJournal(lifeCycleStateRecorder,
                    transactionContext);
        }
    }

    @Override
    public void onAfterFailedCommit(LifeCycleStateRecorder lifeCycleStateRecorder) {
        // not used
    }

    @Override
    public void onAfterSuccessfulRollback(LifeCycleStateRecorder lifeCycleStateRecorder) {
        // not used
    }
}
