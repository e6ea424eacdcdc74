package com.appdynamics.platform.services.entitystore.jdbi.tx;

import com.appdynamics.platform.services.entitystore.dao.EntityDaoFactory;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.tx.BaseTransactionContext;

import org.skife.jdbi.v2.Handle;

/**
 * Transaction of the JDBI entity store: the DAOs of the transaction work on its handle.
 */
public class JdbiTransactionContext extends BaseTransactionContext<Handle> {

    public JdbiTransactionContext(EntityDaoFactory daoFactory, LifeCycleStateRecorder stateRecorder, Handle handle) {
        super(daoFactory, stateRecorder, handle);
    }

    public Handle getHandle() {
        return getPersistenceHandle();
    }
}
