/*
 * Implements Cancelable with a one-way flag that nothing here resets once cancel is called.
 */
package com.appdynamics.metric.query;

/**
 * Cancelable holding its own flag.
 */
public abstract class AbstractCancelable implements Cancelable {

    /**
     * Volatile so other threads see a cancel.
     */
    private volatile boolean canceled;

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
