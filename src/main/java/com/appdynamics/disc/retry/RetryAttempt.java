package com.appdynamics.disc.retry;

/**
 * One failed attempt: its number, counted from 0, and the error it failed with.
 */
public class RetryAttempt {

    private final int id;
    private final Throwable error;

    public RetryAttempt(int id, Throwable error) {
        this.id = id;
        this.error = error;
    }

    public int getId() {
        return id;
    }

    public Throwable getError() {
        return error;
    }
}
