/*
 * Accepts a TransactionListener, the type told of a transaction's completion.
 */
package com.appdynamics.apm.controller.api;

public interface TransactionSyncRegistry {

    void registerTransactionListener(TransactionListener listener);
}
