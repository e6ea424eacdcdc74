/*
 * Pairs a timestamp with a list of async transaction configs. The list starts empty and the
 * timestamp at 0, and both are handed in and out by reference.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.AsyncTransactionConfig;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The async transaction configurations of an application, with the time they last changed.
 */
public class AsyncTransactionConfigs implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    private long timestamp;
    private List<AsyncTransactionConfig> asyncTransactionConfigs = new ArrayList<>();

    public AsyncTransactionConfigs() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns the stored list, not a copy, so adding to it changes this object.
     */
    public List<AsyncTransactionConfig> getAsyncTransactionConfigs() {
        return asyncTransactionConfigs;
    }

    /**
     * Replaces the list outright; passing null makes the getter return null.
     */
    public void setAsyncTransactionConfigs(List<AsyncTransactionConfig> asyncTransactionConfigs) {
        this.asyncTransactionConfigs = asyncTransactionConfigs;
    }

    @Override
    public String toString() {
        return "AsyncTransactionConfigs{" + "timestamp=" + timestamp + ", " + "asyncTransactionConfigs=" + asyncTransactionConfigs + "}";
    }
}
