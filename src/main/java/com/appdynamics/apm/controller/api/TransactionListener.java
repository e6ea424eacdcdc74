package com.appdynamics.apm.controller.api;

/**
 * Told when the current transaction completes.
 */
public interface TransactionListener {

    void beforeCompletion();

    /**
     * @param succeeded true when the transaction committed, false when it rolled back
     */
    void afterCompletion(boolean succeeded);
}
