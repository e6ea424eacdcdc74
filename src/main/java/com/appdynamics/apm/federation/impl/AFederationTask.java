package com.appdynamics.apm.federation.impl;

import java.util.concurrent.Callable;

/**
 * A unit of federation work run by the federation executor. The executor stores the value the
 * task returns with setResult, or the reason it failed with setErrorMessageDetails; a task that
 * failed keeps a null result.
 *
 * @param <V> the result type
 */
public abstract class AFederationTask<V> implements Callable<V> {

    private volatile V result;
    private volatile String errorMessageDetails;

    public V getResult() {
        return result;
    }

    public void setResult(V result) {
        this.result = result;
    }

    public String getErrorMessageDetails() {
        return errorMessageDetails;
    }

    public void setErrorMessageDetails(String errorMessageDetails) {
        this.errorMessageDetails = errorMessageDetails;
    }
}
