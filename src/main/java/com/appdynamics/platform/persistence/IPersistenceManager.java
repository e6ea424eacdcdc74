package com.appdynamics.platform.persistence;

import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.sql.DataSource;

/**
 * Entity manager, data source and container transaction access for platform persistence code.
 */
public interface IPersistenceManager {

    EntityManager getEntityManager();

    void registerSuccessfulTransactionListener(Runnable callback);

    DataSource getDataSource();

    /**
     * Runs the given block within the scope of the current entity manager transaction with the given transactional
     * attribute type.
     *
     * @param transactionAttributeType
     *         transaction attribute type used to run the given block
     * @param block
     *         to run
     * @param <V>
     *         value returned by the given block
     * @param <E>
     *         type of checked exception declared as thrown by the lambda expression provided
     *
     * @return whatever the lambda expression returns
     *
     * @throws E
     *         if the lambda expression throws it
     */
    <V, E extends Exception> V runWithinTransactionAttributeBlock(TransactionAttributeType transactionAttributeType,
            IPersistenceCallable<V, E> block) throws E;

    /**
     * Detaches all the persistent objects from the associated persistence context, if the entity manager is present
     * and open.
     */
    default void detachAllEntities() {
        // A null or closed entity manager makes this a no-op. Clearing drops pending unflushed
        // changes to managed entities.
        EntityManager em = getEntityManager();

        if (em != null && em.isOpen()) {
            em.clear();
        }
    }
}
