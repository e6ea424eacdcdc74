/*
 * A single-method callback that runs work against a TransactionContext and returns a result of
 * type T.
 */
package com.appdynamics.platform.services.entitystore.tx;

import com.appdynamics.platform.services.entitystore.TransactionContext;

public interface EntityStoreTransactionCallback<T> {
    T doTransaction(TransactionContext context);
}
