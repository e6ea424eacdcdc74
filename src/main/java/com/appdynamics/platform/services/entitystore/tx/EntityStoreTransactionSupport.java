package com.appdynamics.platform.services.entitystore.tx;

import com.appdynamics.platform.services.common.LifecycleListener;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;

/**
 * Implementers of this interface will participate with the
 * EntityStoreTransactionTemplate to obtain transactions from the underlying
 * datastore and to eventually commit or rollback the transactions.
 * <p/>
 * Implementations are responsible for providing their own fully qualified
 * implementation of a TransactionContext.
 *
 */
public interface EntityStoreTransactionSupport<T extends TransactionContext, C extends EntityStorePersistenceConfiguration>
    extends
        LifecycleListener<C> {
    /**
     * Provide a valid transaction context that can be used to group write
     * operations into one work unit.
     *
     * @return a valid transaction context
     */
    T begin(LifeCycleStateRecorder lifeCycleStateRecorder);

    /**
     * Commit the transaction context from EntityStoreTransactionTemplate.
     *
     * @param context
     *            a valid instance of a TransactionContext
     */
    void commit(T context);

    /**
     * Rollback the transaction context from EntityStoreTransactionTemplate.
     *
     * @param context
     *            a valid instance of a TransactionContext
     */
    void rollback(T context);
}
