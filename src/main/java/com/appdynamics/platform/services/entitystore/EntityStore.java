package com.appdynamics.platform.services.entitystore;

import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.google.common.base.Optional;

public interface EntityStore {

    /**
     * Returns Guava's Optional, not java.util.Optional, so callers use Guava's isPresent, get and
     * or to handle an absent context.
     */
    Optional<TransactionContext> getTransactionContext();

    /**
     * Executes the given transaction in a read-only transactional scope.
     *
     * @param transaction the transaction
     * @param <T>         the return type of the callback
     * @return the callback return value
     */
    <T> T executeTransactionReadOnly(EntityStoreTransactionCallback<T> transaction);

    /**
     * Executes the given transaction in a transactional scope.
     *
     * @param transaction  the transaction
     * @param <T>          the return type of the callback
     * @return the callback return value
     */
    <T> T executeTransaction(EntityStoreTransactionCallback<T> transaction);
}
