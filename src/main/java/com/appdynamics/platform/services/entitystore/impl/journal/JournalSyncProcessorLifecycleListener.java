package com.appdynamics.platform.services.entitystore.impl.journal;

import com.appdynamics.platform.services.common.LifecycleListener;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;

/**
 * Lifecycle listener that also receives journal transactions to sync. The processor either syncs
 * each one on the caller's thread or queues it.
 */
public interface JournalSyncProcessorLifecycleListener <C extends EntityStorePersistenceConfiguration>
        extends LifecycleListener<C> {

    /**
     * Add a journal to the queue to be synced
     * @param transactionToSync the journal to be synced
     */
    void addJournal(LifeCycleStateRecorder transactionToSync);

}
