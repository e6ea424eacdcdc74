/*
 * Holds one transaction's persistence handle and lifecycle state recorder, and builds DAOs through
 * a factory that passes both to each of them. Every DAO obtained from one context therefore works
 * against the same handle and records into the same recorder.
 */
package com.appdynamics.platform.services.entitystore.impl.tx;

import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.dao.BaseDao;
import com.appdynamics.platform.services.entitystore.dao.EntityDaoFactory;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;

public abstract class BaseTransactionContext<H> implements TransactionContext {

    private final H persistenceHandle;
    private final LifeCycleStateRecorder stateRecorder;
    private final EntityDaoFactory daoFactory;

    public BaseTransactionContext(
            EntityDaoFactory daoFactory,
            LifeCycleStateRecorder stateRecorder,
            H persistenceHandle) {

        this.daoFactory = daoFactory;
        this.stateRecorder = stateRecorder;
        this.persistenceHandle = persistenceHandle;
    }

    @Override
    public <H1> H1 getPersistenceHandle() {
        // The caller chooses H1. Because of erasure the cast does nothing here, so a mismatched
        // type only fails with ClassCastException where the caller uses the value.
        @SuppressWarnings("unchecked")
        H1 handle = (H1) persistenceHandle;
        return handle;
    }

    public LifeCycleStateRecorder getStateRecorder() {
        return stateRecorder;
    }

    @Override
    public <T extends BaseDao<?>> T getDao(NameEntityId persistableTypeId) {
        // A new DAO is requested from the factory on each call; this class caches none.
        return daoFactory.createEntityDao(persistableTypeId, stateRecorder, persistenceHandle);
    }

    @Override
    public <P extends Persistable, T extends BaseDao<P>> T getDao(Class<P> persistableClass) {
        // Keys the DAO type by the class's fully qualified name; for example, a class com.x.Foo
        // becomes the id "com.x.Foo", the same as calling the name-based overload with that
        // string.
        return daoFactory.createEntityDao(new NameEntityId(persistableClass.getName()), stateRecorder, persistenceHandle);
    }
}
