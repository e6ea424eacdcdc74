package com.appdynamics.apm.controller.api;

/**
 * Runs its work only after the transaction has committed; a rolled back transaction runs nothing.
 */
public abstract class SuccessfulTransactionListener implements TransactionListener {

    @Override
    public void beforeCompletion() {
    }

    @Override
    public void afterCompletion(boolean succeeded) {
        if (succeeded) {
            doSuccessfulAfterCompletion();
        }
    }

    protected abstract void doSuccessfulAfterCompletion();
}
