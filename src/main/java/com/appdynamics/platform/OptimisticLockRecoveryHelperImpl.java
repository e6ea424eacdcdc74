/*
 * Runs an update strategy under optimistic locking, retrying it after each version conflict until
 * it succeeds or its try budget runs out. It also loads an entity and marks it for a write lock,
 * and flushes pending changes. The entity manager is fetched from the injected provider on every
 * call, so each method works against whatever manager the provider returns at that moment.
 */
package com.appdynamics.platform;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ObjectVersionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.IEntityUpdateStrategy;
import com.fenvetra.ee.controller.entity.AEntity;

import javax.persistence.EntityManager;

/**
 * @see OptimisticLockRecoveryHelper
 */
public class OptimisticLockRecoveryHelperImpl implements OptimisticLockRecoveryHelper {

    /**
     * Resolved through getEntityManager on each use rather than held as a manager, so each call
     * sees the provider's current manager.
     */
    private final Provider<EntityManager> entityManagerProvider;

    @Inject
    OptimisticLockRecoveryHelperImpl(Provider<EntityManager> entityManagerProvider) {
        this.entityManagerProvider = entityManagerProvider;
    }

    @Override
    public <T extends AEntity> T doEntityUpdate(IEntityUpdateStrategy operation) throws ServerException {

        // Both limits come from the strategy, so each caller sets its own retry budget; values
        // below 1 are rejected before any attempt runs.
        int maxNumTries = operation.getMaxNumberTries();
        long sleepTime = operation.getSleepTimeBetweenTries();

        if (maxNumTries < 1) {
            throw new IllegalStateException("The maximum number of tries must be at least 1");
        }
        if (sleepTime < 1) {
            throw new IllegalStateException("The sleep time between tries must be at least 1");
        }

        int numTries = 0;
        // Post-increment compares before counting. With maxNumTries 3, the check passes at 0, 1
        // and 2, giving exactly three attempts. The fourth check sees 3 and leaves the loop.
        while (numTries++ < maxNumTries) {
            try {
                T updateResult = (T)operation.doEntityUpdate();
                return updateResult;

            } catch (ObjectVersionException e) {

                // A version conflict is absorbed and the thread pauses sleepTime milliseconds
                // before the next attempt. Any other exception from the strategy propagates at
                // once, with no retry.
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException ex) {
                    // ignore
                }
            }
        }
        // Reached only when every attempt ended in a version conflict; the strategy's failure
        // message is appended so the error names the operation.
        throw new InternalServerException("Optimistic Locking Framework GIVING UP on update after max num retries [" +
                maxNumTries+ "] exceeded! Failure Message [" +operation.getFailureMessage()+"]");
    }

    @Override
    public void beforeReturn() {
        /**
         * Forcing flush of changes to database before exiting current context.
         */
        getEntityManager().flush();
    }

    /**
     * Gets the entity with the key, obtains a write lock and returns the object.
     * @param klass
     * @param key
     * @throws ServerException
     */
    @Override
    public <E extends AEntity<?>> E getEntityWithWriteLock(Class<E> klass, long key) throws ServerException {

        EntityManager entityManager = getEntityManager();

        // find returns null for a missing row rather than throwing, so the check below turns that
        // into ObjectNotFoundException with the class name and key.
        E entity = entityManager.find(klass, key);
        if (entity == null) {
            throw new ObjectNotFoundException("Invalid entity " + klass.getSimpleName() + " id:" + key);
        }

        // Force a write lock on the entity.
        entity.setEntityWriteLock();

        return entity;
    }

    private EntityManager getEntityManager() {
        return entityManagerProvider.get();
    }
}
