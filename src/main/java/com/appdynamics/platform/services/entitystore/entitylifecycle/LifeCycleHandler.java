/*
 * Declares the callbacks, on top of the inherited persistence-configured lifecycle listener, that
 * receive a transaction's state recorder: before the transaction ends (with its context), after a
 * commit succeeds or fails, and after a rollback succeeds.
 */
package com.appdynamics.platform.services.entitystore.entitylifecycle;

import com.appdynamics.platform.services.common.LifecycleListener;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;
import com.appdynamics.platform.services.entitystore.TransactionContext;

public interface LifeCycleHandler extends LifecycleListener<EntityStorePersistenceConfiguration> {
    void onBeforeTransactionEnd(LifeCycleStateRecorder recorder, TransactionContext transactionContext);

    void onAfterSuccessfulCommit(LifeCycleStateRecorder recorder);

    void onAfterFailedCommit(LifeCycleStateRecorder recorder);

    void onAfterSuccessfulRollback(LifeCycleStateRecorder recorder);
}
