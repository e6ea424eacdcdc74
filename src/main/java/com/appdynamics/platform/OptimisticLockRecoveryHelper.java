package com.appdynamics.platform;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.IEntityUpdateStrategy;
import com.fenvetra.ee.controller.entity.AEntity;

/**
 * Helper that provides functionality to handle optimistic lock failure recovery.
 */
public interface OptimisticLockRecoveryHelper
{
    /**
     * Performs an entity update using the provided strategy
     * in the case of an optimistic locking failure
     *
     * @param strategy update strategy
     * @throws ServerException
     */
    <T extends AEntity> T doEntityUpdate(IEntityUpdateStrategy strategy) throws ServerException;

    /**
     * Called before return; may be used to perform any necessary cleanup.
     */
    void beforeReturn();

    /**
     * Loads the entity of the given class and id with a write lock.
     *
     * @throws ServerException
     */
    <E extends AEntity<?>> E getEntityWithWriteLock(Class<E> entityClass, long id) throws ServerException;
}
