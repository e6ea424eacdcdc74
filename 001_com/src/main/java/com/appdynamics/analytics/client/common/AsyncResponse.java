package com.appdynamics.analytics.client.common;

public class AsyncResponse<T> {

    private boolean cancelled;
    private boolean done;

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isDone() {
        return done;
    }
}
